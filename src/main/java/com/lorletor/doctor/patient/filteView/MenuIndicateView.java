/*
 * Builds a horizontal row of equal-width filter tabs and tracks which tab is highlighted; each tab
 * is a text label with a trailing arrow drawable inside a centred RelativeLayout. setIndicate
 * rebuilds the tabs from a list of titles. A tap on a tab goes through selectTab, which notifies
 * the OnTabSelectListener and then toggles or moves the highlight. tabViews keeps the labels in
 * tab order, so the Integer tag on each container always matches its index in the list.
 * refreshTitles and setSortTabHasSelected address tabs by fixed index, and onDraw uses the sizes
 * cached by onMeasure to paint dividers and a bottom line.
 */
package com.lorletor.doctor.patient.filteView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class MenuIndicateView extends LinearLayout {
    /**
     * Measured height in pixels, cached in onMeasure for onDraw; it stays zero until the first
     * measure pass.
     */
    private int height;
    private RelativeLayout createTab(String str, int i) {
        TextView textView = new TextView(getContext());
        textView.setText(str);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(0xff333333);
        textView.setMaxEms(4);
        textView.setClickable(false);
        textView.setSelected(false);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The arrow sits to the right of the text. drawablePadding must already be set, which init
        // does in every constructor before setIndicate can run.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.tab_filter), null);
        textView.setCompoundDrawablePadding((int)drawablePadding);

        // Full size with weight 1 gives every tab an equal share of the row, e.g. three tabs each
        // take a third of the width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setGravity(Gravity.CENTER);
        // The tag carries the tab's index so the shared click path can find its label in tabViews.
        // The tag and the list position match because tabs are added in order starting from 0.
        relativeLayout.setTag(i);
        relativeLayout.addView(textView);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                selectTab(((Integer) v.getTag()).intValue());
            }
        });
        // Only the label is stored, not its container, because the selection state and colours
        // live on the TextView.
        tabViews.add(textView);

        return relativeLayout;
    }

    /**
     * 选择
     */
    private void selectTab(int position) {
        // The listener is told before any state changes, so it receives the old selectedPos and
        // the tab's selection as it was before the tap. Tapping the highlighted tab again toggles
        // it between blue and grey. Tapping another tab highlights it, records it in previousPos
        // and greys the old one. Example: with tab 1 highlighted, a tap on tab 2 calls
        // onTabSelected(2, 1, false), then tab 2 turns blue and tab 1 grey.
        int colorSelected = 0xff0099ff;
        int color_333 = 0xff333333;
        TextView tab = tabViews.get(position);
        boolean isSelect = tab.isSelected();
        if (this.menuListener != null) {
            this.menuListener.onTabSelected(position, selectedPos, isSelect);
        }
        if (this.selectedPos == position) {
            tab.setTextColor(isSelect ? color_333 : colorSelected);
            tab.setSelected(!isSelect);
        } else {
            tab.setTextColor(colorSelected);
            tab.setSelected(true);
            previousPos = position;
            // resetTab must run before selectedPos is overwritten, because it uses the old value
            // to find the tab to grey.
            resetTab(this.selectedPos);
            this.selectedPos = position;
        }
    }

    /**
     * 重置
     */
    private void resetTab(int position) {
        // Returns a tab to the grey, unselected look without notifying the listener; the position
        // must be a valid index into tabViews.
        int color_333 = 0xff333333;
        TextView tab = tabViews.get(position);
        tab.setTextColor(color_333);
        tab.setSelected(false);

    }

    /**
     * 初始化视图
     */
    private void init() {
        // 7dp, converted and truncated to whole pixels, serves as the top and bottom padding and
        // also as the gap between each divider's ends and the view's edges.
        lineInset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getContext().getResources().getDisplayMetrics());
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(0, lineInset, 0, lineInset);
        setBackgroundColor(Color.WHITE);
        // Layouts skip onDraw by default; clearing this flag lets the dividers and bottom line be
        // painted.
        setWillNotDraw(false);

        //画笔
        linePaint = new Paint();
        linePaint.setColor(0xffdfdfdf);
        drawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());

    }

    public void refreshTitles(){
        // Expects at least three tabs, since indexes 0 to 2 are read directly. Each tab shows its
        // FilterState value or, when that value is null or empty, its default title.
        for ( int tabSetCount = 0; tabSetCount < 3; ++tabSetCount ) {
            TextView textView = tabViews.get(tabSetCount);
            String 服务 = FilterState.getInstance().firstFilter;
            String 团队 = FilterState.getInstance().secondFilter;
            String 疾病 = FilterState.getInstance().thirdFilter;
            switch (tabSetCount) {
                case 0:
                    if (TextUtils.isEmpty(服务) && tabSetCount==0) {
                        textView.setText("服务");
                    } else {
                        textView.setText(服务);
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(团队) && tabSetCount==1) {
                        textView.setText("团队");
                    } else {
                        textView.setText(团队);
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(疾病) && tabSetCount==2) {
                        textView.setText("疾病");
                    } else {
                        textView.setText(疾病);
                    }
                    break;
            }
        }

    }

    // 接口定义方法
    public interface OnTabSelectListener {
        void onTabSelected(int tabIndex, int selectedIndex, boolean isSelected);
    }

    private final int initialCount = 2;
    private OnTabSelectListener menuListener;
    private List<TextView> tabViews;

    //textView里面的drawable
    private float drawablePadding;

    /**
     * selectedPos starts at 0, so the first tab counts as current before any tap. tabCount is set
     * by setIndicate and limits how many dividers are drawn.
     */
    private int tabCount, previousPos, selectedPos;//选择的哪一个

    //画笔
    private Paint linePaint;
    private int lineInset, width;

    public MenuIndicateView(Context context) {
        super(context);
        tabViews = new ArrayList<>();
        init();
    }

    public MenuIndicateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabViews = new ArrayList<>();
        init();
    }

    public MenuIndicateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tabViews = new ArrayList<>();
        init();

    }

    /**
     * Greys the tab stored in previousPos, which is the last tab that became highlighted by
     * switching from another tab.
     */
    public void resetPrevious() {
        resetTab(previousPos);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws one divider at the right edge of each tab except the last, e.g. four tabs give
        // three lines, each running from lineInset to height minus lineInset. Children that are
        // missing or GONE are skipped.
        for ( int i = 0; i < tabCount - 1; ++i ) {
            View tabView_i = getChildAt(i);
            if ( tabView_i != null && tabView_i.getVisibility() != View.GONE ) {
                canvas.drawLine( tabView_i.getRight(), lineInset,  tabView_i.getRight(), height - lineInset, linePaint);
            }
        }
        // A 2-pixel strip across the full width at the bottom, in the same grey as the dividers.
        canvas.drawRect(0, height - 2, width, height, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }

    /**
     * 初始化数据
     */
    public void setIndicate(List<String> indicates) {
        // A null or empty list is ignored and the current tabs stay. Otherwise all views and
        // labels are rebuilt, with indexes restarting at 0.
        if (indicates != null && indicates.size() > 0) {
            this.removeAllViews();
            tabViews.clear();
            tabCount = indicates.size();
            int i = 0;
            for (String str : indicates) {
                this.addView(createTab(str, i));
                i++;
            }
            // Requests a redraw so the dividers match the new tab count.
            this.postInvalidate();
        }
    }

    public void setMenuListener(OnTabSelectListener listener) {
        this.menuListener = listener;
    }

    public void setSortTabHasSelected(boolean isHas){
        // Requires at least four tabs, because index 3 is fetched directly and get throws for a
        // shorter list. Both branches grey and deselect the label; only the arrow drawable
        // differs, tab_filter_sp when isHas is true and tab_filter otherwise.
        TextView textView = tabViews.get(3);
        //选中
        if (isHas){
            textView.setTextColor(0xff333333);
            //设置箭头
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(),
                    R.drawable.tab_filter_sp), null);

            textView.setSelected(false);
        }else{
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(),
                    R.drawable.tab_filter), null);
            textView.setTextColor(0xff333333);
            textView.setSelected(false);
        }

    }
}
