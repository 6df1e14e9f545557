/*
 * Shows a PagerAdapter's pages in a ViewPager, with a centered row of indicator dots along the
 * bottom. Style attributes supply the delay and the selected and unselected dot drawables.
 * setAdapter rebuilds one dot per page, and onPageSelected swaps drawables so only the dot at the
 * current position looks selected. A PagerHandler holding a weak reference advances the pager one
 * page, wrapping to the first, each time it handles a message. Every touch dispatched through this
 * view stores its time in lastTouchTime.
 */
package com.lorletor.uimodule.view.rotationViewPager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorletor.uimodule.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图控件
 */
public class RotationPager extends RelativeLayout implements ViewPager.OnPageChangeListener {


    private ViewPager viewPager;


    private LinearLayout indicatorLayout;


    private List<ImageView> indicators = new ArrayList<>();


    /**
     * Milliseconds; replaced by the style attribute in the constructor and later by setDelay.
     */
    private long delay = 3000;


    private Drawable selectedDrawable;


    private Drawable unselectedDrawable;


    private PagerHandler handler = new PagerHandler(this);

    /**
     * Wall-clock milliseconds of the most recent touch dispatched to this view.
     */
    private long lastTouchTime;

    private Context context;

    public RotationPager(Context context, @Nullable AttributeSet attrs) {
        // the three-argument constructor already builds the child views
        this(context, attrs, 0);

    }

    public RotationPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.rotationPager);
        // Falls back to 3000 when the attribute is absent, and the drawables are null when theirs
        // are absent. The TypedArray is recycled straight after reading, as the framework
        // requires.
        delay = a.getInt(R.styleable.rotationPager_Pager_delay, 3000);
        selectedDrawable =  a.getDrawable(R.styleable.rotationPager_selectdrawable);
        unselectedDrawable =  a.getDrawable(R.styleable.rotationPager_unselectdrawable);
        a.recycle();
        init(context);

    }


    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel. For example, 15 dp at density
     * 2.0 gives 30.5, stored as 30.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) (0.5F + dp * context.getResources().getDisplayMetrics().density);
    }


    private void init(Context context) {
        this.context = context;
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        viewPager = new ViewPager(getContext());
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewParams);
        viewPager.setOnPageChangeListener(this);

        addView(viewPager);



        indicatorLayout = new LinearLayout(getContext());
        indicatorLayout.setGravity(13);


        // A strip 15 dp high, pinned to the bottom and centered horizontally. It is added after
        // the ViewPager, so it draws on top of the pages.
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(context, 15));
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(indicatorParams);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);

        addView(indicatorLayout);



    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastTouchTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // index runs alongside the list, so the dot whose order equals position gets the selected
        // drawable and all others get the unselected one. With no dots, the loop does nothing.
        int index = 0;
        for (ImageView indicator : indicators) {
            if (index == position) {
                indicator.setImageDrawable(this.selectedDrawable);
            } else {
                indicator.setImageDrawable(this.unselectedDrawable);
            }
            index++;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setAdapter(PagerAdapter adapter) {

        if (viewPager != null) viewPager.setAdapter(adapter);

        // Clearing first keeps repeated setAdapter calls from stacking new dots beside old ones.
        indicators.clear();
        indicatorLayout.removeAllViews();

        // An adapter with one page or none gets no dots at all.
        if (viewPager.getAdapter().getCount() > 1) {

            // 5 dp is split into half margins on each side. For example, at density 1.5 px is 8,
            // giving 4 px left and right and 8 px between neighboring dots.
            final int px = dpToPx(context, 5);

            for (int i = 0; i < adapter.getCount(); i++) {

                ImageView indicator = new ImageView(getContext());
                LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                indicatorParams.gravity = Gravity.CENTER;
                indicatorParams.leftMargin = px / 2;
                indicatorParams.rightMargin = px / 2;
                indicator.setLayoutParams(indicatorParams);


                // The first dot starts with the selected drawable and the rest with the unselected
                // one.
                if (i == 0) {
                    indicator.setImageDrawable(selectedDrawable);
                } else {
                    indicator.setImageDrawable(unselectedDrawable);
                }

                indicators.add(indicator);
                indicatorLayout.addView(indicator);
            }


        }


    }

    public void setDelay(int delay) {
        this.delay = delay;
    }


    /**
     * Holds the pager through a WeakReference, so a queued message does not by itself keep the
     * view reachable.
     */
    private static final class PagerHandler extends Handler {
        private WeakReference<RotationPager> pagerRef;

        public PagerHandler(RotationPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            RotationPager pager = pagerRef.get();
            // With 3 pages and current item 2, nextItem becomes 3. That is not below the count, so
            // the pager jumps back to page 0.
            int nextItem = pager.viewPager.getCurrentItem() + 1;
            if (nextItem >= pager.viewPager.getAdapter().getCount()) nextItem = 0;
            pager.viewPager.setCurrentItem(nextItem);
        }
    }





}
