/*
 * Binds the user's nodes to rows that reuse the story list's item_subject layout, with the hot
 * field showing praise. Views are cached in a ViewHolder tag. Each getView call refills the texts
 * and sets a fresh click listener that captures that row's node and position.
 */
package net.veldanor.storybranch.ui.user.mystory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.ui.jielong.NodeDetailActivity;

/**
 * One row per node the user added: its story, its content and its praise. A tap opens the node's
 * detail (type 1) with the row's list index, which MyNodeFragment's ChangeNodeStateEvent handler reads.
 */
public class MyNodeAdapter extends BaseAdapter {
    /**
     * Kept because row clicks start NodeDetailActivity, which needs a Context rather than the
     * inflater.
     */
    private Context context;
    private LayoutInflater lf;
    private List<NodeBean.DataEntity> list;

    public MyNodeAdapter(Context context, List<NodeBean.DataEntity> list) {
        this.context = context;
        this.lf = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView still assume a non-null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = lf.inflate(R.layout.item_subject, parent, false);
            holder = new ViewHolder();
            holder.subject = (TextView) convertView.findViewById(R.id.text_subject);
            holder.content = (TextView) convertView.findViewById(R.id.text_content);
            // The layout's hot view holds the praise count in this adapter.
            holder.praise = (TextView) convertView.findViewById(R.id.text_hot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NodeBean.DataEntity node = list.get(position);
        // For example, a subject of 雨夜 shows as 《雨夜》.
        holder.subject.setText("《" + node.getSubject() + "》");
        holder.content.setText(node.getContent());
        holder.praise.setText("赞 " + node.getPraiseNumber());
        // The listener is replaced on every bind, because a recycled row would otherwise keep the
        // node and index of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the node, its index in this adapter's list at bind time, and type 1.
                NodeDetailActivity.actionStart(context, node, position, 1);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView subject;
        TextView content;
        TextView praise;
    }
}
