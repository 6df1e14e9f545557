/*
 * A horizontal tab strip with a sliding indicator. setTabData copies the entries and builds one
 * equal-width TextView per entry inside an inner LinearLayout. A tap on a title calls
 * setCurrentTab, which recolours the titles and moves the indicator from the previous tab's bounds
 * to the new tab's bounds, then notifies the listener. onDraw paints the underline and then the
 * indicator along the bottom edge. setTabData must run before setCurrentTab, because the indicator
 * code reads children by index. Text size, bold and colour setters only affect titles built or
 * recoloured afterwards; indicator and underline setters are read at the next draw.
 */
package com.lorletor.doctor.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {
    private ArrayList<TabEntity> tabEntities = new ArrayList<>();
    private LinearLayout tabContainer;
    private OnTabSelectListener tabSelectListener;
    private Rect indicatorRect = new Rect();
    private GradientDrawable indicatorDrawable = new GradientDrawable();
    private OvershootInterpolator interpolator = new OvershootInterpolator(0.5f);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator indicatorAnimator;
    private int tabCount;
    private int currentTab;
    private int lastTab;
    private int indicatorColor;
    private float indicatorHeight;
    private int underlineColor;
    private float underlineHeight;
    private float textSize;
    private int textUnselectColor;
    private int textSelectColor;
    private boolean textBold;
    // indicator position is computed on the first draw
    private boolean pendingInitialScroll = true;
    /**
     * Despite the names, startBounds holds the horizontal edges of the newly selected tab and
     * endBounds holds those of the previous tab; the animator runs from endBounds to startBounds.
     */
    private TabBounds startBounds = new TabBounds();
    private TabBounds endBounds = new TabBounds();

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, and the underline and indicator are painted only in
        // onDraw.
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        // initialize defaults
        tabContainer = new LinearLayout(context);
        addView(tabContainer);
        indicatorColor = Color.parseColor("#4B6A87");
        indicatorHeight = dpToPx(1);
        underlineColor = Color.parseColor("#ffffff");
        textSize = 13;
        textSelectColor = Color.parseColor("#000000");
        textUnselectColor = Color.parseColor("#AA000000");
        // animation
        indicatorAnimator = ValueAnimator.ofObject(new RectEvaluator(), endBounds, startBounds);
        indicatorAnimator.addUpdateListener(this);
    }

    /**
     * rebuild the tab views from the tab data
     */
    private void updateTabs() {
        tabContainer.removeAllViews();
        this.tabCount = tabEntities.size();
        TextView tab_title;
        for (int i = 0; i < tabCount; i++) {
            tab_title = new TextView(getContext());
            tab_title.setGravity(Gravity.CENTER);
            // The colour is chosen by currentTab, so rebuilding the tabs keeps the selected tab
            // highlighted.
            tab_title.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
            tab_title.setTextSize(textSize);
            TabEntity tabEntity = tabEntities.get(i);
            String title = tabEntity.getTabTitle();
            tab_title.setText(title);
            if (textBold) {
                tab_title.getPaint().setFakeBoldText(textBold);
            }
            // The click listener reads the index back from this tag.
            tab_title.setTag(i);
            addTab(i, tab_title);
        }
    }

    /**
     * Expects tabCount TextView children in the container, which holds only after updateTabs has
     * run.
     */
    private void updateTabColors(int nextTab) {
        //  tint textColor
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            boolean isSelect = i == nextTab;
            tab.setTextColor(isSelect ? textSelectColor : textUnselectColor);
        }
    }

    /**
     * create and add tab
     */
    private void addTab(final int position, TextView tab_title) {
        tab_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Tapping a tab that is not selected switches to it and reports onTabSelect;
                // tapping the current tab only reports onTabReselect and leaves the indicator
                // where it is.
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabSelect(position);
                    }
                } else {
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabReselect(position);
                    }
                }
            }
        });

        // Zero width with weight 1 splits the container evenly; for example, 4 tabs in a 400px
        // container get 100px each.
        LinearLayout.LayoutParams lp_tab = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        tabContainer.addView(tab_title, position, lp_tab);
    }

    /**
     * indicator animation
     */
    private void animateIndicator() {
        // Reads child edges, so the result is meaningful only after layout. Example: last tab at
        // 0..100 and current tab at 200..300 make the indicator slide its left edge from 0 toward
        // 200. When the bounds match, there is nothing to slide and a redraw is enough.
        View startTitle = tabContainer.getChildAt(currentTab);
        startBounds.left = startTitle.getLeft();
        startBounds.right = startTitle.getRight();
        View endTitle = tabContainer.getChildAt(lastTab);
        endBounds.left = endTitle.getLeft();
        endBounds.right = endTitle.getRight();
        if (endBounds.left == startBounds.left && endBounds.right == startBounds.right) {
            invalidate();
        } else {
            indicatorAnimator.setObjectValues(endBounds, startBounds);
            // An overshoot tension of 0.5 carries the indicator slightly past the target before it
            // settles.
            indicatorAnimator.setInterpolator(interpolator);
            indicatorAnimator.setDuration(500);
            indicatorAnimator.start();
        }
    }

    /**
     * update indicator
     */
    private void updateIndicatorRect() {
        // Places the indicator directly on the current tab with no animation; onDraw uses it once
        // the first layout has given the children their positions.
        View currentTabView = tabContainer.getChildAt(currentTab);
        float indicatorLeft = currentTabView.getLeft();
        float indicatorRight = currentTabView.getRight();
        indicatorRect.left = (int) indicatorLeft;
        indicatorRect.right = (int) indicatorRight;
        invalidate();
    }

    // callback
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The evaluator returns a fresh TabBounds each frame; the float edges are truncated to
        // whole pixels.
        TabBounds b = (TabBounds) animation.getAnimatedValue();
        indicatorRect.left = (int) b.left;
        indicatorRect.right = (int) b.right;
        invalidate();
    }

    /**
     * converts dp to pixels
     */
    protected int dpToPx(float dp) {
        // The added 0.5 rounds to the nearest pixel; for example, 1dp at density 2.75 gives 3.25,
        // which becomes 3.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before setTabData there are no tabs, so nothing is drawn and no child is looked up.
        if (isInEditMode() || tabCount <= 0) {
            return;
        }

        int height = getHeight();

        int paddingLeft = getPaddingLeft();

        //  draw underline
        if (underlineHeight > 0) {
            paint.setColor(underlineColor);
            // The underline spans the tab container's width, shifted by the left padding, and is
            // underlineHeight tall at the bottom.
            canvas.drawRect(paddingLeft, height - underlineHeight, tabContainer.getWidth() + paddingLeft, height, paint);
        }

        //  compute indicator position once the tabs are laid out
        if (pendingInitialScroll) {
            pendingInitialScroll = false;
            updateIndicatorRect();
        }

        // draw indicator
        if (indicatorHeight > 0) {
            indicatorDrawable.setColor(indicatorColor);
            // indicatorRect holds only left and right, in container coordinates, so the left
            // padding is added. The vertical extent comes from indicatorHeight measured up from
            // the bottom edge.
            indicatorDrawable.setBounds(paddingLeft + indicatorRect.left, height - (int) indicatorHeight, indicatorRect.right + paddingLeft, height);
            indicatorDrawable.draw(canvas);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * set current tab
     */
    public void setCurrentTab(int currentTab) {
        // lastTab must be captured before currentTab is overwritten, because animateIndicator
        // animates from lastTab's bounds. The index must be within 0..tabCount-1, since getChildAt
        // returns null outside that range.
        this.lastTab = this.currentTab;
        this.currentTab = currentTab;
        updateTabColors(currentTab);
        animateIndicator();
    }

    /**
     * set indicator color
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public void setTabData(ArrayList<TabEntity> tabEntitys) {
        // Null or empty data is rejected with IllegalStateException. Otherwise the entries are
        // copied into the widget's own list, and all title views are rebuilt.
        if (tabEntitys == null || tabEntitys.size() == 0) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        this.tabEntities.clear();
        this.tabEntities.addAll(tabEntitys);
        updateTabs();
    }

    public void setTextBold(boolean isBold) {
        this.textBold = isBold;
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
    }

    public void setTextUnselectColor(int textUnselectColor) {
        this.textUnselectColor = textUnselectColor;
    }

    /**
     * Only horizontal edges are tracked, because the indicator's height is fixed by
     * indicatorHeight.
     */
    class TabBounds {
        public float left;
        public float right;
    }

    public void setTextsize(float size) {
        this.textSize = size;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
    }

    public void setUnderlineHeight(float underlineHeight) {
        this.underlineHeight = underlineHeight;
    }

    class RectEvaluator implements TypeEvaluator<TabBounds> {
        public TabBounds interpolate(float fraction, TabBounds startValue, TabBounds
                endValue) {
            // Linear interpolation of each edge; for example, fraction 0.5 between left 0 and left
            // 200 gives 100. The overshoot interpolator can pass fractions above 1, which places
            // the edges beyond the target.
            float left = startValue.left + (endValue.left - startValue.left) * fraction;
            float right = startValue.right + (endValue.right - startValue.right) * fraction;

            TabBounds rect = new TabBounds();
            rect.left = left;
            rect.right = right;
            return rect;
        }

        @Override
        public TabBounds evaluate(float fraction, TabBounds startValue, TabBounds endValue) {
            return interpolate(fraction, startValue, endValue);

        }
    }

    public interface TabEntity {
        public String getTabTitle();
    }

    public interface OnTabSelectListener {
        public void onTabSelect(int position);

        public void onTabReselect(int tabPosition);
    }

}
