/*
 * Lists departments as expandable groups, each with its round categories as children. A
 * department's isShow flag holds its open state: clicking the header flips it and redraws, and
 * getGroupView then expands or collapses the ExpandableListView to match. Tapping a category
 * starts WardRoundTemplateListActivity for a result, passing the category, department and patient
 * ids.
 */
package com.lorletor.doctor.wardRound.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.wardRound.activity.WardRoundCategoryActivity;
import com.lorletor.doctor.wardRound.activity.WardRoundTemplateListActivity;
import com.lorletor.doctor.wardRound.bean.WardRoundCategoryBean;
import com.lorletor.doctor.wardRound.bean.WardRoundDepBean;

import java.util.List;

public class WardRoundDepAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ExpandableListView listView;
    private List<WardRoundDepBean> depList;
    private String patientId;

    /**
     * The context is later cast to WardRoundCategoryActivity when a category is tapped, so it must
     * be that activity; any other context throws ClassCastException on the first tap.
     */
    public WardRoundDepAdapter(Context context, List<WardRoundDepBean> depList, ExpandableListView listView,String patientId) {
        this.context = context;
        this.depList = depList;
        this.listView = listView;
        this.patientId = patientId;
    }

    /**
     * Swaps the department list reference and redraws; each group's open state then comes from the
     * new beans' isShow flags.
     */
    public void setData(List<WardRoundDepBean> depList) {
        this.depList = depList;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return depList.get(groupPosition).details.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final WardRoundCategoryBean categoryBean = depList.get(groupPosition).details.get(childPosition);
        // A new row is inflated on every call; convertView is not reused.
        View child = View.inflate(context, R.layout.item_child_assess_dep, null);
        TextView tvCategory = (TextView) child.findViewById(R.id.itemChildAssessDep_tv_category);
        tvCategory.setText(categoryBean.categoryName);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The template screen is started with request code 1, and its result returns to
                // WardRoundCategoryActivity's onActivityResult.
                Intent intent = new Intent(context, WardRoundTemplateListActivity.class);
                intent.putExtra("roundsCategoryId",categoryBean.categoryId);
                intent.putExtra("patientId",patientId);
                // The department is looked up by position at tap time, so it reads whatever list
                // setData has installed by then.
                intent.putExtra("deptId",depList.get(groupPosition).deptId);
                ((WardRoundCategoryActivity)context).startActivityForResult(intent,1);
            }
        });
        return child;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each department's details list must be non-null, since its size is read without a check.
        return depList.get(groupPosition).details.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return depList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return depList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final WardRoundDepBean bean = depList.get(groupPosition);
        View group = View.inflate(context, R.layout.item_group_assess_dep, null);
        ImageView ivArrows = (ImageView) group.findViewById(R.id.itemGroupAssessDep_iv_arrows);
        TextView tvDepName = (TextView) group.findViewById(R.id.itemGroupAssessDep_tv_dep_name);
        // icon_patient_list2 marks an open department and icon_patient_list3 a closed one; the
        // expand or collapse call keeps the list matching isShow on each redraw.
        if (bean.isShow) {
            ivArrows.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_patient_list2));
            listView.expandGroup(groupPosition);
        } else {
            ivArrows.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_patient_list3));
            listView.collapseGroup(groupPosition);
        }
        tvDepName.setText(bean.deptName);
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches redraw, so a tap simply flips isShow, and getGroupView applies it.
                if (depList.get(groupPosition).isShow) {
                    depList.get(groupPosition).isShow = false;
                    notifyDataSetChanged();
                } else {
                    depList.get(groupPosition).isShow = true;
                    notifyDataSetChanged();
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
     * Child taps are handled by each row's own click listener, not by list selection.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
