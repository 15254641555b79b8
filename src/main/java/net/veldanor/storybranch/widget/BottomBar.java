/*
 * Custom bottom navigation bar. The two-argument constructor inflates its own layout and keeps
 * references to the explore and user tab views, the add button and a badge view. The setters let
 * the host attach the click handling. Hosts pair the tab listeners with switchToHome or
 * switchToUser, which only swap the icon images and change no layout visibility.
 */
package net.veldanor.storybranch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.veldanor.storybranch.AppContext;
import net.veldanor.storybranch.R;

/**
 * 底部切换栏
 */
public class BottomBar extends RelativeLayout {
    //首页切换按钮
    private ImageView exploreButton;
    //添加按钮
    private Button addButton;
    //个人界面切换按钮
    private ImageView userButton;
    //首页布局
    private View homeLayout;
    //用户界面布局
    private View userLayout;
    //小红点
    private View badgeView;
    /**
     * Used when the bar is declared in XML. Inflating with this as root attaches bottom_bar's
     * views as children, so each findViewById below searches those new children.
     */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.bottom_bar, this);
        exploreButton = (ImageView) v.findViewById(R.id.explore_bottom_bar);
        addButton = (Button) v.findViewById(R.id.add_bottom_bar);
        userButton = (ImageView) v.findViewById(R.id.user_bottom_bar);
        homeLayout = v.findViewById(R.id.home_layout);
        userLayout = v.findViewById(R.id.user_layout);
        badgeView = v.findViewById(R.id.badge_bottom_bar);
    }

    public BottomBar(Context context) {
        super(context);
    }
    //设置首页切换按钮的点击事件
    public void setExploreButtonOnClickListener(OnClickListener listener){
        // The listener goes on the home_layout container rather than on the explore image, so the
        // tappable area is the whole container.
        homeLayout.setOnClickListener(listener);
    }
    //设置添加按钮的点击事件
    public void setAddButtonOnClickListener(OnClickListener listener){
        addButton.setOnClickListener(listener);
    }
    //设置个人界面切换事件
    public void setUserButtonOnClickListenrer(OnClickListener listenrer){
        userLayout.setOnClickListener(listenrer);
    }
    //获取个人界面切换视图
    public View getUserLayout(){
        return userLayout;
    }
    //切换到主页界面
    public void switchToHome(){
        // The tab being switched to gets its _2 image and the other tab its _1 image; switchToUser
        // sets the mirror pair.
        exploreButton.setImageResource(R.mipmap.ranhou_bottom_home_2);
        userButton.setImageResource(R.mipmap.ranhou_bottom_user_1);
    }
    //切换到个人界面
    public void switchToUser(){
        exploreButton.setImageResource(R.mipmap.ranhou_bottom_home_1);
        userButton.setImageResource(R.mipmap.ranhou_bottom_user_2);
    }
    //显示小红点
    public  void  showBadgeView(){
        // The null check lets show and hide run without error when the inflated layout has no
        // badge view.
        if (badgeView!=null)badgeView.setVisibility(View.VISIBLE);
    }
    //隐藏小红点
    public  void hideBadgeView(){
        if (badgeView!=null)badgeView.setVisibility(View.INVISIBLE);
    }
}
