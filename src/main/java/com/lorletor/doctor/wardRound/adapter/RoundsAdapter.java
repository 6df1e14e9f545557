/*
 * Shows a patient's ward rounds grouped by month in an ExpandableListView. Each RoundsMonthBean is
 * a group, and its list holds the RoundsBean children. Expansion follows the month's isShow flag:
 * clicking a header flips the flag, and every getGroupView call expands or collapses the list to
 * match. The flag, not the list, is the state that survives redraws. A subclass supplies
 * loadGroupData for opening a month whose list is still empty.
 */
package com.lorletor.doctor.wardRound.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.wardRound.bean.RoundsBean;
import com.lorletor.doctor.wardRound.bean.RoundsMonthBean;

import java.util.List;

public abstract class RoundsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private String patientId;
    private ExpandableListView listView;
    private List<RoundsMonthBean> months;

    public RoundsAdapter(Context context, List<RoundsMonthBean> months, ExpandableListView listView, String patientId) {
        this.context = context;
        this.months = months;
        this.listView = listView;
        this.patientId = patientId;
    }

    /**
     * Called from the header click when a month is being opened with no children; the month's
     * isShow is already true at that point.
     */
    public abstract void loadGroupData(int groupPosition);

    /**
     * Replaces the month list reference and redraws, which also reapplies each month's isShow
     * state in getGroupView.
     */
    public void setData(List<RoundsMonthBean> months) {
        this.months = months;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return months.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The holder is only a local bundle of views. It is not stored as a tag, and a new row is
        // inflated on every call, with convertView ignored.
        RoundsChildViewHolder holder = new RoundsChildViewHolder();

        final RoundsMonthBean month = months.get(groupPosition);
        final RoundsBean roundsBean = month.list.get(childPosition);

        View child;

        // The very last child of the last month gets its own layout. For example, with 3 months
        // and 2 rounds in the last one, only group 2, child 1 uses item_rounds_child_last.
        if ((groupPosition + 1) == months.size() && (month.list.size() == (childPosition + 1))) {
            child = View.inflate(context, R.layout.item_rounds_child_last, null);
        } else {
            child = View.inflate(context, R.layout.item_rounds_child, null);
        }

        holder.statusIcon = (ImageView) child.findViewById(R.id.itemRounds_iv_status);
        holder.dialogBox = (LinearLayout) child.findViewById(R.id.itemRounds_ll_dialog_box);
        holder.roundsName = (TextView) child.findViewById(R.id.itemRounds_tv_rounds_name);
        holder.result = (TextView) child.findViewById(R.id.itemRounds_tv_rounds_result);
        holder.date = (TextView) child.findViewById(R.id.itemRounds_tv_date);
        holder.department = (TextView) child.findViewById(R.id.itemRounds_tv_dep);
        holder.doctor = (TextView) child.findViewById(R.id.itemRounds_tv_doctor);
        holder.orgName = (TextView) child.findViewById(R.id.itemRounds_tv_org_name);


        // bind data
        holder.roundsName.setText("查房内容： " + roundsBean.itemName);
        holder.date.setText(DateUtils2.toMonthDay(roundsBean.time));
        holder.department.setText("科室： " + roundsBean.depName);
        holder.doctor.setText("查房医生： " + roundsBean.staffName);
        // The status icon and doctor line are always hidden, so the doctor text set above is not
        // displayed.
        holder.statusIcon.setVisibility(View.GONE);
        holder.doctor.setVisibility(View.GONE);
        holder.orgName.setText(roundsBean.orgName);

        holder.dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the round's detail with this round's item id and status, the adapter's
                // patientId and an empty final argument.
                Navigator.routeRoomCheckView(context, roundsBean.itemId, roundsBean.status, patientId, "");
            }
        });

        return child;
    }

    public class RoundsChildViewHolder {
        public ImageView statusIcon;
        public LinearLayout dialogBox;
        public TextView roundsName;
        public TextView result;
        public TextView date;
        public TextView department;
        public TextView doctor;
        public TextView orgName;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return months.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return months.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return months.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View group = View.inflate(context, R.layout.history_list_item_first, null);
        LinearLayout llYear = (LinearLayout) group.findViewById(R.id.ll_year);
        ImageView ivIcon = (ImageView) group.findViewById(R.id.iv_year);
        // Expanding or collapsing here keeps the list in step with isShow on every redraw, and the
        // arrow icon shows the same state.
        if (months.get(groupPosition).isShow) {
            ivIcon.setBackgroundResource(R.drawable.icon_up_tree);
            listView.expandGroup(groupPosition);
        } else {
            ivIcon.setBackgroundResource(R.drawable.icon_down_tree);
            listView.collapseGroup(groupPosition);
        }
        TextView tvYear = (TextView) group.findViewById(R.id.tv_year);
        // Appending an empty string turns month into text whatever its type.
        tvYear.setText(months.get(groupPosition).month + "");
        llYear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing only clears the flag and redraws; opening a month that already has
                // rounds does the same with the flag set.
                if (months.get(groupPosition).isShow) {
                    months.get(groupPosition).isShow = false;
                    notifyDataSetChanged();
                } else {

                    if (months.get(groupPosition).list.size() > 0) {
                        months.get(groupPosition).isShow = true;
                        notifyDataSetChanged();
                    } else {
                        // With no rounds yet, the flag is set but no redraw is requested here, so
                        // the group opens on the next notifyDataSetChanged or setData call.
                        months.get(groupPosition).isShow = true;

                        loadGroupData(groupPosition);
                    }

                }


            }
        });
        return group;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children are not selectable; taps are handled by the dialog box listener in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
