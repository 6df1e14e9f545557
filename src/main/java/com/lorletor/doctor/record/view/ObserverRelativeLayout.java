package com.lorletor.doctor.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells a listener when a finger drags across it (further than the touch
 * slop), whichever child gets the touch; a tap does not count. While the page says its picker
 * window is hidden (setWindowShowing(false)) drags are not reported.
 */
public class ObserverRelativeLayout extends RelativeLayout {

    private final int touchSlop;
    private float downY;
    private boolean windowShowing = true;
    private OnScrollListener listener;

    public ObserverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListner(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setWindowShowing(boolean windowShowing) {
        this.windowShowing = windowShowing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null && windowShowing
                && Math.abs(ev.getY() - downY) > touchSlop) {
            listener.onScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScroll();
    }
}
