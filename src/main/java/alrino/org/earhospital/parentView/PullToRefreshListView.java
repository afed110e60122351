/*
 * Supplies the list-specific readiness checks for the base's pull gestures. Through its own scroll
 * listener, it starts loading when a scroll stops on the last row.
 */
package alrino.org.earhospital.parentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The pull-to-refresh ListView. With scroll loading on, coming to rest on the last row loads more.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    protected boolean isReadyForPullDown() {
        View first = getChildAt(0);
        // An empty list counts as ready. Otherwise row 0 must be showing, with its top not above
        // the top padding.
        return first == null || (getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        View last = getChildAt(getChildCount() - 1);
        return last == null || (getLastVisiblePosition() == getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // startLoading skips on its own when it is already loading or refreshing, or when no data
        // is left, so repeated idle events start at most one load.
        if (isScrollLoadEnabled() && scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
