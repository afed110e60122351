package alrino.org.earhospital.parentView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that is its own refreshable view. A pull down from the top (release to refresh) or,
 * with pull load on, a pull up from the bottom (release to load more) opens a gap in its padding
 * with a one-line hint; rows and positions stay the adapter's own (no header or footer views).
 * The owner is told through OnRefreshListener and reports the end with onPullDownRefreshComplete /
 * onPullUpRefreshComplete; no new pull starts before that. Without a listener it is a plain list.
 */
public abstract class PullToRefreshBase<T extends View> extends ListView {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;
    private final int touchSlop, threshold, padTop, padBottom;
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRefreshListener<T> listener;
    private boolean pullRefreshEnabled = true, pullLoadEnabled, scrollLoadEnabled, hasMoreData = true;
    private boolean refreshing, loading;
    private CharSequence lastUpdated;
    private String header = "", footer = "";
    private int pullMode = NONE;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        padTop = getPaddingTop();
        padBottom = getPaddingBottom();
        hintPaint.setColor(Color.GRAY);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
    }

    /** True when the view shows its first row at the top, so a pull down means refresh. */
    protected abstract boolean isReadyForPullDown();

    /** True when the view shows its last row at the bottom, so a pull up means load more. */
    protected abstract boolean isReadyForPullUp();

    @SuppressWarnings("unchecked")
    public T getRefreshableView() {
        return (T) this;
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
    }

    public void onPullDownRefreshComplete() {
        refreshing = false;
        setGap(PULL_DOWN, 0, "");
    }

    public void onPullUpRefreshComplete() {
        loading = false;
        setGap(PULL_UP, 0, "");
    }

    /** Shows the footer hint and asks the listener for more rows, unless it already does or none are left. */
    protected void startLoading() {
        if (loading || refreshing || !hasMoreData || listener == null) {
            return;
        }
        loading = true;
        setGap(PULL_UP, threshold, "正在加载...");
        listener.onPullUpToRefresh(this);
    }

    private void startRefreshing() {
        refreshing = true;
        setGap(PULL_DOWN, threshold, "正在刷新...");
        listener.onPullDownToRefresh(this);
    }

    /** Follows a drag: true once it has become a pull (the list's own scrolling is then cancelled). */
    private boolean pulling(MotionEvent ev) {
        if (listener == null || refreshing || loading) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullMode = NONE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullMode == NONE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown()) {
                pullMode = PULL_DOWN;
            } else if (dy < -touchSlop && pullLoadEnabled && hasMoreData && isReadyForPullUp()) {
                pullMode = PULL_UP;
            }
            if (pullMode != NONE) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return pullMode != NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pulling(ev) || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling(ev)) {
            return super.onTouchEvent(ev);
        }
        // Half the finger's travel, so the gap follows with some resistance.
        int pulled = (int) Math.max(0, pullMode == PULL_DOWN ? ev.getY() - downY : downY - ev.getY()) / 2;
        int mode = pullMode;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                boolean far = pulled >= threshold;
                setGap(mode, pulled, mode == PULL_DOWN ? (far ? "松开刷新" : "下拉刷新") : (far ? "松开加载" : "上拉加载更多"));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullMode = NONE;
                setGap(mode, 0, "");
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

    /** Opens the top (pull down) or bottom gap to height, with text drawn in it. */
    private void setGap(int mode, int height, String text) {
        if (mode == PULL_DOWN) {
            header = lastUpdated == null || text.isEmpty() ? text : text + "  最后更新：" + lastUpdated;
            setPadding(getPaddingLeft(), padTop + height, getPaddingRight(), getPaddingBottom());
        } else {
            footer = text;
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), padBottom + height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = getWidth() / 2f, half = (hintPaint.descent() + hintPaint.ascent()) / 2;
        canvas.drawText(header, x, (padTop + getPaddingTop()) / 2f - half, hintPaint);
        canvas.drawText(footer, x, getHeight() - (padBottom + getPaddingBottom()) / 2f - half, hintPaint);
    }
}
