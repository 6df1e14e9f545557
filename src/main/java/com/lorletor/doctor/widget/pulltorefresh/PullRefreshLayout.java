package com.lorletor.doctor.widget.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pull-down refresh that also reports how far the content is being pulled down.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
        /**
         * @param distance how far (px) the finger has pulled down from the top of the content; 0
         *                 once it is released
         */
        void onPull(int distance);
    }

    private OnRefreshListener pullListener;
    private float startY;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        pullListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // while the content still scrolls up the pull starts where it stops
                if (canChildScrollUp()) {
                    startY = ev.getY();
                } else if (pullListener != null && ev.getY() > startY) {
                    pullListener.onPull((int) (ev.getY() - startY));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullListener != null) {
                    pullListener.onPull(0);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
