package com.lorletor.doctor;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import static org.junit.Assert.fail;

/**
 * Touches as a finger makes them: at the entry's centre, through its window. A touch fails when the entry is not
 * shown, is 0 px, lies outside its window or is covered at its centre by another view.
 */
public final class Touch {

    private Touch() {
    }

    /** taps the view at its centre, then lets a list's pressed state pass (it clicks its row after it) */
    public static void tap(View view) {
        float[] at = centre(view);
        send(view.getRootView(), MotionEvent.ACTION_DOWN, at[0], at[1]);
        send(view.getRootView(), MotionEvent.ACTION_UP, at[0], at[1]);
        // a list runs its item click once the row has shown pressed (AbsListView posts it that much later)
        pass(android.view.ViewConfiguration.getPressedStateDuration());
    }

    /** holds a finger on the view's centre, long enough for a long press */
    public static void longPress(View view) {
        float[] at = centre(view);
        send(view.getRootView(), MotionEvent.ACTION_DOWN, at[0], at[1]);
        pass(1000);
        send(view.getRootView(), MotionEvent.ACTION_UP, at[0], at[1]);
        AppTestBase.idle();
    }

    /** drags a finger from the view's centre by dx, dy in ten steps */
    public static void drag(View view, float dx, float dy) {
        drag(view, dx, dy, 0);
    }

    /** drags as above, the finger first held still for holdMillis (a long press that picks the entry up) */
    public static void drag(View view, float dx, float dy, long holdMillis) {
        float[] at = centre(view);
        View root = view.getRootView();
        send(root, MotionEvent.ACTION_DOWN, at[0], at[1]);
        if (holdMillis > 0) {
            pass(holdMillis);
        }
        for (int step = 1; step <= 10; step++) {
            send(root, MotionEvent.ACTION_MOVE, at[0] + dx * step / 10, at[1] + dy * step / 10);
            pass(16);
        }
        send(root, MotionEvent.ACTION_UP, at[0] + dx, at[1] + dy);
        AppTestBase.idle();
    }

    /** the row of a list at this (flat) position, scrolled into view when it is not whole in view (a finger scrolls no more) */
    public static View row(AbsListView list, int position) {
        relayout(list);
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        if (shown == null || shown.getTop() < 0 || shown.getBottom() > list.getHeight()) {
            list.setSelection(position);
            relayout(list);
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            fail("no row " + position + " in the list");
        }
        return row;
    }

    public static void tapRow(AbsListView list, int position) {
        tap(row(list, position));
    }

    /** taps a child row of an expandable list, its group opened first as a user opens it */
    public static void tapChild(ExpandableListView list, int group, int child) {
        int groupAt = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        if (!list.isGroupExpanded(group)) {
            tapRow(list, groupAt);
        }
        tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    /** the row of a recycler view at this position, scrolled into view */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        relayout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            fail("no row " + position + " in the list");
        }
        return holder.itemView;
    }

    public static void tapRow(RecyclerView list, int position) {
        tap(row(list, position));
    }

    /** the view, the strip or page that scrolls it first dragged by a finger until its centre shows */
    public static View inView(View view) {
        View scroller = view;
        while (scroller != null && !(scroller instanceof HorizontalScrollView) && !(scroller instanceof ScrollView)) {
            scroller = scroller.getParent() instanceof View ? (View) scroller.getParent() : null;
        }
        for (int step = 0; scroller != null && step < 20; step++) {
            relayout(view);
            int[] at = new int[2];
            int[] box = new int[2];
            view.getLocationInWindow(at);
            scroller.getLocationInWindow(box);
            int x = at[0] - box[0] + view.getWidth() / 2;
            int y = at[1] - box[1] + view.getHeight() / 2;
            if (x >= 0 && x < scroller.getWidth() && y >= 0 && y < scroller.getHeight()) {
                break;
            }
            int third = Math.max(scroller.getWidth(), scroller.getHeight()) / 3;
            int away = scroller instanceof ScrollView ? y - scroller.getHeight() / 2 : x - scroller.getWidth() / 2;
            int by = -Math.max(-third, Math.min(third, away));
            drag(scroller, scroller instanceof ScrollView ? 0 : by, scroller instanceof ScrollView ? by : 0);
            // the page flings on and comes to rest before the finger taps (a tap during a fling only stops it)
            pass(2000);
        }
        return view;
    }

    /** lets this much of the main looper's time pass, running what falls due */
    private static void pass(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** lays the view's window out again at its own size */
    public static void relayout(View view) {
        AppTestBase.idle();
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /** the entry's centre in its window, checked as a finger would find it */
    private static float[] centre(View view) {
        relayout(view);
        String name = describe(view);
        if (!view.isShown()) {
            fail(name + " is not shown");
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            fail(name + " is 0 px (" + view.getWidth() + "x" + view.getHeight() + ")");
        }
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            fail(name + " lies outside its window, its centre at " + x + "," + y);
        }
        android.graphics.Rect shown = new android.graphics.Rect();
        if (!view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            fail(name + " is cut off at its centre " + x + "," + y + " (shown: " + shown + ")");
        }
        View top = topmost(root, x, y, view);
        for (View v = top; v != view; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == null) {
                fail(name + " is covered at its centre by " + describe(top));
            }
        }
        return new float[] {x, y};
    }

    /** the view drawn on top at this point of the window; a bare container other than the entry lets the point through */
    private static View topmost(View view, int x, int y, View entry) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return null;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = topmost(group.getChildAt(i), x, y, entry);
                if (found != null) {
                    return found;
                }
            }
            // a list's row is the list's to touch, bare or not
            if (view.getBackground() == null && !view.isClickable() && view != entry && view.getParent() instanceof View
                    && !(view.getParent() instanceof android.widget.AdapterView)) {
                return null;
            }
        }
        return view;
    }

    /** when the finger went down, as every event of a gesture carries it */
    private static long down;

    private static void send(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            down = now;
        }
        MotionEvent event = MotionEvent.obtain(down, now, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String describe(View view) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException generated) {
            id = "#" + view.getId();
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + " " + id + text;
    }
}
