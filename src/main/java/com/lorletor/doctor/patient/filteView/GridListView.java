/*
 * A horizontal row of single-select tag chips, one per string passed to setIndicate. Each chip is
 * a TextView whose view id is its index. A tap toggles selection: a new chip is selected and the
 * previous one cleared, and tapping the selected chip again deselects it. Taps write
 * FilterState.tagId, and clearing a previous chip resets the status, level and group ids.
 * getLastSwithPos commits the current choice to FilterState.doctorId and maps it to those ids
 * depending on FilterState.showAll.
 */
package com.lorletor.doctor.patient.filteView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;

import java.util.List;

public class GridListView extends LinearLayout{
    /**
     * selectedIndex is the choice getLastSwithPos will commit. lastSelectedIndex is the chip
     * currently styled as selected, which the next tap must clear. Both are -1 when no chip is
     * selected.
     */
    private int selectedIndex=-1,lastSelectedIndex=-1;
    /**
     * Holds the number of chips. Chips stretch by weight only when there is more than one.
     */
    private int columnCount;

    public GridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }



    public GridListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * The id is set to the index so that getChildAt(id) in onTagClicked finds this view. That
     * holds because setIndicate removes all children before adding chips in order.
     */
    private View createTagView(String title,int index){
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(0,Math.round(5*density),0,Math.round(5*density));
        textView.setBackgroundResource(R.drawable.tag_bg_select);
        textView.setTextColor(0xFF333333);
        textView.setMaxEms(5);
        textView.setClickable(false);
        textView.setSelected(false);
        textView.setSingleLine();
        textView.setId(index);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);

        // Chips are 110x33dp with 10dp side margins and 15dp vertical margins. At density 2 that
        // is 220x66px with 20px and 30px margins.
        LayoutParams labelParams = new LayoutParams(Math.round(110*density),Math.round(33*density));
        if(columnCount>1){
            labelParams.weight=1.0f;
        }
        labelParams.setMargins(Math.round(10*density),Math.round(15*density),Math.round(10*density),Math.round(15*density));
        textView.setLayoutParams(labelParams);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClicked(v.getId());
            }
        });
        return textView;
    }
    private void initView(){
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(0xFFFFFFFF);
        setWillNotDraw(false);
    }
    private void onTagClicked(int id){
        // The previous selection is saved before lastSelectedIndex is overwritten, so the old chip
        // can still be cleared after the new one is styled.
        int last =lastSelectedIndex;
        if(id<0){
            //没有标签选中的样式
            clearTagState(lastSelectedIndex);
        }else {
            // This value is overwritten just below when the tapped chip was already selected.
            FilterState.getInstance().tagId = id;
            TextView textView = (TextView) getChildAt(id);
            if(lastSelectedIndex==id){
                //去除选中标签选中的样式
                boolean selected = textView.isSelected();
                textView.setTextColor(selected?0xFF333333:0xFFFFFFFF);
                textView.setSelected(!selected);
                // Tapping the selected chip again: if chip 2 is selected, tagId becomes -1 and
                // both indexes become -1. selectedIndex is -1 in this branch either way.
                FilterState.getInstance().tagId=selected?-1:id;
                selectedIndex=-1;
                lastSelectedIndex=-1;
            }else {
                //选中标签选中的样式
                textView.setTextColor(0xFFFFFFFF);
                textView.setSelected(true);
                selectedIndex=id;
                // Tapping chip 0 while chip 2 is selected styles chip 0, then clears chip 2 and
                // resets the status, level and group ids.
                clearTagState(last);
                lastSelectedIndex=id;//记录选中的id
            }
        }

    }
    /**
     * 没有标签选中的样式
     */
    private void clearTagState(int last) {
        // Does nothing when no chip was selected (last is -1). Otherwise it also wipes the status,
        // level and group ids.
        if(last>=0){
            TextView lastTag = (TextView) getChildAt(last);
            lastTag.setTextColor(0xFF333333);
            lastTag.setSelected(false);

            FilterState.getInstance().statusId=-1;
            FilterState.getInstance().levelId=-1;
            FilterState.getInstance().groupId=-1;
        }
    }

    public void getLastSwithPos(){
        // Commits the current chip. With showAll set, chip 1 gives statusId 1, groupId -1 and
        // levelId 1, while -1 resets all three to -1.
        FilterState.getInstance().doctorId=selectedIndex;
        //获取用户标签的选中状态，控制订单V等级的选中状态
        if (FilterState.getInstance().showAll){ //服务模块用户，默认选所有人
            switch (selectedIndex){
            case -1:
                FilterState.getInstance().statusId=-1;//订单状态
                FilterState.getInstance().groupId=-1;//等级
                FilterState.getInstance().levelId=-1;//付费等级
                break;
            case 0:
                FilterState.getInstance().statusId=2;
                FilterState.getInstance().groupId=-1;
                FilterState.getInstance().levelId=0;//普通
                break;
            case 1:
                FilterState.getInstance().statusId=1;
                FilterState.getInstance().groupId=-1;
                FilterState.getInstance().levelId=1;//中级
                break;
            case 2:
                FilterState.getInstance().groupId=1;//服务用户
                FilterState.getInstance().statusId=-1;
                FilterState.getInstance().levelId=2;
                break;
            // Chips 3 and 4 set only levelId, so statusId and groupId keep their earlier values.
            case 3:
                FilterState.getInstance().levelId=3;//高级
                break;
            case 4:
                FilterState.getInstance().levelId=4;//VIP
                break;
            }
        }else {  //医管模块用户
            // Without showAll, chip 0 gives groupId 1 and any other value, including -1, gives -1.
            // levelId is not changed.
            if (selectedIndex==0){  //服务用户
                FilterState.getInstance().groupId=1;
            }else {                //患者用户
                FilterState.getInstance().groupId=-1;
            }
            FilterState.getInstance().statusId=-1;
        }
    }


    public void setIndicate(List<String> data){
        // A null or empty list is ignored, which keeps the current chips and selection.
        if(data!=null && data.size()>0){
            removeAllViews();
            selectedIndex=-1;
            lastSelectedIndex=-1;
            // columnCount must be set before the chips are built, because createTagView reads it
            // to decide the weight.
            columnCount = data.size();
            int i=0;
            for(String item:data){
                View view=createTagView(item,i);
                addView(view);
                i++;
            }
            postInvalidate();
        }
    }
}
