package net.veldanor.storybranch.widget.loadmorelistview;

import android.view.View;

/**
 * 现在有三种的listview的底部，此接口提供统一的规范
 */
public interface MyFooter {
    //获取底部视图
    View getView();
    //获取底部状态
    State getState();
    //设置底部状态
    void setState(State status);
}
