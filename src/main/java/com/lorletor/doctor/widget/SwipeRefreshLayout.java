/*
 * Adds load-more to the support SwipeRefreshLayout. dispatchTouchEvent records the Y of each
 * ACTION_DOWN. On ACTION_UP it fires onLoadMore when the finger moved up by more than the touch
 * slop, no load is running, a listener is set and no child can scroll further down. loading is set
 * to true before the listener runs, and it stays true until the caller calls setLoading(false), so
 * further swipes trigger nothing until then.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pull-down refresh that also loads more: pulling up when the list can scroll no further down
 * calls OnLoadListener once, until setLoading(false).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    private final int touchSlop;
    private OnLoadListener onLoadListener;
    private boolean loading;
    /**
     * Y of the last ACTION_DOWN, compared with the Y at ACTION_UP.
     */
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Example: a finger that goes down at 800 and lifts at 700, with a slop of 24, gives
            // 100 > 24 and counts as a pull up.
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop
                && !loading && onLoadListener != null && !canChildScrollDown()) {
            loading = true;
            onLoadListener.onLoadMore();
        }
        // Every event still goes to super, so pull-to-refresh and the child's own scrolling keep
        // working.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canChildScrollDown() {
        // Only direct children are checked; if any of them can still scroll down, load-more is
        // held back.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(1)) {
                return true;
            }
        }
        return false;
    }

    public interface OnLoadListener {
        void onLoadMore();
    }
}
