/*
 * Row container that places a content view and a SwipeMenuView side by side and slides them
 * horizontally to reveal or hide the menu. openMenu and closeMenu set menuState and start an
 * animation, and both are ignored while an animation is running. During the animation onLayout is
 * skipped so the animated positions are not undone; afterwards onLayout places the pair according
 * to menuState. Clicks on the menu reach the listener only while the state is open.
 */
package com.lorletor.doctor.synergy.fragment.groupmanage;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

public class SwipeItemLayout extends RelativeLayout implements
        SwipeMenuView.OnSwipeItemClickListener {

    private SwipeMenuView menuView;

    private OnMenuStatusChangeListener menuListener;

    /**
     * 0 is closed and 1 is open; only these two values are ever written.
     */
    private int menuState = 0;

    private int duration = 350;

    /**
     * True while an animation has not reached its end offset; it blocks new open or close calls
     * and normal layout.
     */
    private boolean animating = false;

    private View contentView;

    public SwipeItemLayout(View contentView) {
        super(contentView.getContext());
        this.contentView = contentView;
        initViews();
    }

    private void initViews() {
        setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        menuView = new SwipeMenuView(getContext(), null);
        menuView.setOnSwipeItemClickListener(this);

        addView(contentView);
        addView(menuView);
        menuView.setVisibility(INVISIBLE);
    }

    private void animateMenu() {
        final int menuWidth = menuView.getWidth();
        final ValueAnimator scrollAnimator = ValueAnimator.ofInt(0, menuWidth);
        // A CycleInterpolator with 0.25 cycles follows a quarter sine wave, rising from 0 to 1 and
        // easing off toward the end.
        scrollAnimator.setInterpolator(new CycleInterpolator(0.25f));
        scrollAnimator.setDuration(duration);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int scrollOffset = (Integer) scrollAnimator.getAnimatedValue();
                if (!isMenuOpen()) {
                    // When closing, the offset runs backwards: with a 120px menu, animated values
                    // 0, 60 and 120 become offsets 120, 60 and 0, and animating clears once 0 is
                    // reached.
                    scrollOffset = menuWidth - scrollOffset;
                    animating = scrollOffset != 0;
                } else {
                    animating = scrollOffset != menuWidth;
                }

                // Content shifts left by the offset and the menu follows just past its right edge,
                // so at full offset the menu fills the space the content vacated.
                contentView.layout(-scrollOffset, contentView.getTop(),
                        contentView.getWidth() - scrollOffset, contentView.getHeight());
                menuView.layout(contentView.getMeasuredWidth() - scrollOffset, contentView.getTop(),
                        contentView.getMeasuredWidth() - scrollOffset + menuView.getMeasuredWidth(), contentView.getBottom());
                postInvalidate();
            }
        });
        scrollAnimator.start();
    }

    @Override
    public void onSwipeItemClick(int position) {
        // Ignores clicks that land while the menu is closed.
        if (menuListener != null && menuState == 1) {
            menuListener.onSwipeMenuItemClick(menuView, position);
        }
    }

    public boolean isMenuOpen() {
        return menuState == 1;
    }

    public void closeMenu() {
        if (!animating) {
            menuState = 0;
            animateMenu();
        }
    }

    public void openMenu() {
        if (!animating) {
            menuState = 1;
            animateMenu();
        }
    }

    public View getContentView() {
        return contentView;
    }

    public View getMenuView() {
        return menuView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!animating) {
            super.onLayout(changed, l, t, r, b);
            // The menu is hidden while it is repositioned and shown again once placed.
            menuView.setVisibility(INVISIBLE);
            if (!isMenuOpen() || animating) {
                contentView.layout(0, contentView.getTop(),
                        contentView.getWidth(), contentView.getHeight());
                menuView.layout(contentView.getMeasuredWidth(),
                        contentView.getTop(), contentView.getMeasuredWidth()
                        + menuView.getMeasuredWidth(), contentView.getBottom());
                menuView.setVisibility(VISIBLE);
            } else {
                // Open state: content sits shifted left by the menu width and the menu occupies
                // the rightmost strip of the row.
                contentView.layout(-menuView.getMeasuredWidth(),
                        contentView.getTop(), contentView.getWidth()
                        - menuView.getMeasuredWidth(), contentView.getHeight());
                menuView.layout(contentView.getWidth()
                        - menuView.getMeasuredWidth(), contentView.getTop(),
                        contentView.getWidth(), contentView.getHeight());
                menuView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The menu gets an unspecified width so it takes its natural width, and exactly the row's
        // height.
        int mWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int mHeight = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                View.MeasureSpec.EXACTLY);
        menuView.measure(mWidth, mHeight);
    }

    public interface OnMenuStatusChangeListener {
        void onSwipeMenuItemClick(View clickedView, int position);
    }

    public void setOnMenuStatusChangeListener(OnMenuStatusChangeListener listener) {
        this.menuListener = listener;
    }

    public void setPosition(int position) {
        menuView.setPosition(position);
    }

}
