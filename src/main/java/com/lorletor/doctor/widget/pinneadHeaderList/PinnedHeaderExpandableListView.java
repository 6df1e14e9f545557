/*
 * After every list draw it finds the group or child row at the top of the screen, has the adapter
 * fill the header view for it, then measures the header to the list's width, lays it out and
 * paints it over the rows. While the next group's row overlaps the header, the header is shifted
 * up. The draw pass stores the header's state, group and offset in fields, and touch dispatch
 * reads those fields, so touches always see the header as it was last drawn. A tap on the header
 * goes to the header's own clickable views, to the listener, or toggles the group.
 */
package com.lorletor.doctor.widget.pinneadHeaderList;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

/**
 * An ExpandableListView that keeps the header of the first group on screen pinned at its top,
 * filled by the PinnedHeaderListAdapter; the next group's row pushes it up.
 */
public class PinnedHeaderExpandableListView extends android.widget.ExpandableListView {

    /**
     * GONE means nothing was drawn in the last pass. VISIBLE means the header sits at the list
     * top. PUSHED_UP means its top is above the list top by headerTop.
     */
    public enum HeaderType {GONE, VISIBLE, PUSHED_UP}

    public interface OnHeaderClickListener {
        /** x and y are relative to the header. */
        void onHeaderClick(View header, HeaderType headerType, int groupPosition, float x, float y);
    }

    private View header;
    private boolean headerClickable;
    private OnHeaderClickListener headerClickListener;
    /**
     * Reset to GONE at the start of each dispatchDraw and set again only once the header is drawn,
     * so it is non-GONE only while header is non-null.
     */
    private HeaderType headerType = HeaderType.GONE;
    /**
     * The group whose header was last drawn; a tap acts on this group.
     */
    private int headerGroup;
    /**
     * Zero or negative offset at which the header was last drawn; touch y is shifted by it.
     */
    private int headerTop;
    /**
     * True from a DOWN inside the header until the UP. While it is true the list receives none of
     * the gesture's events.
     */
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View header) {
        setHeaderView(header, true);
    }

    /**
     * @param clickable true: a tap on the header is the group's (the OnHeaderClickListener gets it,
     *                  or without one the group collapses or expands); false: the header's own
     *                  views are clicked
     */
    public void setHeaderView(View header, boolean clickable) {
        this.header = header;
        this.headerClickable = clickable;
        requestLayout();
    }

    public void setHeadViewListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first so that the header is painted on top of them.
        super.dispatchDraw(canvas);
        headerType = HeaderType.GONE;
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (header == null || !(adapter instanceof PinnedHeaderListAdapter) || getChildCount() == 0) {
            return;
        }
        // When the top flat row is neither a group nor a child, such as a list header view, the
        // group comes back negative.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
        // No header is drawn when there is no group, or when the top row is the row of a collapsed
        // group.
        if (group < 0 || (child < 0 && !isGroupExpanded(group))) {
            return;
        }
        headerGroup = group;
        ((PinnedHeaderListAdapter) adapter).configurePinnedHeader(header, group, child);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Width is exactly the list's width. Height is the layout params' fixed height when one is
        // set, otherwise the header's own wanted height.
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, getWidth(), header.getMeasuredHeight());

        headerType = HeaderType.VISIBLE;
        headerTop = 0;
        // getChildAt returns null when the next group's flat index is outside the visible rows, so
        // there is no push-up then.
        View nextGroup = group + 1 < adapter.getGroupCount()
                ? getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - getFirstVisiblePosition()) : null;
        // Example: header 60 px tall, next group row with top 40, so headerTop is -20 and the
        // header's bottom meets that row.
        if (nextGroup != null && nextGroup.getTop() < header.getHeight()) {
            headerType = HeaderType.PUSHED_UP;
            headerTop = nextGroup.getTop() - header.getHeight();
        }
        canvas.save();
        canvas.translate(0, headerTop);
        header.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY() - headerTop;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only DOWN decides who owns the gesture. The headerType test runs first, so header is
            // never read while it may be null.
            headerTouched = headerType != HeaderType.GONE && y >= 0 && y < header.getHeight();
        }
        if (!headerTouched) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            headerTouched = false;
            // The tap counts only if the finger is still over the header when released.
            if (headerType != HeaderType.GONE && y >= 0 && y < header.getHeight()) {
                onHeaderTap(ev.getX(), y);
            }
        }
        return true;
    }

    private void onHeaderTap(float x, float y) {
        if (!headerClickable) {
            View view = clickableViewAt(header, x, y);
            if (view != null) {
                view.performClick();
            }
        } else if (headerClickListener != null) {
            headerClickListener.onHeaderClick(header, headerType, headerGroup, x, y);
        } else if (isGroupExpanded(headerGroup)) {
            collapseGroup(headerGroup);
        } else {
            // setSelectedGroup after expanding scrolls the group's row to the top.
            expandGroup(headerGroup);
            setSelectedGroup(headerGroup);
        }
    }

    /** The innermost clickable view under (x, y), given relative to view. */
    private static View clickableViewAt(View view, float x, float y) {
        if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight() || view.getVisibility() != VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are scanned last to first, because later children draw on top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Child coordinates subtract the child's left and top only; scroll and transforms
                // are not applied.
                View found = clickableViewAt(child, x - child.getLeft(), y - child.getTop());
                if (found != null) {
                    return found;
                }
            }
        }
        // A clickable parent is returned only when no child under the point is clickable.
        return view.isClickable() ? view : null;
    }
}
