package com.fortysevendeg.swipelistview;

/**
 * Stand-in for the SwipeListView library (not served): what a SwipeListView reports.
 */
public class BaseSwipeListViewListener {
    public void onOpened(int position, boolean toRight) {
    }

    public void onClickFrontView(int position) {
    }

    public void onLastListItem() {
    }
}
