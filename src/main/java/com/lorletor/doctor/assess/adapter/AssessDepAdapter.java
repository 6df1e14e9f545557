/*
 * Feeds an ExpandableListView with departments as groups and their assessment categories as
 * children. Each department's isShow flag holds its open state. A header click flips the flag and
 * calls notifyDataSetChanged, and the next getGroupView redraw then expands or collapses the group
 * and picks the arrow to match. A child click starts AssessTemplateListActivity for that category,
 * department and patient through the host activity, so the context passed in must be an
 * AssessCategoryActivity.
 */
package com.lorletor.doctor.assess.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.assess.activity.AssessCategoryActivity;
import com.lorletor.doctor.assess.activity.AssessTemplateListActivity;
import com.lorletor.doctor.assess.bean.AssessCategoryBean;
import com.lorletor.doctor.assess.bean.AssessDepBean;

import java.util.List;

/**
 * 按科室分组的评估表分类列表
 */
public class AssessDepAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<AssessDepBean> depBeans;
    private ExpandableListView expandableListView;
    private String patientId;

    public AssessDepAdapter(Context context, List<AssessDepBean> depBeans,
                            ExpandableListView expandableListView, String patientId) {
        this.context = context;
        this.depBeans = depBeans;
        this.expandableListView = expandableListView;
        this.patientId = patientId;
    }

    public void updateData(List<AssessDepBean> assessDepBeans) {
        // The list is held by reference, so the isShow changes made by header clicks land in the
        // caller's beans.
        this.depBeans = assessDepBeans;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return depBeans.get(groupPosition).details.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final AssessCategoryBean bean = depBeans.get(groupPosition).details.get
                (childPosition);
        // A fresh row is inflated on every call and the recycled view is ignored, so no state
        // carries over between rows.
        view = View.inflate(context, R.layout.item_child_assess_dep, null);
        TextView assessCategoryTv = (TextView) view.findViewById(R.id.itemChildAssessDep_tv_category);
        assessCategoryTv.setText(bean.categoryName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AssessTemplateListActivity.class);
                intent.putExtra("assessmentCategoryId", bean.categoryId);
                intent.putExtra("patientId", patientId);
                // The group position is read at click time from the current list, so after
                // updateData it refers to whichever department now sits at that index.
                intent.putExtra("deptId", depBeans.get(groupPosition).deptId);
                ((AssessCategoryActivity) context).startActivityForResult(intent, 1);
            }
        });
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws when a department's details list is null, while an empty list gives a group with
        // no children.
        return depBeans.get(groupPosition).details.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return depBeans.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return depBeans.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        AssessDepBean depBean = depBeans.get(groupPosition);
        view = View.inflate(context, R.layout.item_group_assess_dep, null);
        ImageView arrowIv = (ImageView) view.findViewById(R.id.itemGroupAssessDep_iv_arrows);
        TextView depNameTv = (TextView) view.findViewById(R.id.itemGroupAssessDep_tv_dep_name);
        // Setting expand or collapse from the flag inside getGroupView keeps the list in step with
        // isShow after every notifyDataSetChanged; for example, isShow true on group 0 expands
        // that group and shows the icon_patient_list2 arrow.
        if (depBean.isShow) {
            arrowIv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_patient_list2));
            expandableListView.expandGroup(groupPosition);
        } else {
            arrowIv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_patient_list3));
            expandableListView.collapseGroup(groupPosition);
        }
        depNameTv.setText(depBean.deptName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping only the flag is enough, because the redraw triggered here performs the
                // actual expand or collapse.
                if (depBeans.get(groupPosition).isShow) {
                    depBeans.get(groupPosition).isShow = false;
                    notifyDataSetChanged();
                } else {
                    depBeans.get(groupPosition).isShow = true;
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are plain positions, which shift when the data changes, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
