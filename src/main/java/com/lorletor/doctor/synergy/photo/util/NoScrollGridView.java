/*
 * Grid that measures all its rows at full height instead of scrolling, and can report a tap that
 * lands between or after items to a listener.
 */
package com.lorletor.doctor.synergy.photo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 is the largest size that fits in MeasureSpec's size
        // bits, letting the grid take its full content height so a scrolling parent does the
        // scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private OnTouchBlankListener blankTouchListener;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener every event goes straight to GridView handling.
        if (null != blankTouchListener) {
            if (!isEnabled()) {
                // While disabled the listener is not called and the event is consumed only when
                // the view is clickable or long-clickable.
                return isClickable() || isLongClickable();
            }
            // Only the release is checked; down and move events still reach GridView, and a
            // release over an item falls through to normal click handling.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                if (pointToPosition(x, y) == INVALID_POSITION) {
                    // The listener's return value decides whether the event counts as consumed,
                    // and super is skipped.
                    return blankTouchListener.onBlankTouch();
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankListener listener) {
        blankTouchListener = listener;
    }

    public interface OnTouchBlankListener {

        boolean onBlankTouch();
    }

}
