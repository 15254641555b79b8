/*
 * Supplies the eight fixed rows of the settings list from parallel title and icon arrays indexed
 * by position. Each position maps to one of four row layouts: header text, icon with text, the
 * installed version name, or a blank row. The version name is read from the package manager once,
 * in the constructor.
 */
package net.veldanor.storybranch.ui.user.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.veldanor.storybranch.AppContext;
import net.veldanor.storybranch.R;

public class SettingListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater lf;

    /**
     * 文本及图片显示
     */
    private static final String[] titles = {"关于然后", "欢迎页面", "目前版本",
            "分享给朋友", "给我们评价", "关于我们", "示例工作室", "意见反馈"};
    /**
     * Zero where the row layout shows no icon; only positions 1, 3, 6 and 7 read this array.
     */
    private static final int[] imgSrcs = {
            0, R.mipmap.ranhou_setting_icon1,
            R.mipmap.ranhou_setting_icon2, R.mipmap.ranhou_setting_icon3,
            R.mipmap.ranhou_setting_icon4, 0,
            R.mipmap.ranhou_setting_icon5, R.mipmap.ranhou_setting_icon6};

    /**
     * Replaced in the constructor by the installed version; stays 0.1 only if that lookup fails.
     */
    private String versionName = "0.1";

    public SettingListAdapter(Context c) {
        context = c;
        lf = LayoutInflater.from(c);

        versionName = getVersionName();

    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as the item, since rows carry no data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        TextView titleTxt;
        ImageView image;

        // Every position from 0 to 7 has a case, so with getCount at 8 a row view is always
        // inflated.
        switch (position) {
            case 0:
            case 5:
                view = lf.inflate(R.layout.item_setting_1, parent, false);
                titleTxt = (TextView) view.findViewById(R.id.setting_text);
                titleTxt.setText(titles[position]);
                // The row handles its own taps with an empty listener, so ListView item clicks do
                // not fire for positions 0 and 5.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case 1:
            case 3:
            case 6:
            case 7:
                view = lf.inflate(R.layout.item_setting_2, parent, false);
                image = (ImageView) view.findViewById(R.id.image_item_setting_list);
                image.setImageResource(imgSrcs[position]);
                titleTxt = (TextView) view.findViewById(R.id.text_item_setting_list);
                titleTxt.setText(titles[position]);
                break;
            case 2:
                view = lf.inflate(R.layout.item_setting_3, parent, false);
                TextView versionTxt = (TextView) view.findViewById(R.id.setting_version_name);
                versionTxt.setText(versionName);
                break;
            // Position 4 inflates an empty layout, so its title is never shown.
            case 4:
                view = lf.inflate(R.layout.item_null, parent, false);
                break;
        }
        return view;
    }

    private String getVersionName() {
        String version = "0.1";
        try {
            // Looks up this app's own package through the application context, not the context
            // passed to the constructor.
            PackageManager packageManager = AppContext.getContext()
                    .getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(AppContext
                    .getContext().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            // Any lookup failure is only logged, and the 0.1 fallback is returned.
            e.printStackTrace();
        }
        return version;
    }


}
