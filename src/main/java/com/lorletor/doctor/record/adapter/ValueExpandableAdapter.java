/*
 * Backs an expandable list of vital-sign measurements grouped by month, with ValueMonthBean groups
 * holding ValueBean children and a fresh view inflated for every row. Each child's kpiCode decides
 * how the row is labelled, which extra blocks (BMI, lipid panel, result line) appear and which
 * result screen a tap opens. Group expansion follows each bean's isShow flag as in the assessment
 * adapter, and two abstract hooks let the subclass load a month's first items or append more. A
 * month's isShowMore flag adds a load-more row under its last child.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.BreathResultActivity;
import com.lorletor.doctor.record.EcgResultActivity;
import com.lorletor.doctor.record.FlszResultActivity;
import com.lorletor.doctor.record.TemperatureResultActivity;
import com.lorletor.doctor.record.WeightResultActivity;
import com.lorletor.doctor.record.XTResultActivity;
import com.lorletor.doctor.record.XYResultActivity;
import com.lorletor.doctor.record.XYangResultActivity;
import com.lorletor.doctor.record.XZResultActivity;
import com.lorletor.doctor.record.bean.ValueBean;
import com.lorletor.doctor.record.bean.ValueMonthBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *
 * 自定义体征模块的ExpandableListView的Adapter
 *
 */
public abstract class ValueExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held so getGroupView can expand or collapse each group to match its isShow flag.
     */
    private ExpandableListView listView;
    private List<ValueMonthBean> monthList;
    private String patientId;

    public ValueExpandableAdapter(Context context , List<ValueMonthBean> monthList, ExpandableListView listView, String patientId) {
        this.context = context;
        this.monthList = monthList;
        this.listView = listView;
        this.patientId=patientId;
    }

    /**
     * Called when a collapsed month with an empty list is opened, after isShow is set true; no
     * refresh is triggered on that path here.
     */
    public abstract void loadMonthData(int groupPosition);
    /**
     * Called from the load-more row of a month whose isShowMore is true, with that month's group
     * position.
     */
    public abstract void loadMoreValues(int groupPosition);

    /**
     * Replaces the list by reference and refreshes at once.
     */
    public void setMonthList(List<ValueMonthBean> monthList) {
        this.monthList = monthList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return monthList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A month with an empty list reports no children; the list itself must be non-null.
        return monthList.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return monthList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return monthList.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so they are not stable and hasStableIds
        // returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ValueMonthBean valueMonthBean=monthList.get(groupPosition);
        final ValueBean valueBean=valueMonthBean.list.get(childPosition);
        View childView;
        // The last child of the last group uses value_child_last_list_item; e.g. with 2 months and
        // 5 values in the second, only group 1 child 4 does.
        if(groupPosition + 1 == monthList.size() && valueMonthBean.list.size()==childPosition+1){
            childView=View.inflate(context, R.layout.value_child_last_list_item, null);
        }else {
            childView=View.inflate(context, R.layout.value_child_list_item, null);
        }
        TextView dateTxt=(TextView)childView.findViewById(R.id.tv_date);
        TextView timeTxt=(TextView)childView.findViewById(R.id.tv_time);
        // testTime must match yyyy-MM-dd HH:mm:ss; it is reformatted into a month-day part and an
        // HH:mm part joined by one space, so splitting on that space gives the date at index 0 and
        // the time at index 1.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date=format.parse(valueBean.testTime);
            String dateTime=new SimpleDateFormat("MM月dd日 HH:mm").format(date);
            if(dateTime!=null&&dateTime.contains(" ")) {
                String split[]=dateTime.split(" ");
                dateTxt.setText(split[0]);
                // NL rows show the date only; their time text keeps the layout default.
                if(!valueBean.kpiCode.equals("NL")){
                timeTxt.setText(split[1]);}
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TextView typeTxt=(TextView)childView.findViewById(R.id.tv_type);
        typeTxt.setText(valueBean.testName);
        // XL labels name the measuring device by testType ("XY" a blood pressure monitor, "XD" an
        // ECG device, otherwise none); NL labels append testTimeName in parentheses; other codes
        // show testName alone.
        if (valueBean.kpiCode.equals("XL")){
            if (valueBean.testType.equals("XY")){
                typeTxt.setText(valueBean.testName+"（血压计）");
            } else if(valueBean.testType.equals("XD")){
                typeTxt.setText(valueBean.testName+"（心电仪）");
            }else {
                typeTxt.setText(valueBean.testName);
            }
        } else if(valueBean.kpiCode.equals("NL")){
            typeTxt.setText(valueBean.testName+"("+valueBean.testTimeName+")");
        }
        TextView valueTxt=(TextView)childView.findViewById(R.id.tv_value);
        valueTxt.setText(valueBean.resultValue);
        // The value turns red only when alertGrade is "3" and the code is not NL; a null grade,
        // any other grade and every NL row use gray_3.
        if(valueBean.alertGrade!=null&&valueBean.alertGrade.equals("3")){
            if(!valueBean.kpiCode.equals("NL")){
                valueTxt.setTextColor(context.getResources().getColor(R.color.red));
            }else{
                valueTxt.setTextColor(context.getResources().getColor(R.color.gray_3));
            }
        }else{
            valueTxt.setTextColor(context.getResources().getColor(R.color.gray_3));
        }
        TextView valueUnitTxt=(TextView)childView.findViewById(R.id.tv_value_unit);
        valueUnitTxt.setText(valueBean.testItemUnit);
        TextView resultTxt=(TextView)childView.findViewById(R.id.tv_result);
        if (valueBean.kpiCode.equals("FLSZ")){
            //肺功能存在测试时间段字段为无的情况（没有测试时间名称字段），此时不显示结果按钮，什么都不显示
            if (!"无".equals(valueBean.testTimeName)){
                resultTxt.setVisibility(View.VISIBLE);
                resultTxt.setText(valueBean.testTimeName);
            }else{
                resultTxt.setVisibility(View.GONE);
            }
        }else{
            // Other codes show the result line only for a non-empty testResult, which must be
            // non-null for this equals call; when it is empty the layout's own text stays.
            if(!valueBean.testResult.equals("")){
                resultTxt.setText("测试结果："+valueBean.testResult);
            }
        }
        RelativeLayout bmiLayout=(RelativeLayout)childView.findViewById(R.id.rl_bmi);
        // Weight rows show the BMI block, colored by the same alertGrade rule as the value, and
        // hide the time text so only the date shows.
        if(valueBean.kpiCode.equals("TZ")){
            TextView bmiTxt=(TextView)childView.findViewById(R.id.tv_bmi_value);
            if(valueBean.alertGrade!=null&&valueBean.alertGrade.equals("3")){
                bmiTxt.setTextColor(context.getResources().getColor(R.color.red));
            }else{
                bmiTxt.setTextColor(context.getResources().getColor(R.color.gray_3));
            }
            bmiTxt.setText(valueBean.userBmi);
            bmiLayout.setVisibility(View.VISIBLE);
            timeTxt.setVisibility(View.GONE);
        }else{
            bmiLayout.setVisibility(View.GONE);
        }

        LinearLayout xzLayout=(LinearLayout)childView.findViewById(R.id.ll_xz);
        // Lipid rows show the panel, with each field as its symbol string followed by its value,
        // and hide the result line, overriding any result text set above.
        if(valueBean.kpiCode.equals("XZ")){
            xzLayout.setVisibility(View.VISIBLE);
            resultTxt.setVisibility(View.GONE);
            TextView tCTxt=(TextView)childView.findViewById(R.id.tv_tc);
            tCTxt.setText(valueBean.tcSymbol+valueBean.tc);
            ImageView tCImg=(ImageView)childView.findViewById(R.id.iv_tc);
            TextView tGTxt=(TextView)childView.findViewById(R.id.tv_tg);
            tGTxt.setText(valueBean.tgSymbol+valueBean.tg);
            ImageView tGImg=(ImageView)childView.findViewById(R.id.iv_tg);
            TextView hdlCTxt=(TextView)childView.findViewById(R.id.tv_hdl_c);
            hdlCTxt.setText(valueBean.hdlCSymbol+valueBean.hdlC);
            ImageView hdCImg=(ImageView)childView.findViewById(R.id.iv_hdl_c);
            TextView ldlCTxt=(TextView)childView.findViewById(R.id.tv_ldl_c);
            ldlCTxt.setText(valueBean.ldlCSymbol+valueBean.ldlC);
            ImageView ldlCImg=(ImageView)childView.findViewById(R.id.iv_ldl_c);
            TextView tCDivHDlCTxt=(TextView)childView.findViewById(R.id.tv_tc_hdl);
            tCDivHDlCTxt.setText(valueBean.tcDivisionHdlC);
            ImageView tCDivHdlCImg=(ImageView)childView.findViewById(R.id.iv_tc_hdl);
        }else{
            xzLayout.setVisibility(View.GONE);
        }

        final LinearLayout moreLayout=(LinearLayout)childView.findViewById(R.id.ll_more);
        // The load-more row appears only under a month's last child when isShowMore is true; e.g.
        // with 10 loaded values it sits on child 9, and a tap asks the subclass for more values
        // for that group.
        if(valueMonthBean.isShowMore&&valueMonthBean.list.size()==childPosition+1){
            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreValues(groupPosition);
                }
            });
        }else{
            moreLayout.setVisibility(View.GONE);
        }

    LinearLayout dialogBox=(LinearLayout) childView.findViewById(R.id.ll_dialog_box);
    // Taps dispatch on kpiCode: each listed code opens its result activity with the testId; XL
    // picks the activity by testType and otherwise uses Navigator.startXLResult; FLSZ passes the
    // id under testDataId instead; an unlisted code does nothing.
    dialogBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(valueBean.kpiCode.equals("XY")){
                Intent xyIntent=new Intent(context,XYResultActivity.class);
                xyIntent.putExtra("testId",valueBean.testId);
                context.startActivity(xyIntent);
            }else if(valueBean.kpiCode.equals("XL")){
                // testType is compared from the literal side here, so a null testType falls
                // through to the Navigator branch.
                if ("XY".equals(valueBean.testType)){
                    Intent xyIntent=new Intent(context,XYResultActivity.class);
                    xyIntent.putExtra("testId",valueBean.testId);
                    context.startActivity(xyIntent);
                }else if ("XD".equals(valueBean.testType)){
                    Intent xyIntent=new Intent(context, EcgResultActivity.class);
                    xyIntent.putExtra("testId",valueBean.testId);
                    context.startActivity(xyIntent);
                }else {
                    Navigator.startXLResult(context,valueBean.testId);
                }
            }else if(valueBean.kpiCode.equals("XT")){
                Intent xtIntent=new Intent(context,XTResultActivity.class);
                xtIntent.putExtra("testId",valueBean.testId);
                context.startActivity(xtIntent);
            }else if(valueBean.kpiCode.equals("XZ")){
                Intent xzIntent=new Intent(context,XZResultActivity.class);
                xzIntent.putExtra("testId",valueBean.testId);
                context.startActivity(xzIntent);
            }else if(valueBean.kpiCode.equals("TZ")){
                Intent xzIntent=new Intent(context,WeightResultActivity.class);
                xzIntent.putExtra("testId",valueBean.testId);
                context.startActivity(xzIntent);
            }else if(valueBean.kpiCode.equals("NL")){
                // NL opens no result page
            }else if(valueBean.kpiCode.equals("OXY")){
                Intent xzIntent=new Intent(context,XYangResultActivity.class);
                xzIntent.putExtra("testId",valueBean.testId);
                context.startActivity(xzIntent);
            }else if(valueBean.kpiCode.equals("HX")){
                Intent xzIntent=new Intent(context,BreathResultActivity.class);
                xzIntent.putExtra("testId",valueBean.testId);
                context.startActivity(xzIntent);
            }else if(valueBean.kpiCode.equals("TEM")){
                Intent xzIntent=new Intent(context,TemperatureResultActivity.class);
                xzIntent.putExtra("testId",valueBean.testId);
                context.startActivity(xzIntent);
            }else if(valueBean.kpiCode.equals("FLSZ")){
                Intent xzIntent=new Intent(context,FlszResultActivity.class);
                xzIntent.putExtra("testDataId",valueBean.testId);
                context.startActivity(xzIntent);
            }
        }
    });


        return childView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = View.inflate(context, R.layout.history_list_item_first, null);
        final LinearLayout yearLayout = (LinearLayout)groupView.findViewById(R.id.ll_year);
        final ImageView yearIcon = (ImageView) groupView.findViewById(R.id.iv_year);
        // Same state sync as the assessment adapter, except the arrow is set as the image rather
        // than the background.
        if (monthList.get(groupPosition).isShow) {
            yearIcon.setImageResource(R.drawable.icon_up_tree);
            listView.expandGroup(groupPosition);
        } else {
            yearIcon.setImageResource(R.drawable.icon_down_tree);
            listView.collapseGroup(groupPosition);
        }
        TextView yearTxt = (TextView) groupView.findViewById(R.id.tv_year);
        yearTxt.setText(""+monthList.get(groupPosition).month);
        // Same toggle as the assessment adapter: collapsing clears isShow, a loaded month opens on
        // refresh, and an empty month is marked shown and handed to loadMonthData.
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(monthList.get(groupPosition).isShow){
                    monthList.get(groupPosition).isShow = false;
                    notifyDataSetChanged();
                }
                else{
                    if(monthList.get(groupPosition).list.size()>0){
                        monthList.get(groupPosition).isShow = true;
                        notifyDataSetChanged();
                    }else {
                        monthList.get(groupPosition).isShow = true;
                        loadMonthData(groupPosition);
                    }
                }
            }
        });

        return groupView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Taps are handled by the dialog box and load-more listeners, not by child selection.
        return false;
    }
}
