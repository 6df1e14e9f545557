/*
 * Horizontally scrolling tab bar, 40dp tall, holding one RadioGroup of buttons built from
 * HealthCategoryBean names. Each constructor runs initView, which replaces any children with a
 * fresh horizontal group. setTabs then rebuilds the buttons, checks the first one and attaches the
 * caller's change listener. onMeasure records the group's width, and onDraw uses it to draw a
 * one-pixel grey line along the bottom edge.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorletor.doctor.R;
import com.lorletor.doctor.tool.model.HealthCategoryBean;

import java.util.ArrayList;

public class RadioGroupScrollView extends HorizontalScrollView {

    private RadioGroup radioGroup;

    private int measuredWidth, measuredHeight;
    private int indicatorWidth;
    private float density;

    public RadioGroupScrollView(Context context) {
        super(context);
        initView();
    }

    public RadioGroupScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 显示模块，初始化动态生成的话使用
     */
    private void initView() {
        // Clears children first because a HorizontalScrollView accepts only one direct child, the
        // group added below.
        removeAllViews();


        // Pixels per dp, e.g. 1.5 or 2.75; 40 * density is 40dp.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        // 设置属性
        setFillViewport(true);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density));
        setLayoutParams(fParams);
        setHorizontalScrollBarEnabled(false);// 设置滚动条不显示
        setOverScrollMode(OVER_SCROLL_NEVER);//设置溢出是否继续滚动

        // 动态创建添加RadioGroup
        radioGroup = new RadioGroup(getContext());
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams rgParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density));
        radioGroup.setLayoutParams(rgParams);
        radioGroup.setGravity(Gravity.CENTER_VERTICAL);
        addView(radioGroup);
    }

    /**
     * 设置Tab头数据
     *
     * @param tabs     tab头已知类型数据
     * @param listener CheckedListener监听
     */
    public void setTabs(int screemWith, ArrayList<HealthCategoryBean> tabs, RadioGroup.OnCheckedChangeListener listener) {
        // A null or empty list leaves the existing buttons and listener unchanged.
        if (tabs == null || tabs.size() < 1)
            return;

        radioGroup.removeAllViews();

        int length = tabs.size();
        for (HealthCategoryBean bean : tabs) {
            RadioButton radioView = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_btn_blue, null);  //找到radiobutton布局页面
            radioView.setText(bean.typeName);
            // Up to four tabs share the width equally through weight 1. More tabs each get a fixed
            // screemWith / 4 - 20 pixels, for example 1080 / 4 - 20 = 250, so about four show and
            // the rest scroll.
            if (length <= 4) {
                RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, (int) (40 * density), 1);  // 设置属性
                radioView.setLayoutParams(radioParams); // 添加进去
            } else {
                RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(screemWith / 4 - 20, (int) (40 * density));  // 设置属性
                radioView.setLayoutParams(radioParams); // 添加进去
            }
            radioGroup.addView(radioView);
        }
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(0xffdfdfdf);
        // Covers the last pixel row of the 40dp height, from 0 to the group's measured width, so
        // the line runs under every tab.
        canvas.drawRect(0, 40 * density - 1, measuredWidth, 40 * density, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The group's width can exceed this view's own width when the tabs overflow.
        measuredWidth = radioGroup.getMeasuredWidth();
        // Holds the raw height MeasureSpec, mode bits included, not a pixel size.
        measuredHeight = heightMeasureSpec;

        // Three sixteenths of the group width; for example, 1600 gives 300.
        indicatorWidth = measuredWidth * 3 / 16;
    }
}
