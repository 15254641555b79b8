/*
 * Renders story notification entries as list rows. It uses the same list object the fragment
 * edits, so the fragment's changes appear after notifyDataSetChanged. The message line differs for
 * read and unread entries.
 */
package net.veldanor.storybranch.ui.user.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.NotificationStoryBean;
import net.veldanor.storybranch.utils.TextUtil;

public class StoryAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater lf;
    private TextUtil util;
    private List<NotificationStoryBean.DataEntity> list;

    public StoryAdapter(Context context, List<NotificationStoryBean.DataEntity> list) {
        this.context = context;
        this.lf = LayoutInflater.from(context);
        this.util = TextUtil.getInstance();
        this.list = list;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list so the list view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two text views cached in a ViewHolder tag only when no
        // recycled row is offered; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = lf.inflate(R.layout.item_notification_story, parent, false);
            holder = new ViewHolder();
            holder.message = (TextView) convertView.findViewById(R.id.text_message_notification_story);
            holder.node = (TextView) convertView.findViewById(R.id.text_node_notification_story);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NotificationStoryBean.DataEntity bean = list.get(position);
        holder.node.setText(bean.getContent());
        // The message takes the nickname, two counts from getNameNumber and getNodeNumber, and the
        // subject. Checked entries use getCheckedString and unchecked ones judgeString, so setting
        // isChecked and refreshing changes the text.
        if (bean.isChecked()) {
            holder.message.setText(util.getCheckedString(bean.getNickname(), bean.getNameNumber(), bean.getNodeNumber(), bean.getSubject()));
        } else {
            holder.message.setText(util.judgeString(bean.getNickname(), bean.getNameNumber(), bean.getNodeNumber(), bean.getSubject()));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView message;
        TextView node;
    }

}
