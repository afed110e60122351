package alrino.org.earhospital.parentView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling view with a header that a pull down from the top reveals (release to refresh) and
 * a footer that a pull up from the bottom reveals (release to load more). The owner is told
 * through OnRefreshListener and reports the end with onPullDownRefreshComplete /
 * onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
    private final T refreshableView;
    private final TextView header, footer;
    private final int touchSlop, threshold;
    private OnRefreshListener<T> listener;
    private boolean pullRefreshEnabled = true, pullLoadEnabled, scrollLoadEnabled, hasMoreData = true;
    private boolean refreshing, loading;
    private CharSequence lastUpdated;
    private int pullMode = NONE;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = makeLabel(context);
        footer = makeLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Builds the scrolling view; called from the constructor, before subclass fields are set.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row at the top, so a pull down means refresh. */
    protected abstract boolean isReadyForPullDown();

    /** True when the view shows its last row at the bottom, so a pull up means load more. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    /** With this on, reaching the last row loads more without a pull. */
    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdated = label;
        setHeaderText(refreshing ? "正在刷新..." : "下拉刷新");
    }

    public void onPullDownRefreshComplete() {
        refreshing = false;
        setHeight(header, 0);
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        setHeight(footer, 0);
    }

    /** Shows the footer and asks the listener for more rows, unless it already does or none are left. */
    protected void startLoading() {
        if (loading || refreshing || !hasMoreData) {
            return;
        }
        loading = true;
        footer.setText("正在加载...");
        setHeight(footer, threshold);
        if (listener != null) {
            listener.onPullUpToRefresh(this);
        }
    }

    private void startRefreshing() {
        refreshing = true;
        setHeaderText("正在刷新...");
        setHeight(header, threshold);
        if (listener != null) {
            listener.onPullDownToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown()) {
                    pullMode = PULL_DOWN;
                } else if (dy < -touchSlop && pullLoadEnabled && hasMoreData && isReadyForPullUp()) {
                    pullMode = PULL_UP;
                }
                break;
        }
        return pullMode != NONE;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullMode == NONE) {
            return false;
        }
        // Half the finger's travel, so the header follows with some resistance.
        float pulled = Math.abs(ev.getY() - downY) / 2;
        TextView label = pullMode == PULL_DOWN ? header : footer;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                boolean far = pulled >= threshold;
                if (pullMode == PULL_DOWN) {
                    setHeaderText(far ? "松开刷新" : "下拉刷新");
                } else {
                    footer.setText(far ? "松开加载" : "上拉加载更多");
                }
                setHeight(label, (int) pulled);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = pullMode;
                pullMode = NONE;
                setHeight(label, 0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold) {
                    if (mode == PULL_DOWN) {
                        startRefreshing();
                    } else {
                        startLoading();
                    }
                }
                break;
        }
        return true;
    }

    private void setHeaderText(String state) {
        header.setText(lastUpdated == null ? state : state + "\n最后更新：" + lastUpdated);
    }

    private static void setHeight(View view, int height) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    private static TextView makeLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.GRAY);
        label.setTextSize(13);
        return label;
    }
}
