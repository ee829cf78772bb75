// Stands in for com.aspsine's SwipeToLoadLayout (not served on Maven Central): a FrameLayout around
// its content (the child with id swipe_target, else the first child). Pulling down at the top
// starts a refresh, pulling up at the bottom starts a load-more; each calls its listener once
// when the state turns on, whether by gesture or by setRefreshing(true)/setLoadingMore(true).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private final int touchSlop;
    private final float triggerDistance;
    private float downY;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }


    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !this.refreshing;
        this.refreshing = refreshing;
        if (start && refreshListener != null) refreshListener.onRefresh();
    }

    public void setLoadingMore(boolean loadingMore) {
        boolean start = loadingMore && !this.loadingMore;
        this.loadingMore = loadingMore;
        if (start && loadMoreListener != null) loadMoreListener.onLoadMore();
    }

    private View target() {
        int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
        View v = id != 0 ? findViewById(id) : null;
        return v != null ? v : (getChildCount() > 0 ? getChildAt(0) : null);
    }

    private boolean canPullDown() {
        View t = target();
        return refreshEnabled && !refreshing && !loadingMore && (t == null || !t.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View t = target();
        return loadMoreEnabled && !refreshing && !loadingMore && t != null && !t.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                return (dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp());
        }
        return false;
    }

    /**
     * Nothing follows the finger here and no header or footer is shown. Only the distance between
     * down and up counts, checked against 64 density-independent pixels. The library's layout
     * moves its header or footer and content with the pull.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (dy >= triggerDistance && canPullDown()) {
                    setRefreshing(true);
                } else if (dy <= -triggerDistance && canPullUp()) {
                    setLoadingMore(true);
                }
                return true;
        }
        return true;
    }
}
