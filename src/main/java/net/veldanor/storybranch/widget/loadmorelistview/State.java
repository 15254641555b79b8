package net.veldanor.storybranch.widget.loadmorelistview;

/**
 * 说明当前底部状态的枚举类
 */
public enum State {
    Loading,      //正在加载
    NoMore,       //没有更多节点了
    Gone,         //底部不显示
    AddMore,      //添加更多
    /**
     * Every footer hides itself for Idle, exactly as for Gone.
     */
    Idle
}
