/*
 * Supplies the fixed six-row menu of the user screen: five rows built from the titles and imgSrcs
 * tables, plus a separator at position 4. It also tracks the red badge on the notification row,
 * keeping the wanted state in a flag so that a row built later still gets the right visibility.
 */
package net.veldanor.storybranch.ui.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.veldanor.storybranch.R;

public class UserListAdapter extends BaseAdapter {
    private LayoutInflater lf;
    public View badgeView;
    /**
     * Set by showBadgeView and hideBadgeView, and read whenever row 1 is built.
     */
    private boolean badgeShown;

    public UserListAdapter(Context context) {
        lf = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Must match the length of titles and imgSrcs, which getView indexes by position.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Index 4 holds placeholders; that position inflates the separator layout and never reads
     * them.
     */
    private static final String[] titles = {"等级", "通知", "我的故事", "收藏", "", "设置"};
    private static final int[] imgSrcs = {R.mipmap.ranhou_user_level, R.mipmap.ranhou_user_notification,
            R.mipmap.ranhou_user_my_story, R.mipmap.ranhou_user_collection, 0, R.mipmap.ranhou_user_setting};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, and convertView is not reused.
        View view = null;
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                view = lf.inflate(R.layout.item_user_list, parent, false);
                ImageView image = (ImageView) view.findViewById(R.id.image_item_user_list);
                TextView text = (TextView) view.findViewById(R.id.text_item_user_list);
                image.setImageResource(imgSrcs[position]);
                text.setText(titles[position]);
                if (position == 1) {
                    // badgeView keeps only the most recently built notification row, which the
                    // show and hide methods then change directly.
                    badgeView = view.findViewById(R.id.badge_user_list);
                    badgeView.setVisibility(badgeShown ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case 4:
                // 分隔项，拦截点击
                view = lf.inflate(R.layout.item_user_list3, parent, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        }
        return view;
    }

    public void showBadgeView() {
        badgeShown = true;
        // badgeView is null until row 1 has been built; the flag still carries the state into that
        // first build.
        if (badgeView != null) {
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    public void hideBadgeView() {
        badgeShown = false;
        if (badgeView != null) {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }
}
