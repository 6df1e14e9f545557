/*
 * A drop-down filter bar. A MenuIndicateView tab row sits on top, and below it a dimmed
 * contentContainer holds one panel per tab, plus a text badge at the right edge. setMenuTabAdapter
 * adds the panels, all hidden, in tab order, so panel i belongs to tab i. onTabSelected opens a
 * panel with a fade and slide, or closes the container. A shared animation listener hides the
 * container when the closing animation ends. Closing, here or through dismissFilter, refreshes tab
 * titles and tells the ComBoListView at child index 3 to restore its saved selection.
 * refreshTagState marks the sort tab from FilterState.
 */
package com.lorletor.doctor.patient.filteView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.patient.filteView.callback.FilterDataSource;

import java.util.List;

public class DropDownView extends RelativeLayout implements MenuIndicateView.OnTabSelectListener {
    private FrameLayout contentContainer,filterContainer;
    private Animation hideAnimation,showAnimation;
    private AnimationSet fadeOutAnimation,fadeInAnimation;
    private MenuIndicateView menuIndicateView;
    private TextView indicatorText;
    private FilterListener filterListener;
    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DropDownView(Context context) {
        super(context);
        initViews();
    }



    public DropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    private void initAnimations() {
        // This listener is shared by hideAnimation and fadeOutAnimation. Whichever of them ends
        // sets the container to GONE, so the container stays visible while the closing animation
        // plays.
        Animation.AnimationListener listener=new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        //显示动画
         showAnimation=new TranslateAnimation(0,0,-100,0);
        // The slide covers 100 raw pixels, not dp, so the distance on screen does not scale with
        // density.
        showAnimation.setDuration(300);

        //隐藏动画
        hideAnimation=new TranslateAnimation(0,0,0,-100);
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(listener);

        // The alpha animations' own 1000ms durations do not apply: setDuration(300) on the
        // AnimationSet is pushed down to its children, so every fade lasts 300ms.
        AlphaAnimation alphaAnimationOut=new AlphaAnimation(1.0f,0.0f);
        alphaAnimationOut.setDuration(1000);

        fadeOutAnimation=new AnimationSet(true);
        fadeOutAnimation.addAnimation(alphaAnimationOut);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setAnimationListener(listener);

        AlphaAnimation alphaAnimationIn=new AlphaAnimation(0.0f,1.0f);
        alphaAnimationIn.setDuration(1000);

        fadeInAnimation=new AnimationSet(true);
        fadeInAnimation.addAnimation(alphaAnimationIn);
        fadeInAnimation.setDuration(300);
    }
    /**
     * Builds three layers under the tab row: filterContainer, the indicator badge, and
     * contentContainer added last. Because RelativeLayout draws children in order, the dimmed
     * panels are drawn over the other two.
     */
    private void initViews() {
        removeAllViews();
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        menuIndicateView=new MenuIndicateView(getContext());
        menuIndicateView.setMenuListener(this);
        // The tab row needs this id because the BELOW rules for the other children refer to it.
        menuIndicateView.setId(R.id.menuIndicateView);
        addView(menuIndicateView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        //筛选器布局
        LayoutParams filterParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        filterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        filterParams.addRule(RelativeLayout.BELOW, menuIndicateView.getId());
        filterContainer=new FrameLayout(getContext());
        filterContainer.setId(R.id.patientFilteView);
        addView(filterContainer,filterParams);
        //文字提示
        LayoutParams contentTextParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        contentTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentTextParams.addRule(RelativeLayout.BELOW, menuIndicateView.getId());
        // Density is kept as a float, so the pixel sizes match the dp values on fractional densities.
        contentTextParams.height=(int)(25*density);
        // The (int) cast truncates. At density 2.625, 25dp becomes 65px and 10dp becomes 26px.
        contentTextParams.topMargin=(int)(10*density);
        indicatorText=new TextView(getContext());
        indicatorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        indicatorText.setTextColor(Color.WHITE);
        indicatorText.setGravity(Gravity.CENTER);
        indicatorText.setBackgroundResource(R.drawable.bg_blue_left_radius);
        indicatorText.setVisibility(View.VISIBLE);
        addView(indicatorText,contentTextParams);
        //筛选器背景
        contentContainer=new FrameLayout(getContext());
        // Padding is 20 raw pixels, while the other sizes are converted from dp.
        contentContainer.setPadding(0,0,0,20);
        // Alpha 0x7F is about half opacity, so the content under the open filter shows through
        // dimmed.
        contentContainer.setBackgroundColor(0x7F000000);
        contentContainer.setVisibility(View.GONE);
        initAnimations();
        //背景布局
        LayoutParams contentParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.BELOW,R.id.menuIndicateView);
        addView(contentContainer,contentParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     *
     * @param id 当前被选中的tab
     * @param lastTrabPos 上一次的选中tab
     * @param isLast 是否关闭筛选器
     */
    @Override
    public void onTabSelected(int id, int lastTrabPos, boolean isLast) {
        //关闭筛选器
        if(isLast){
            //筛选器收缩效果
            contentContainer.startAnimation(fadeOutAnimation);
            // Tab ids double as child indexes in contentContainer. The id must be below the number
            // of panels added by setMenuTabAdapter, or getChildAt returns null.
            contentContainer.getChildAt(id).startAnimation(hideAnimation);
            // When the container is visible, the previous tab is reset and the fade-out is started
            // again, which replaces the one started just above.
            if(contentContainer.isShown()){
                //重置上一次选中的状态
                menuIndicateView.resetPrevious();
                contentContainer.startAnimation(fadeOutAnimation);
            }
            menuIndicateView.refreshTitles();
            //重置筛选器选中的状态
            try {
                // Assumes the fourth panel is a ComBoListView. If it is another type or missing,
                // the ClassCastException or NullPointerException is caught and printed, and no
                // selection is restored.
                ComBoListView comBoListView = (ComBoListView) getFrameLayoutContent().getChildAt(3);
                comBoListView.refresh();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            // Switching tabs hides the old panel and shows the new one. lastTrabPos must also be a
            // valid child index here, because this branch has no try/catch.
            contentContainer.getChildAt(lastTrabPos).setVisibility(View.GONE);
            contentContainer.getChildAt(id).setVisibility(View.VISIBLE);
            // The open animation plays only when the container was hidden. Moving between tabs
            // while it is open just swaps panels with no animation.
            if(!contentContainer.isShown()){
                contentContainer.setVisibility(View.VISIBLE);
                //打开筛选器动画
                contentContainer.startAnimation(fadeInAnimation);
                contentContainer.getChildAt(id).startAnimation(showAnimation);
            }
        }
    }

    /**
     * Closes the filter the same way the closing tab does, but does not slide a panel, and
     * afterwards notifies the FilterListener.
     */
    public void dismissFilter(){
        //关闭筛选器列表动画
        if(contentContainer.isShown()){
            //重置上一次选中的状态
            menuIndicateView.resetPrevious();
            contentContainer.startAnimation(fadeOutAnimation);
        }
                // Titles are refreshed even when the container was already hidden.
                menuIndicateView.refreshTitles();
        //重置筛选器选中的状态
        try {
            ComBoListView comBoListView = (ComBoListView) getFrameLayoutContent().getChildAt(3);
            comBoListView.refresh();
            // The dismiss callback sits inside the try, so it is skipped if restoring the
            // ComBoListView throws.
            if (filterListener!=null){
                filterListener.onDismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void refreshTagState(){
        // Only doctorId, selectedPos and the two join dates are checked. For example, doctorId -1,
        // selectedPos 2 and no join dates still marks the sort tab as selected.
        if (-1== FilterState.getInstance().doctorId && FilterState.getInstance().selectedPos==0
                && FilterState.getInstance().joinStartDate==null && FilterState.getInstance().joinEndDate==null){
            //无选中条件
            setMenuIndicateTagSelect(false);
        }else{
            setMenuIndicateTagSelect(true);
        }
    }

    /**
     * 获得筛选内容界面
     */
    public FrameLayout getFrameLayoutContent() {
        return contentContainer;
    }

    /**
     * 筛选器列表收起后监听
     */
    public interface FilterListener{
        void onDismiss();
    }
    public void setFilterListening(FilterListener listening){
        this.filterListener=listening;
    }


    /**
     * 设置排序tab是否显示为已选中
     * @param ignore 是否有选中的筛选条件
     */
    public void setMenuIndicateTagSelect(boolean ignore){
        if(menuIndicateView!=null){
            menuIndicateView.setSortTabHasSelected(ignore);
        }
    }
    /**
     * 设置下拉菜单中的tab
     */
    public void setMenuTabAdapter(FilterDataSource adapter){
        // Each tab title and its panel share index i, which is the pairing onTabSelected relies
        // on. Panels are appended to any already present.
        List<String> data=adapter.getItems();
        menuIndicateView.setIndicate(data);
        for (int i = 0; i < data.size(); i++) {
            View view = adapter.getItemView(i);
            // Every panel starts hidden. onTabSelected shows exactly one at a time.
            view.setVisibility(GONE);
            contentContainer.addView(view);
        }
    }

    public void setTextContent(String text){
        indicatorText.setText(text);
    }
}
