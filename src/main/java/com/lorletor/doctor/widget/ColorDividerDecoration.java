package com.lorletor.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of one colour below each row of a vertical list but the last, inset from the left.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    private final int insetLeft;
    private final int height;
    private final Paint paint = new Paint();

    /** A 1 px line in 0xffdfdfdf. */
    public ColorDividerDecoration(Context context, int insetLeft) {
        this(context, insetLeft, 1, 0xffdfdfdf);
    }

    /**
     * @param insetLeft left inset of the line in px
     * @param height    thickness of the line in px
     */
    public ColorDividerDecoration(Context context, int insetLeft, int height, int color) {
        this.insetLeft = insetLeft;
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + insetLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
