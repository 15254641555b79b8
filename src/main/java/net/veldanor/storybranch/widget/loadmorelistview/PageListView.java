package net.veldanor.storybranch.widget.loadmorelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView with the home page's loading footer. It starts Loading; when the last row comes into view
 * while the footer is Idle, the footer shows Loading and the listener loads the next page.
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {
    private MyFooter footer;
    private OnLoadNextListener loadNextListener;

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout footLayout = new FrameLayout(context);
        footer = new OtherLoadingFooter(context, footLayout);
        footLayout.addView(footer.getView());
        addFooterView(footLayout);
        setOnScrollListener(this);
    }

    public void setLoadNextListener(OnLoadNextListener listener) {
        loadNextListener = listener;
    }

    /**
     * Loading is over; paging may go on.
     */
    public void onLoadFinish() {
        footer.setState(State.Idle);
    }

    /**
     * There is no more: the footer says so and paging stops.
     */
    public void onLoadEnd() {
        footer.setState(State.NoMore);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        if (loadNextListener != null && hasRows && footer.getState() == State.Idle
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            footer.setState(State.Loading);
            loadNextListener.onLoadNext();
        }
    }

    public interface OnLoadNextListener {
        void onLoadNext();
    }
}
