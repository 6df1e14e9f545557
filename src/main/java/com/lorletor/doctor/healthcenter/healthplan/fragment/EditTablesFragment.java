/*
 * Shows the criteria of one health-plan sub-item as an editable list; the sub-item is "survey"
 * unless the "typeCode" argument names another. Criteria come from the host
 * EditHealthPlanActivity's sub-item, so the list is that sub-item's own object, or from the
 * "criterias" argument when the activity gives none. Deleting a row, editing one in another screen
 * (request 200) and adding a table returned under request 100 each change the list, redraw the
 * adapter and ask the activity to update its marker for this tab.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.healthplan.EditHealthPlanActivity;
import com.lorletor.doctor.healthcenter.healthplan.adapter.EditPlanSurveyAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanUtils;

import java.util.ArrayList;

public class EditTablesFragment extends BaseFragment {

    @ViewId(R.id.lv_list)
    private ListView listView;

    private String typeCode;
    private HealthPlanSubItem healthPlanSubItem;
    private EditPlanSurveyAdapter criteriaAdapter;
    private ArrayList<PlanCriteria> criteriaList;
    private EditHealthPlanActivity healthPlanActivity;
    private String permissionCode;

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {

        Bundle bundle = getArguments();

        // Without arguments nothing is resolved, and typeCode, the sub-item and criteriaList all
        // stay null.
        if (bundle != null) {

            typeCode = bundle.getString("typeCode", "survey");

            if (getActivity() instanceof EditHealthPlanActivity) {

                healthPlanActivity = (EditHealthPlanActivity) getActivity();
                healthPlanSubItem = healthPlanActivity.getSubItemByCode(typeCode);
                permissionCode = healthPlanActivity.getStatus();

                if (healthPlanSubItem != null) {
                    criteriaList = healthPlanSubItem.criterias;
                }
            }

            // Only a null list triggers the fallback; an empty list from the activity is kept.
            if (criteriaList == null) {
                criteriaList = (ArrayList<PlanCriteria>) bundle.getSerializable("criterias");
            }
        }
    }

    @Override
    protected void initData() {
        showCriteriaList();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.listview;
    }

    private void showCriteriaList() {

        // The adapter and its listener are made once; later calls only hand it the list again to
        // redraw.
        if (criteriaAdapter == null) {

            criteriaAdapter = new EditPlanSurveyAdapter(context, criteriaList);

            listView.setAdapter(criteriaAdapter);

            criteriaAdapter.setItemListener(new OnItemActionListener() {

                @Override
                public void onItemAction(Object object, int position) {
                    if (HealthPlanUtils.canEdit(permissionCode)) {

                        // Removes by equality on the criterion object, then redraws and updates
                        // this tab's marker.
                        criteriaList.remove(object);
                        criteriaAdapter.setData(criteriaList);
                        EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                        activity.updateDotFor(healthPlanSubItem, activity.indexOfCode(typeCode));

                    } else {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                    }

                }

                @Override
                public void onItemRemove(Object object, int position) {
                    if (HealthPlanUtils.canEdit(permissionCode)) {
                        // Opens the editor for this row's criterion with request code 200, passing
                        // its position as well.
                        Navigator.startChangePlanValueWithCriteria(getActivity(), EditTablesFragment.this, typeCode, criteriaList.get(position), position, 200);
                    } else {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                    }
                }
            });

        } else {
            criteriaAdapter.setData(criteriaList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (requestCode == 100) {
                PlanCriteria criteria = new PlanCriteria();
                criteria.surveyMoudleName = bundle.getString("name");
                criteria.surveyMoudleId = bundle.getString("id");
                // A newly added table starts with period type and period value both "1".
                criteria.periodType = "1";
                criteria.periodValue = "1";
                // A table is rejected when any existing criterion has the same surveyMoudleId; the
                // list is still redrawn either way.
                boolean flag = false;
                for (int i = 0; i < criteriaList.size(); i++) {
                    if (criteriaList.get(i).surveyMoudleId.equals(criteria.surveyMoudleId)) {
                        ToastUtil.show("该表已经添加在计划中了");
                        flag = true;

                        break;
                    }
                }

                if (!flag) {
                    criteriaList.add(criteria);
                }

                showCriteriaList();
            } else if (requestCode == 200) {
                PlanCriteria criteria = (PlanCriteria) bundle.getSerializable("planCriteria");
                int parentPosition = bundle.getInt("parentPosition");
                // The criterion at the returned parentPosition is replaced in place, so the row
                // keeps its place in the list.
                criteriaList.set(parentPosition, criteria);
                showCriteriaList();
            }

            // Runs for any non-null result, whatever its request code, and also when a duplicate
            // table was rejected.
            EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
            activity.updateDotFor(healthPlanSubItem, activity.indexOfCode(typeCode));
        }
    }

}
