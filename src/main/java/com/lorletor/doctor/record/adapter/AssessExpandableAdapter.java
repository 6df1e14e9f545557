/*
 * Backs an expandable list of assessment records grouped by month, where each AssessMonthBean
 * group holds AssessBean children and every group and child view is inflated fresh on each call. A
 * group's open state lives in the bean's isShow flag, and getGroupView pushes that flag into the
 * ExpandableListView by expanding or collapsing the group while binding. Tapping a header flips
 * isShow and refreshes, or hands an empty month to the subclass's loadMonthData. Tapping a child's
 * box checks the user's view permission, then opens either a detail web page or the health record
 * screen.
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
import android.widget.TextView;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.record.CreateHealtyRecordActivity;
import com.lorletor.doctor.record.bean.AssessBean;
import com.lorletor.doctor.record.bean.AssessMonthBean;

import java.util.List;

/**
 *
 * 自定义评估模块的ExpandableListView的Adapter
 *
 */
public abstract class AssessExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, read resources and start activities from the click handlers.
     */
    private Context context;
    /**
     * Held so getGroupView can expand or collapse each group to match its bean's isShow flag.
     */
    private
    ExpandableListView listView;
    private List<AssessMonthBean> monthList;
    /**
     * Passed on to the health record screen opened from type "3" children.
     */
    private String patientId;

    public AssessExpandableAdapter(Context context ,List<AssessMonthBean> monthList,ExpandableListView listView,String patientId){
        this.context = context;
        this.monthList=monthList;
        this.listView=listView;
        this.patientId=patientId;
    }

    /**
     * Called when a collapsed month with no loaded children is opened; isShow is already true by
     * then, and this class does not refresh on that path, so filling the month's list and
     * refreshing is left to the implementation.
     */
    public abstract void loadMonthData(int groupPosition);

    /**
     * Swaps the backing list by reference, so later changes made to the passed list show on the
     * next refresh.
     */
    public void setMonthList(List<AssessMonthBean> monthList) {
        this.monthList = monthList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return monthList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The month's list must be non-null; an empty list gives a group with no children.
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
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when months are added or removed, so ids are
        // reported as not stable.
        return false;
    }

    /**
     * Groups one row's views for binding; a new holder is made on each getChildView call and is
     * not stored on the view.
     */
    public class ChildHolder{
        public TextView assessNameView;
        public TextView resultView;
        public TextView doctorView;
        public TextView depView;
        public TextView dateView;
        public TextView orgNameView;
        public ImageView statusIcon;
        public LinearLayout dialogBox;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = new ChildHolder();
        final AssessMonthBean bean = monthList.get(groupPosition);
        final AssessBean assess = bean.list.get(childPosition);
        View childLayout;
        // The final child of the final group gets its own layout; e.g. with 3 months and 4 items
        // in the last one, only group 2 child 3 uses item_assess_child_last.
        if (groupPosition + 1 == monthList.size() && bean.list.size()==childPosition+1) {
            childLayout = View.inflate(context, R.layout.item_assess_child_last, null);
        } else{
            childLayout = View.inflate(context, R.layout.item_assess_child, null);
        }
        holder.statusIcon = (ImageView) childLayout.findViewById(R.id.itemAssess_iv_status);
        holder.dialogBox = (LinearLayout) childLayout.findViewById(R.id.itemAssess_ll_dialog_box);
        holder.assessNameView = (TextView) childLayout.findViewById(R.id.itemAssess_tv_assess_name);
        holder.resultView = (TextView) childLayout.findViewById(R.id.itemAssess_tv_assess_result);
        holder.dateView = (TextView) childLayout.findViewById(R.id.itemAssess_tv_date);
        holder.depView = (TextView) childLayout.findViewById(R.id.itemAssess_tv_dep);
        holder.doctorView = (TextView) childLayout.findViewById(R.id.itemAssess_tv_doctor);
        holder.orgNameView=(TextView) childLayout.findViewById(R.id.itemAssess_tv_org_name);
        holder.assessNameView.setText("评估项目： "+assess.itemName);
        holder.dateView.setText(DateUtils2.toMonthDay(assess.time));
        holder.orgNameView.setText(assess.orgName);
        // itemType picks the status icon; any value other than "1", "2" or "3" keeps the layout's
        // default image, and a null itemType would throw NullPointerException from the String
        // switch.
        switch (assess.itemType){
            case "1": holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.biaoqian_08));
                break;
            case "2": holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.biaoqian_07));
                break;
            case "3": holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.biaoqian_09));
                break;
            default: break;
        }

        // The handler reads the captured assess, so it always acts on the item bound to this row.
        holder.dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (assess.itemType){
                    case "1":
                        // Opening requires the permission lookup for code "JDPG" with this item's
                        // status and "VIEW" to return true; otherwise a no-permission toast is
                        // shown and nothing opens.
                        if(UserSession.getUserInfo().userPermission
                                .getValueByName("JDPG",assess.status,"VIEW")){
                            String url = ApiConfig.BASE_URL+"newc/pingg/danxpg_detail.htm?vType=YS&recordId="+assess.itemId+"&type=3";
                            Navigator.startWebViewWithTitle(context,url,assess.itemName);
                        }else{
                            ToastUtil.show(context.getResources().getString(R.string.no_user_permission));
                        }
                        break;
                    case "2":
                        if(UserSession.getUserInfo().userPermission
                                .getValueByName("DCPG",assess.status,"VIEW")){
                            // Same detail page as type "1" except that the type parameter is 1
                            // instead of 3 and the permission code is "DCPG".
                            String url =  ApiConfig.BASE_URL+"newc/pingg/danxpg_detail.htm?vType=YS&recordId="+assess.itemId+"&type=1";
                            Navigator.startWebViewWithTitle(context,url,assess.itemName);
                        }else{
                            ToastUtil.show(context.getResources().getString(R.string.no_user_permission));
                        }
                        break;
                    case "3":
                        // Unlike types 1 and 2, the check passes the fixed status "5" rather than
                        // the item's status; on success the record screen receives the item id as
                        // assessmentReportId along with this adapter's patientId.
                        if(UserSession.getUserInfo().userPermission
                                .getValueByName("JD","5","VIEW")){
                            Intent intent=new Intent(context, CreateHealtyRecordActivity.class);
                            intent.putExtra("assessmentReportId",assess.itemId);
                            intent.putExtra("patientId",patientId);
                            context.startActivity(intent);
                        }else{
                            ToastUtil.show(context.getResources().getString(R.string.no_user_permission));
                        }
                        break;
                    default: break;
                }
            }
        });
        return childLayout;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView = View.inflate(context, R.layout.history_list_item_first, null);
        final LinearLayout yearLayout = (LinearLayout)groupView.findViewById(R.id.ll_year);
        final ImageView yearIcon = (ImageView) groupView.findViewById(R.id.iv_year);
        // Expanding or collapsing here on every bind keeps the widget's open groups matching the
        // beans after each refresh.
        if (monthList.get(groupPosition).isShow) {
            yearIcon.setBackgroundResource(R.drawable.icon_up_tree);
            listView.expandGroup(groupPosition);
        } else {
            yearIcon.setBackgroundResource(R.drawable.icon_down_tree);
            listView.collapseGroup(groupPosition);
        }
        TextView yearTxt = (TextView) groupView.findViewById(R.id.tv_year);
        // Concatenating with an empty string turns month into text whatever its type.
        yearTxt.setText(""+monthList.get(groupPosition).month);
        // Collapsing only clears isShow and refreshes; opening a month that already has items
        // refreshes at once, while an empty month is marked shown and passed to loadMonthData, so
        // it expands only when a later refresh runs getGroupView again.
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(monthList.get(groupPosition).isShow) {
                    monthList.get(groupPosition).isShow = false;
                    notifyDataSetChanged();
                } else{
                    if(monthList.get(groupPosition).list.size()>0){
                        monthList.get(groupPosition).isShow = true;
                        notifyDataSetChanged();
                    }else{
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
        // Children are not selectable; taps are handled by the dialog box listener instead.
        return false;
    }
}
