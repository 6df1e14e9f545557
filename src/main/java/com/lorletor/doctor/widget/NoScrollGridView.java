/*
 * Grid view that measures to the full height of all its rows, for use inside a scrolling parent.
 * It can also report taps that land on blank space outside every cell to an optional listener.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    private OnTouchBlankListener blankListener;      //宫格空白处监听接口

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
        // MeasureSpec; with AT_MOST the grid takes the height its rows need instead of the
        // parent's limit.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener, touches go straight to GridView.
        if (blankListener != null) {
            if (!isEnabled()) {
                // A disabled view that is clickable still consumes the touch
                // events, it just doesn't respond to them.
                return isClickable() || isLongClickable();
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    // A release point outside every cell maps to INVALID_POSITION. The listener's
                    // return value then becomes this method's result, and GridView never sees that
                    // UP event.
                    int index = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (index == INVALID_POSITION) {
                        return blankListener.onCameraClick();
                    }
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 设置空白点击监听
     *
     * @param l
     */
    public void setOnTouchBlankPositionListener(OnTouchBlankListener l) {
        blankListener = l;
    }

    /**
     * 宫格空白处监听接口
     */
    public interface OnTouchBlankListener {

        public boolean onCameraClick();
    }
}
