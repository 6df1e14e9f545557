package com.lorletor.doctor;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/** Touches on a session list's rows as a finger does: tap a row, swipe it open and tap an option. */
public final class Rows {

    private Rows() {
    }

    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public static void tap(RecyclerView list, int row) {
        layout(list);
        float y = list.findViewHolderForAdapterPosition(row).itemView.getTop() + 5;
        touch(list, MotionEvent.ACTION_DOWN, 500, y);
        touch(list, MotionEvent.ACTION_UP, 500, y);
        AppTestBase.idle();
    }

    /** swipes the row open, then taps the option */
    public static void option(RecyclerView list, int row, int option) {
        layout(list);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        float y = item.getTop() + 5;
        touch(list, MotionEvent.ACTION_DOWN, 900, y);
        touch(list, MotionEvent.ACTION_MOVE, 500, y);
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        View view = item.findViewById(option);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        y = at[1] - origin[1] + view.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        AppTestBase.idle();
    }
}
