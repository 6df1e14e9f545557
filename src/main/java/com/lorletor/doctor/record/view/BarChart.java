/*
 * Draws one vertical bar split into stacked colored segments whose heights follow the shares
 * passed to setValues. The view is a vertical LinearLayout with weightSum 1.0, so each segment is
 * a plain colored View of height 0 whose layout weight is its share of the bar. Until setValues is
 * called, initView shows a single untested-colored segment filling the whole bar. Each setValues
 * call clears the children and rebuilds them from scratch.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorletor.doctor.AttrIds;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.AppUtils;

/**
 * description : 柱状图
 */

public class BarChart extends LinearLayout{


    /**
     * Default colors come from resources; XML attributes on the view replace them in the
     * three-argument constructor.
     */
    private int highColor = getResources().getColor(R.color.sugar_high);
    private int normalColor = getResources().getColor(R.color.sugar_normal);
    private int lowColor = getResources().getColor(R.color.sugar_low);
    private int untestedColor = getResources().getColor(R.color.sugar_untest);

    /**
     * Width in px shared by every segment and divider, so all pieces line up in one column.
     */
    private int barWidth = AppUtils.dpToPx(15);
    public BarChart(Context context) {
        this(context,null);
    }

    public BarChart(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public BarChart(Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Styleable indices map as 0 normal, 1 high, 2 low and 3 untested; a missing attribute
        // keeps the resource default.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.BarChatStyle);
        highColor = typedArray.getColor(1,highColor);
        lowColor = typedArray.getColor(2,lowColor);
        normalColor = typedArray.getColor(0,normalColor);
        untestedColor = typedArray.getColor(3,untestedColor);
        typedArray.recycle();
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setWeightSum(1.0f);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Weight 1 of weightSum 1.0 makes this placeholder take the full bar height.
        LayoutParams layoutParams = new LayoutParams(barWidth,0);
        layoutParams.weight = 1;
        View view = new View(getContext());

        view.setBackgroundColor(untestedColor);
        addView(view,layoutParams);

    }

    /**
     * Inputs are taken as fractions of the bar, and segments stack top to bottom as untested,
     * high, normal, low. For example, high 0.2, normal 0.5 and low 0.1 give a total of 0.8, so an
     * untested segment of weight 0.2 sits on top, followed by weights 0.2, 0.5 and 0.1.
     */
    public void setValues(float high,float low,float normal) {

        // Removes the previous segments, including the initial placeholder, so repeated calls
        // don't pile up children.
        removeAllViews();
        float total = high + normal + low;
        // Only a total below 1 leaves room for the untested segment; at 1 or more it is omitted.
        if (total < 1){
            LayoutParams layoutParams = new LayoutParams(barWidth,0);
            layoutParams.weight = 1 - total;
            View view = new View(getContext());

            view.setBackgroundColor(untestedColor);
            addView(view,layoutParams);
        }

        LinearLayout.LayoutParams layoutParams = new LayoutParams(barWidth, 0);
        layoutParams.weight = high;
        View view = new View(getContext());
        view.setBackgroundColor(highColor);
        addView(view,layoutParams);
        // A fixed 1dp white line follows each non-zero segment. Fixed-height children are laid out
        // before the weights split the remaining height, so the dividers slightly shrink the
        // colored parts rather than taking a share of the weights.
        if(high != 0.0f){
            LayoutParams params = new LayoutParams(barWidth,AppUtils.dpToPx(1));
            View splitView = new View(getContext());
            splitView.setBackgroundColor(getResources().getColor(R.color.white));
            addView(splitView,params);
        }


        LayoutParams layoutParamsNormal = new LayoutParams(barWidth,0);
        layoutParamsNormal.weight = normal;
        View viewNormal = new View(getContext());

        viewNormal.setBackgroundColor(normalColor);
        addView(viewNormal,layoutParamsNormal);

        if(normal != 0.0f){
            LayoutParams params = new LayoutParams(barWidth,AppUtils.dpToPx(1));
            View splitView = new View(getContext());
            splitView.setBackgroundColor(getResources().getColor(R.color.white));
            addView(splitView,params);
        }

        LayoutParams layoutParamsLow = new LayoutParams(barWidth,0);
        layoutParamsLow.weight = low;
        View viewLow = new View(getContext());

        viewLow.setBackgroundColor(lowColor);
        addView(viewLow,layoutParamsLow);

        if(low != 0.0f){
            LayoutParams params = new LayoutParams(barWidth,AppUtils.dpToPx(1));
            View splitView = new View(getContext());
            splitView.setBackgroundColor(getResources().getColor(R.color.white));
            addView(splitView,params);
        }

    }
}
