/*
 * Base for the record's info sections: a white LinearLayout with 15dp padding whose fluent setters
 * return this so calls can be chained. It paints an optional grey band across the top and a
 * divider line along the bottom. Subclasses override initView to add their children, and they
 * override the text setters that only return this here. onMeasure caches the measured size that
 * onDraw uses for full-width rectangles. The paints stay null, so nothing is drawn, until
 * useDefaultStyle, setDivider or setDashedDivider creates them.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * description : 病历基础样式的view
 */

public class BaseInfoView extends LinearLayout{

    /**
     * Fill for the top band; null means no band is drawn.
     */
    protected Paint backgroundPaint;
    protected Paint dividerPaint;// 分割线paint
    protected int orientation = LinearLayout.HORIZONTAL;

    /**
     * Cached by onMeasure so onDraw can span the full width and find the bottom edge.
     */
    protected int measuredHeight;
    protected int measuredWidth;
    protected int topLineHeight;
    protected int dividerHeight;

    protected int textSize;
    protected int padding;            // 子控件之间的距离(默认padding)
    protected int smallPadding;      // 子控件之间小的距离
    protected int horizontalMargin;  // 左右margin
    protected int verticalMargin;    // 上下margin
    protected int imageSize;
    protected final int matchParent = LayoutParams.MATCH_PARENT;
    protected final int wrapContent = LayoutParams.WRAP_CONTENT;

    public BaseInfoView(Context context) {
        super(context);
        initView();

    }

    public BaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: at density 1.5, 15dp gives 22.5 +
     * 0.5 = 23.0, so 23px.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // 设置字体颜色
    public BaseInfoView setTextColor(int textColor) {
        return this;
    }

    // 设置分割线
    public BaseInfoView setDivider(int height, @ColorInt int color) {
        dividerHeight = height;
        dividerPaint = new Paint();
        dividerPaint.setColor(color);
        postInvalidate();
        return this;
    }

    // 设置字体大小和边距
    public BaseInfoView setTextSizes(int textSize, int leftMargin, int rightMargin) {
        this.textSize = textSize;
        this.horizontalMargin = leftMargin;
        this.verticalMargin = rightMargin;
        return this;
    }

    public BaseInfoView setPaddingDp(int left, int top, int right, int bottom){
        setPadding(dpToPx(getContext(), left), dpToPx(getContext(), top),
                dpToPx(getContext(), right), dpToPx(getContext(), bottom));
        return this;
    }


    /**
     * Here the text-related setters only return this; ImgInfoView, ImgListInfoView and
     * ListInfoView override the ones they support.
     */
    public BaseInfoView setTitle(String title) {
        return this;
    }
    /**
     * Runs from every constructor, before any subclass field initializer. A subclass that
     * overrides it must therefore leave the fields it assigns without initial values in their
     * declarations, or those values would overwrite what initView set.
     */
    protected void initView() {
        padding = dpToPx(getContext(), 15);
        smallPadding = dpToPx(getContext(), 10);
        imageSize = dpToPx(getContext(), 60);
        // A LinearLayout skips onDraw by default; clearing this flag lets the band and divider be
        // painted.
        setWillNotDraw(false);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.WHITE);
    }

    public BaseInfoView setHorizontal() {
        orientation = LinearLayout.HORIZONTAL;
        setOrientation(LinearLayout.HORIZONTAL);
        return this;
    }

    public BaseInfoView setSubTitle(String value) {
        return this;
    }

    public BaseInfoView setSubTitleColor(int value) {
        return this;
    }

    /**
     * STROKE with a 6-on, 6-off dash makes the rectangle drawn in onDraw appear as a dashed
     * outline rather than a solid bar.
     */
    public BaseInfoView setDashedDivider(int height, @ColorInt int color) {
        dividerHeight = height;
        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.STROKE);
        DashPathEffect effect = new DashPathEffect(new float[]{6, 6, 6, 6},0);
        dividerPaint.setPathEffect(effect);
        dividerPaint.setColor(color);
        postInvalidate();
        return this;
    }

    public BaseInfoView setMarginDp(int marginLeft, int marginTop, int marginRight, int marginBottom){
        dpToPx(getContext(), marginLeft);
        dpToPx(getContext(), marginTop);
        dpToPx(getContext(), marginRight);
        dpToPx(getContext(), marginBottom);
        return this;
    }

    public BaseInfoView setVertical() {
        orientation = LinearLayout.VERTICAL;
        setOrientation(LinearLayout.VERTICAL);
        return this;
    }

    public BaseInfoView setTextSizeSp(int size) {
        return this;
    }

    public BaseInfoView setOffsetDp(int left, int top, int right, int bottom){
        dpToPx(getContext(), left);
        dpToPx(getContext(), top);
        dpToPx(getContext(), right);
        dpToPx(getContext(), bottom);
        return this;
    }

    /**
     * Example at density 2.0: a 20px grey band at the top, a 1px line just below it at 20 to 21px,
     * and a 1px divider along the bottom.
     */
    public BaseInfoView useDefaultStyle() {
        topLineHeight = dpToPx(getContext(), 10);
        dividerHeight = 1;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xfff0f0f0);
        dividerPaint = new Paint();
        dividerPaint.setColor(0xffdfdfdf);
        postInvalidate();
        return this;
    }

    public BaseInfoView setTextSizePx(int size) {
        return this;
    }

    public BaseInfoView setSubTitleSize(int subTitleSize) {
        return this;
    }

    /**
     * Keeps the orientation field and the actual layout orientation in step, as setHorizontal and
     * setVertical also do.
     */
    public BaseInfoView setOrientationValue(int orientation) {
        this.orientation = orientation;
        setOrientation(orientation);
        return this;
    }

    /**
     * Runs before the children are drawn, so children paint over the band and divider where they
     * overlap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundPaint != null) {
            canvas.drawRect(0, 0, measuredWidth, topLineHeight, backgroundPaint);
        }
        if (dividerPaint != null) {
            canvas.drawRect(0, measuredHeight - dividerHeight, measuredWidth, measuredHeight, dividerPaint);
            // The 1px separator under the band is drawn only when a band height has been set.
            if (topLineHeight > 0) {
                canvas.drawRect(0, topLineHeight, measuredWidth , topLineHeight + 1, dividerPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }
}
