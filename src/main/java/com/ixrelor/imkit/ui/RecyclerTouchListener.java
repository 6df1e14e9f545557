/*
 * Feeds every event that reaches onInterceptTouchEvent to a tap detector. On ACTION_DOWN it
 * records the touched row, its adapter position and its foreground view as the drag candidate. A
 * mostly horizontal move past the touch slop makes onInterceptTouchEvent return true, and from
 * then on the RecyclerView sends the rest of the gesture to onTouchEvent, which drags the
 * foreground and then lets it settle. openForeground and openPosition hold the one open row.
 * close() resets them, and onTap reads them to choose between an option click and a row click. The
 * setters return this, so they can be chained after construction.
 */
package com.ixrelor.imkit.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表的点击与侧滑: a tap reports the row, or the independent view it hit; in a swipeable list a
 * row's foreground view slides left to uncover the option views of its background view, and a tap
 * on an uncovered option reports it. One row is open at a time; a tap elsewhere closes it.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetector gestureDetector;
    private final int touchSlop;

    private OnRowClickListener rowClickListener;
    private OnSwipeOptionsClickListener swipeOptionsClickListener;
    /**
     * View ids that are tested, in list order, on a tapped row before the tap counts as a plain
     * row click.
     */
    private List<Integer> independentViews = new ArrayList<>();
    private List<Integer> optionViews = new ArrayList<>();
    /**
     * Adapter positions whose rows never start a drag.
     */
    private List<Integer> unSwipeableRows = new ArrayList<>();
    /**
     * Ids looked up inside each row. A row without the foreground view is never dragged, and a
     * missing background gives a drag width of 0.
     */
    private int foregroundId;
    private int backgroundId;

    private View openForeground;
    /**
     * Stays -1 while no row is open.
     */
    private int openPosition = -1;
    private View dragForeground;
    private int dragPosition;
    private float downX;
    private float downY;
    /**
     * Foreground translation at ACTION_DOWN, so dragging a row that is already open continues from
     * its open offset.
     */
    private float startTranslation;
    private boolean dragging;

    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Single taps go to onTap; the activity supplies the detector's context and the touch
        // slop.
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e);
                return true;
            }
        });
    }

    public RecyclerTouchListener setClickable(OnRowClickListener listener) {
        rowClickListener = listener;
        return this;
    }

    /**
     * Arrays.asList keeps the given order, and hit tests run in that order.
     */
    public RecyclerTouchListener setIndependentViews(Integer... viewIds) {
        independentViews = Arrays.asList(viewIds);
        return this;
    }

    /**
     * These are adapter positions, checked at ACTION_DOWN.
     */
    public RecyclerTouchListener setUnSwipeableRows(Integer... rows) {
        unSwipeableRows = Arrays.asList(rows);
        return this;
    }

    public RecyclerTouchListener setSwipeOptionViews(Integer... viewIds) {
        optionViews = Arrays.asList(viewIds);
        return this;
    }

    /**
     * Swiping stays off until this is called, because a null options listener leaves every row
     * undraggable.
     */
    public RecyclerTouchListener setSwipeable(int foregroundId, int backgroundId, OnSwipeOptionsClickListener listener) {
        this.foregroundId = foregroundId;
        this.backgroundId = backgroundId;
        swipeOptionsClickListener = listener;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector sees every event that reaches this method, so taps are recognized even in
        // gestures that are never intercepted.
        gestureDetector.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View row = rv.findChildViewUnder(e.getX(), e.getY());
            dragPosition = row == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(row);
            // The row gets no drag candidate if no row was touched, if swiping is not set up, if
            // the row is listed as unswipeable, or if it has no foreground view.
            dragForeground = row == null || swipeOptionsClickListener == null || unSwipeableRows.contains(dragPosition)
                    ? null : row.findViewById(foregroundId);
            startTranslation = dragForeground == null ? 0 : dragForeground.getTranslationX();
            downX = e.getX();
            downY = e.getY();
            // Reset at the start of each gesture.
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && dragForeground != null) {
            float dx = e.getX() - downX;
            // Example with a touch slop of 16: dx -20 and dy 5 start a drag, while dx -20 and dy
            // 30 do not, which leaves vertical scrolling to the list.
            dragging = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY);
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // This runs only after onInterceptTouchEvent returned true, which requires a drag
        // foreground, so dragForeground is set here. The background is looked up under the
        // foreground's parent, and its width is how far the row may open.
        View background = ((View) dragForeground.getParent()).findViewById(backgroundId);
        int width = background == null ? 0 : background.getWidth();
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The translation is clamped to the range -width to 0. With width 200 and a start of
            // 0: dx -50 gives -50, dx -300 gives -200, and dx +30 gives 0.
            dragForeground.setTranslationX(Math.max(-width, Math.min(0, startTranslation + e.getX() - downX)));
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // A different open row is closed first, so at most one row stays open.
            if (openForeground != null && openForeground != dragForeground) {
                close();
            }
            // The row snaps open past half its width. With width 200, a release at -120 opens it
            // and a release at -80 closes it.
            if (dragForeground.getTranslationX() < -width / 2f) {
                dragForeground.animate().translationX(-width).setDuration(150);
                openForeground = dragForeground;
                openPosition = dragPosition;
            } else {
                // Points the open state at the dragged foreground so that close() animates it back
                // to 0 and clears that state.
                openForeground = dragForeground;
                close();
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * The open state is always cleared; the animation runs only when a row is open.
     */
    private void close() {
        if (openForeground != null) {
            openForeground.animate().translationX(0).setDuration(150);
        }
        openForeground = null;
        openPosition = -1;
    }

    private void onTap(MotionEvent e) {
        View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
        int position = row == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(row);
        // While a row is open, a tap always closes it and never reaches the row listener. If the
        // tap lands on a visible option view of that open row, it fires an option click first.
        if (openForeground != null) {
            if (position == openPosition) {
                for (int id : optionViews) {
                    if (hit(row.findViewById(id), e)) {
                        swipeOptionsClickListener.onSwipeOptionClicked(id, position);
                        break;
                    }
                }
            }
            close();
            return;
        }
        if (position == RecyclerView.NO_POSITION || rowClickListener == null) {
            return;
        }
        // The first independent view that is hit wins; if none is hit, the whole row counts.
        for (int id : independentViews) {
            if (hit(row.findViewById(id), e)) {
                rowClickListener.onIndependentViewClicked(id, position);
                return;
            }
        }
        rowClickListener.onRowClicked(position);
    }

    private boolean hit(View view, MotionEvent e) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Maps the view's bounds into RecyclerView coordinates, the same space as the event's x
        // and y. A view that is not VISIBLE never matches.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        recyclerView.offsetDescendantRectToMyCoords(view, rect);
        return rect.contains((int) e.getX(), (int) e.getY());
    }

    public interface OnRowClickListener {
        void onRowClicked(int position);

        void onIndependentViewClicked(int independentViewID, int position);
    }

    public interface OnSwipeOptionsClickListener {
        void onSwipeOptionClicked(int viewID, int position);
    }
}
