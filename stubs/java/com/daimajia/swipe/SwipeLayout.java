// Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout 1.2.0), which no registry serves.
// Written from the app's calls only. The last child is the surface; addDrag(edge, view) names the
// bottom view that dragging the surface away from that edge reveals. A tap that is no drag goes on as
// the library's does: to the layout's own click, else to the enclosing list's item click.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left, Top, Right, Bottom }

    public enum ShowMode { LayDown, PullOut }

    public enum Status { Middle, Open, Close }

    private final Map<DragEdge, View> drags = new EnumMap<>(DragEdge.class);
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private final ViewDragHelper helper;
    /** Where the layout puts the surface when closed. */
    private int restLeft, restTop;
    /** Where the touch went down; it stays a tap while it moves no further than the slop. */
    private float downX, downY;
    private boolean tap;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface can be captured here, whereas the library also lets a drag
                // start on a bottom view.
                return swipeEnabled && child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return size(DragEdge.Left) + size(DragEdge.Right);
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return size(DragEdge.Top) + size(DragEdge.Bottom);
            }

            // Each axis is clamped on its own here, so with bottom views on a horizontal and a
            // vertical edge one drag can move the surface both ways at once; the library picks a
            // single drag edge per gesture and holds the other axis at rest.
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int x = left - restLeft;
                return restLeft + Math.max(-size(DragEdge.Right), Math.min(size(DragEdge.Left), x));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int y = top - restTop;
                return restTop + Math.max(-size(DragEdge.Bottom), Math.min(size(DragEdge.Top), y));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Once the surface moves, the list around the row keeps its hands off this gesture.
                if (helper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                layoutBottoms();
            }

            // This stub ignores xvel and yvel and decides on the release position alone, opening
            // past half the bottom view; the library also lets a fast enough fling decide and uses
            // its own open and close percentages.
            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // A surface dragged past half of the bottom view opens it fully, otherwise it closes.
                int x = child.getLeft() - restLeft;
                int y = child.getTop() - restTop;
                int tx = x < 0 ? open(x, -size(DragEdge.Right)) : open(x, size(DragEdge.Left));
                int ty = y < 0 ? open(y, -size(DragEdge.Bottom)) : open(y, size(DragEdge.Top));
                helper.settleCapturedViewAt(restLeft + tx, restTop + ty);
                invalidate();
            }
        });
    }

    private static int open(int offset, int full) {
        return full != 0 && Math.abs(offset) * 2 > Math.abs(full) ? full : 0;
    }

    /** Width or height of the bottom view at this edge, 0 when there is none or the edge is off. */
    private int size(DragEdge edge) {
        View v = drags.get(edge);
        if (v == null || (edge == DragEdge.Right && !rightSwipeEnabled)) return 0;
        return edge == DragEdge.Left || edge == DragEdge.Right ? v.getMeasuredWidth() : v.getMeasuredHeight();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void addDrag(DragEdge edge, View bottom) {
        drags.put(edge, bottom);
        requestLayout();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        int x = surface == null ? 0 : surface.getLeft() - restLeft;
        int y = surface == null ? 0 : surface.getTop() - restTop;
        if (x == 0 && y == 0) return Status.Close;
        int full = x < 0 ? size(DragEdge.Right) : x > 0 ? size(DragEdge.Left) : y < 0 ? size(DragEdge.Bottom) : size(DragEdge.Top);
        return Math.abs(x + y) == full ? Status.Open : Status.Middle;
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) return;
        if (smooth && helper.smoothSlideViewTo(surface, restLeft, restTop)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            helper.abort();
            surface.offsetLeftAndRight(restLeft - surface.getLeft());
            surface.offsetTopAndBottom(restTop - surface.getTop());
            layoutBottoms();
        }
    }

    @Override
    public void computeScroll() {
        if (helper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && helper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tap = getOpenStatus() == Status.Close;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) tap = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tap = false;
                break;
        }
        helper.processTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && tap) {
            tap = false;
            performTap();
        }
        return true;
    }

    /** The layout's own click, else the item click of the list whose row holds this layout. */
    private void performTap() {
        if (hasOnClickListeners()) {
            performClick();
            return;
        }
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = getSurfaceView();
        int dx = surface == null ? 0 : surface.getLeft() - restLeft;
        int dy = surface == null ? 0 : surface.getTop() - restTop;
        super.onLayout(changed, left, top, right, bottom);
        if (surface == null) return;
        restLeft = surface.getLeft();
        restTop = surface.getTop();
        surface.offsetLeftAndRight(dx);
        surface.offsetTopAndBottom(dy);
        layoutBottoms();
    }

    /** PullOut keeps each bottom view against the surface's edge; LayDown keeps it at the layout's edge. */
    private void layoutBottoms() {
        View s = getSurfaceView();
        boolean pull = showMode == ShowMode.PullOut;
        int l = pull ? s.getLeft() : getPaddingLeft();
        int t = pull ? s.getTop() : getPaddingTop();
        int r = pull ? s.getRight() : getWidth() - getPaddingRight();
        int b = pull ? s.getBottom() : getHeight() - getPaddingBottom();
        for (Map.Entry<DragEdge, View> e : drags.entrySet()) {
            View v = e.getValue();
            if (v == null || v == s) continue;
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            switch (e.getKey()) {
                case Left:
                    v.layout(pull ? l - w : l, t, pull ? l : l + w, b);
                    break;
                case Right:
                    v.layout(pull ? r : r - w, t, pull ? r + w : r, b);
                    break;
                case Top:
                    v.layout(l, pull ? t - h : t, r, pull ? t : t + h);
                    break;
                case Bottom:
                    v.layout(l, pull ? b : b - h, r, pull ? b + h : b);
                    break;
            }
        }
    }
}
