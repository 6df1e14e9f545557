/*
 * Wraps the library SwipeLayout so that a layout with two or more children uses its first child as
 * a menu dragged in from the right edge.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表项的侧滑菜单：第一个子 View 是右侧菜单，最后一个子 View 是内容，内容左滑露出菜单
 */
public class SwipeLayout extends com.daimajia.swipe.SwipeLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With a single child, no drag edge is added, so nothing can be swiped.
        if (getChildCount() > 1) {
            addDrag(DragEdge.Right, getChildAt(0));
        }
    }

    /** 菜单已打开或正在拖动 */
    public boolean isOpen() {
        // Every status other than Close counts, so a half-dragged menu is reported as open.
        return getOpenStatus() != Status.Close;
    }

    public void closeImmediately() {
        close(false);
    }
}
