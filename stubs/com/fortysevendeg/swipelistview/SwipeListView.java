/*
 * In this stub no row moves. A swipe wider than a quarter of the list and more horizontal than
 * vertical is only reported when the finger lifts, unlike the library, whose rows slide their
 * front view aside under the finger to show a back view.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Stand-in for the SwipeListView library (not served): a ListView that reports a tap on a row, a row
 * swiped open to the left or right, and reaching the last item. Positions are ListView positions
 * (headers counted).
 */
public class SwipeListView extends ListView {
    private BaseSwipeListViewListener listener;
    private float downX;
    private float downY;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null && isRow(position)) {
                    listener.onClickFrontView(position);
                }
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    listener.onLastListItem();
                }
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Rows snap back at once here, so there is nothing left open.
     */
    public void closeOpenedItems() {
    }

    private boolean isRow(int position) {
        return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            int position = pointToPosition((int) downX, (int) downY);
            if (Math.abs(dx) > getWidth() / 4 && Math.abs(dx) > Math.abs(ev.getY() - downY) && isRow(position)) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (listener != null) {
                    listener.onOpened(position, dx > 0);
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
