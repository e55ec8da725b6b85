// Stand-in for com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout (a pull-to-refresh library that no registry
// serves): wraps one scrolling child; pulling it down at its top past 80dp refreshes, pulling it up at its end
// past 80dp loads more; the host ends each with finishRefreshing() / finishLoadmore().
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private final int threshold;
    private final int touchSlop;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true, enableLoadmore = true;
    private boolean refreshing, loadingMore;
    private float downY, pulled;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (80 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Refreshes as if the user had pulled, once the view is attached. */
    public void startRefresh() {
        post(this::refresh);
    }

    public void finishRefreshing() {
        if (refreshing) {
            refreshing = false;
            if (listener != null) listener.onFinishRefresh();
        }
    }

    public void finishLoadmore() {
        // This stub calls no listener here, while the library also reports onFinishLoadMore.
        loadingMore = false;
    }

    private void refresh() {
        if (refreshing || !enableRefresh) return;
        refreshing = true;
        if (listener != null) listener.onRefresh(this);
    }

    private void loadMore() {
        if (loadingMore || !enableLoadmore) return;
        loadingMore = true;
        if (listener != null) listener.onLoadMore(this);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = content();
        if (child == null || refreshing || loadingMore) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return dy > touchSlop && enableRefresh && !child.canScrollVertically(-1)
                    || dy < -touchSlop && enableLoadmore && !child.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = content();
        if (child == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pulled = ev.getY() - downY;
                child.setTranslationY(pulled / 2);
                if (pulled > 0 && listener != null) listener.onPullingDown(this, pulled / threshold);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                child.setTranslationY(0);
                // This stub reports the release as a fraction of 0, while the library reports it
                // through onPullDownReleasing.
                if (pulled > 0 && listener != null) listener.onPullingDown(this, 0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (pulled >= threshold) refresh();
                    else if (pulled <= -threshold) loadMore();
                }
                pulled = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
