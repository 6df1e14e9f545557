/*
 * A filter panel made of three titled sections inside a ScrollView: user tags (UserTypeView), time
 * range (TimeSelectView) and sort rules (VerticalListView). A reset/confirm bar sits under the
 * scroll area. Choices pass through the FilterState singleton. Reset clears its fields and the
 * child views. Confirm asks each child to store its choice and then calls the registered
 * FilterRefreshListener. refresh() puts the children back to the saved FilterState values, and
 * setData fills the tag and sort lists.
 */
package com.lorletor.doctor.patient.filteView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorletor.doctor.patient.filteView.callback.FilterRefreshListener;

import java.util.List;

public class ComBoListView extends LinearLayout{

    private VerticalListView listView;
    private UserTypeView userTypeView;
    private TimeSelectView timeSelectView;
    private FilterRefreshListener filterListener;
    public ComBoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ComBoListView(Context context) {
        super(context);
        initView();
    }



    public ComBoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds a 35dp white header row holding a 6dp-wide blue bar and a grey 14sp label. The 8dp
     * top and bottom padding leaves 19dp of height for the bar and the text.
     */
    private View createSectionTitle(String text) {
        // Pixels per dp, kept fractional, e.g. a density of 2.75 makes the 35dp title about
        // 96px.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        LinearLayout wrapRel=new LinearLayout(getContext());
        wrapRel.setBackgroundColor(0xFFFFFFFF);
        wrapRel.setOrientation(HORIZONTAL);

        // For example, at density 2.0 the row is 70px tall with 16px of padding top and bottom,
        // and the bar is 12px wide.
        LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(35*density));
        wrapRel.setLayoutParams(params);
        wrapRel.setPadding(0,Math.round(8*density),0,Math.round(8*density));

        ImageView view=new ImageView(getContext());
        view.setBackgroundColor(0xFF0099FF);
        LinearLayout.LayoutParams viewParams=new LayoutParams(Math.round(6*density), LayoutParams.MATCH_PARENT,1.0f);
        view.setLayoutParams(viewParams);

        TextView labelTV=new TextView(getContext());
        labelTV.setText(text);
        LayoutParams labelParams=new LayoutParams(LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
        labelTV.setLayoutParams(labelParams);
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelTV.setTextColor(0xFF666666);
        labelTV.setPadding(Math.round(10*density),0,0,0);
        wrapRel.addView(view);
        wrapRel.addView(labelTV);
        return wrapRel;
    }
    /**
     * Every constructor calls this, so the child views always exist before setData, refresh or the
     * button handlers run.
     */
    private void initView(){
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        listView=new VerticalListView(getContext());
        userTypeView=new UserTypeView(getContext(),null);
        timeSelectView=new TimeSelectView(getContext());
        ScrollView scrollView=new ScrollView(getContext());

        // Weight 1 lets the scroll area take the height left over after the button bar, which is
        // added after it.
        LayoutParams l=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f);
        scrollView.setLayoutParams(l);
        LinearLayout wrap=new LinearLayout(getContext());
        wrap.setOrientation(LinearLayout.VERTICAL);

        //添加数据至根布局
        wrap.addView(createSectionTitle("用户标签"));
        // Sections are added in a fixed order, each below its header: tags, time range, then sort
        // rules.
        wrap.addView(userTypeView);
        wrap.addView(createSectionTitle("时间区间"));
        wrap.addView(timeSelectView);
        wrap.addView(createSectionTitle("排序规则"));
        wrap.addView(listView);
        scrollView.addView(wrap);
        addView(scrollView);
        // The button bar is a sibling of the ScrollView, not inside it, so it stays fixed below
        // the scrolling sections.
        addView(createButtonBar());

    }

    /**
     * Builds a white row with two buttons of equal weight: reset (dark text on white) and confirm
     * (white text on blue).
     */
    private View createButtonBar(){
        LinearLayout wrapRel;
        Button cancelButton,okButton;
        wrapRel=new LinearLayout(getContext());
        wrapRel.setBackgroundColor(Color.WHITE);
        wrapRel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));


        //リセットボタン
        cancelButton=new Button(getContext());
        cancelButton.setText("重置");
        // Each button has weight 1 and MATCH_PARENT width, so the two split the row evenly.
        LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1.0f);
        cancelButton.setGravity(Gravity.CENTER);

        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelButton.setTextColor(0xFF333333);
        cancelButton.setBackgroundColor(Color.WHITE);
        //确定按钮
        okButton=new Button(getContext());
        okButton.setTextColor(Color.WHITE);
        okButton.setText("确定");
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        okButton.setBackgroundColor(0xFF0099FF);
        okButton.setGravity(Gravity.CENTER);
        LayoutParams okParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1.0f);
        wrapRel.addView(cancelButton,params);
        wrapRel.addView(okButton,okParams);
        // Reset sets the status, level and group ids to -1, sortKey to "defulat" and all four
        // dates to null. It then clears the three child views and sets filterEnabled. This handler
        // does not itself call filterListener, so the new state is applied only when confirm is
        // pressed.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterState.getInstance().statusId=-1;
                FilterState.getInstance().levelId=-1;
                FilterState.getInstance().groupId=-1;
                FilterState.getInstance().sortKey="defulat";
                FilterState.getInstance().joinStartDate=null;
                FilterState.getInstance().startDate=null;
                FilterState.getInstance().joinEndDate=null;
                FilterState.getInstance().endDate=null;
                listView.resetSelection();
                userTypeView.clearSelection();
                timeSelectView.clearTimes();
                FilterState.getInstance().filterEnabled = true;
            }
        });
        // With no listener registered, confirm does nothing, not even storing the children's
        // choices. Otherwise each child writes its current choice into FilterState
        // (getLastSwithPos) before refresh() is called, so the listener reads up-to-date values.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterListener!=null){
                    userTypeView.getLastSwithPos();
                    listView.getLastSwithPos();
                    timeSelectView.getLastSwithPos();
                    filterListener.refresh();
                }
            }
        });
        return wrapRel;

    }
    //设置选项被选中的样式
    public void refresh() {
        // Undoes choices the user made but did not confirm, using FilterState. For example, tagId
        // 3 with doctorId 1 makes the tag view select position 1 again. In the same way, a
        // sortIndex that differs from selectedPos sends the sort list back to selectedPos. Time
        // fields are always reloaded from the saved values.
        if(userTypeView!=null && FilterState.getInstance().tagId!=FilterState.getInstance().doctorId){
            userTypeView.setSelectedPosition(FilterState.getInstance().doctorId);
        }
        if(listView!=null && FilterState.getInstance().sortIndex!=FilterState.getInstance().selectedPos){
            listView.selectPosition(FilterState.getInstance().selectedPos);
        }
        if(timeSelectView!=null){
            timeSelectView.showSavedTimes();
        }
    }

    /**
     * values become the user-tag chips. selectTypeValues, with singleChoiceIndex as the
     * preselected entry, fill the sort list.
     */
    public void setData(List<String> values,List<String> selectTypeValues,int singleChoiceIndex){
        if(userTypeView!=null){
            userTypeView.setIndicate(values);
        }
        if(listView!=null){
            listView.setItemsWithType(selectTypeValues,singleChoiceIndex);
        }
    }
    /**
     * Only the confirm button uses this listener.
     */
    public void setContentOnClickListener(FilterRefreshListener onClickListener){
        this.filterListener=onClickListener;
    }
}
