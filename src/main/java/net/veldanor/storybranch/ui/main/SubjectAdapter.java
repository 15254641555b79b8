/*
 * Supplies a ListView with one recycled row per story entity, reading straight from the list
 * passed at construction, so changes to that list show only once the adapter is notified. Each
 * row's three text views are looked up once and cached in a ViewHolder kept in the row's tag.
 * getView then refills them from the entity at the row's position.
 */
package net.veldanor.storybranch.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.SubjectBean;

/**
 * One row per story: its title, its first content and its hot value. Holds the caller's list itself.
 */
public class SubjectAdapter extends BaseAdapter {
    private LayoutInflater lf;
    private List<SubjectBean.DataEntity> list;

    public SubjectAdapter(Context context, List<SubjectBean.DataEntity> list) {
        this.lf = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing; getItem
        // and getView still assume a non-null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted or removed
        // ahead of an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its views; a recycled row reuses the holder
        // stored in its tag and skips findViewById.
        if (convertView == null) {
            convertView = lf.inflate(R.layout.item_subject, parent, false);
            holder = new ViewHolder();
            holder.subject = (TextView) convertView.findViewById(R.id.text_subject);
            holder.content = (TextView) convertView.findViewById(R.id.text_content);
            holder.hot = (TextView) convertView.findViewById(R.id.text_hot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubjectBean.DataEntity bean = list.get(position);
        holder.subject.setText(bean.getSubject());
        holder.content.setText(bean.getContent());
        // For example, a hot value of 12 shows as "热度 12".
        holder.hot.setText("热度 " + bean.getHot());
        return convertView;
    }

    static class ViewHolder {
        TextView subject;
        TextView content;
        TextView hot;
    }
}
