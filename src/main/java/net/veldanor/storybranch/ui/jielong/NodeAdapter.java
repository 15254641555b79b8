/*
 * Renders every node of the activity's shared list except index 0, which the activity draws as a
 * header. Adapter position p therefore shows list index p + 1. The last row uses a separate
 * layout, and each row shows the chain length and its own number in the chain.
 */
package net.veldanor.storybranch.ui.jielong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.veldanor.storybranch.R;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.widget.praiselayout.PraiseLayout;

public class NodeAdapter extends BaseAdapter {
    private Context context;
    private List<NodeBean.DataEntity> list;
    private LayoutInflater lf;
    public final int TYPE_NORMAL = 0;
    public final int TYPE_FOOTER = 1;

    public NodeAdapter(Context context, List<NodeBean.DataEntity> list) {
        this.context = context;
        this.list = list;
        lf = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One fewer than the list size, because index 0 is in the header. Example: a list of 5
        // nodes gives 4 rows.
        return list == null ? 0 : list.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the node; callers look nodes up in the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The last row, at position size - 2 and list index size - 1, gets the footer layout.
        // Example: with 5 nodes, position 3 is the footer row.
        return position == list.size() - 2 ? TYPE_FOOTER : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the ListView recycle views only within the same type, so the tag cast
        // below always matches the holder class that was created for that layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        NodeBean.DataEntity node = list.get(position + 1);
        if (convertView == null) {
            switch (type) {
                case TYPE_NORMAL:
                    ViewHolder holder = new ViewHolder();
                    convertView = lf.inflate(R.layout.item_jielong_swipe, parent, false);
                    holder.content = (TextView) convertView.findViewById(R.id.content_text_view_jielong);
                    holder.count = (TextView) convertView.findViewById(R.id.text_count_jielong);
                    holder.number = (TextView) convertView.findViewById(R.id.text_number_jielong);
                    holder.praiseLayout = (PraiseLayout) convertView.findViewById(R.id.praise_layout_jielong);
                    holder.content.setText(node.getContent());
                    holder.praiseLayout.setPraiseState(node);
                    // The count is the full list size, including the header node, so it is the
                    // total number of nodes in the chain.
                    holder.count.setText(String.valueOf(list.size()));
                    // Numbers count from 1 with the header as node 1, so position 0 displays 2.
                    holder.number.setText(String.valueOf(position + 2));
                    convertView.setTag(holder);
                    break;
                case TYPE_FOOTER:
                    ViewHolder2 holder2 = new ViewHolder2();
                    convertView = lf.inflate(R.layout.item_jielong_swipe2, parent, false);
                    holder2.content = (TextView) convertView.findViewById(R.id.content_text_view_jielong);
                    holder2.count = (TextView) convertView.findViewById(R.id.text_count_jielong);
                    holder2.number = (TextView) convertView.findViewById(R.id.text_number_jielong);
                    holder2.praiseLayout = (PraiseLayout) convertView.findViewById(R.id.praise_layout_jielong);
                    holder2.content.setText(node.getContent());
                    holder2.praiseLayout.setPraiseState(node);
                    holder2.count.setText(String.valueOf(list.size()));
                    holder2.number.setText(String.valueOf(position + 2));
                    convertView.setTag(holder2);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case TYPE_NORMAL:
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    holder.content.setText(node.getContent());
                    holder.praiseLayout.setPraiseState(node);
                    holder.count.setText(String.valueOf(list.size()));
                    holder.number.setText(String.valueOf(position + 2));
                    break;
                case TYPE_FOOTER:
                    ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
                    holder2.content.setText(node.getContent());
                    holder2.praiseLayout.setPraiseState(node);
                    holder2.count.setText(String.valueOf(list.size()));
                    holder2.number.setText(String.valueOf(position + 2));
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView content;
        TextView count;
        TextView number;
        PraiseLayout praiseLayout;
    }

    static class ViewHolder2 {
        TextView content;
        TextView count;
        TextView number;
        PraiseLayout praiseLayout;
    }

}
