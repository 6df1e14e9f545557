/*
 * A GridView that measures tall enough to show every row and can draw divider lines. The divider
 * width and colour come from styled attributes, defaulting to 0 and transparent. A width of 0
 * draws no lines. Each visible child gets a line on its right edge and one on its bottom edge,
 * drawn over the children.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.lorletor.doctor.AttrIds;
import com.lorletor.doctor.R;

public class MyGridView extends GridView {
    // 默认没有分隔线
    private int defaultDividerWidth = 0;
    private int dividerWidth;
    private int dividerColor;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.MyGridView_line, defStyle, 0);
        dividerWidth = a.getDimensionPixelSize(R.styleable.MyGridView_line_divider_width, defaultDividerWidth);
        dividerColor = a.getColor(R.styleable.MyGridView_line_line_color, getResources().getColor(R.color.transparent));
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerWidth > 0) {
            // With no children there is nothing to outline.
            if (getChildAt(0) == null) {
                return;
            }
            int count = getChildCount();
            // The stroke is centred on each line, so half of the divider width falls on each side
            // of the child's edge.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dividerWidth);
            paint.setColor(dividerColor);
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                canvas.drawLine(view.getRight(), view.getTop(), view.getRight(), view.getBottom(), paint);
                canvas.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 使GridView在ScrollView中展开显示全部内容
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // A measure spec stores its size in the low 30 bits, so MAX_VALUE shifted right by 2 is
        // the largest size that fits. Using it with AT_MOST lets the grid report the full height
        // of all its rows.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
