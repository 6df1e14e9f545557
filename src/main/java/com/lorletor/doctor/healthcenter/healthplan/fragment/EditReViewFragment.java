/*
 * Lists the review indicators of the activity's "review" sub-item through an
 * EditPlanIndicesAdapter; when the activity supplies no list, the serialized "criterias" argument
 * is used instead. The adapter is created on the first showCriteriaList call, and later calls only
 * push the current list through setData. Row callbacks are gated by HealthPlanUtils.canEdit: one
 * deletes the entry, the other opens a value editor under request 202. onActivityResult appends a
 * newly picked indicator (request 103) or replaces an edited one (request 202). After each change
 * the activity refreshes the review dot.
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
import com.lorletor.doctor.healthcenter.healthplan.adapter.EditPlanIndicesAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanUtils;

import java.util.ArrayList;

public class EditReViewFragment extends BaseFragment {
    @ViewId(R.id.lv_list)
    private ListView listView;
    /**
     * When taken from reviewItem, this is the same list object as reviewItem.criterias, so adds,
     * removals and replacements here change the sub-item directly.
     */
    private ArrayList<PlanCriteria> criteriaList;
    private EditPlanIndicesAdapter adapter;
    private HealthPlanSubItem reviewItem;
    private EditHealthPlanActivity planActivity;
    private String accessRole;

    private void showCriteriaList() {
        // The first call creates the adapter, binds it and registers the row callbacks; afterwards
        // only the data is refreshed, so the listener is registered once.
        if(adapter == null){
            adapter = new EditPlanIndicesAdapter(context, criteriaList);
            listView.setAdapter(adapter);
            adapter.setItemListener(new OnItemActionListener() {
                @Override
                public void onItemAction(Object entry, int position) {
                    if (HealthPlanUtils.canEdit(accessRole)) {
                        // Removes by object equality, deleting the first matching entry rather
                        // than going by position.
                        criteriaList.remove(entry);
                        adapter.setData(criteriaList);
                        //更新图标显示状态
                        EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                        activity.updateDotFor(reviewItem, activity.indexOfCode("review"));
                    } else {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                    }
                }

                @Override
                public void onItemRemove(Object entry, int position) {
                    if (HealthPlanUtils.canEdit(accessRole)) {
                        // Opens the value editor for the row's criteria, passing its position,
                        // under request 202; the editor's result returns that position as
                        // "parentPosition".
                        Navigator.startChangePlanValueCriteria(getActivity(),
                                EditReViewFragment.this,
                                criteriaList.get(position), position,
                                202);
                    } else {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                    }
                }
            });
        }else{
            adapter.setData(criteriaList);
        }
    }

    @Override
    protected void initView() {
        if (getActivity() instanceof EditHealthPlanActivity) {
            planActivity = (EditHealthPlanActivity) getActivity();
            reviewItem = planActivity.getSubItemByCode("review");
            accessRole = planActivity.getStatus();
            if(reviewItem != null){
                criteriaList=reviewItem.criterias;
            }
        }
        Bundle bundle = getArguments();
        // The argument list is read only when the activity did not supply one.
        if (null != bundle&&criteriaList==null) {
            criteriaList = (ArrayList<PlanCriteria>) bundle
                    .getSerializable("criterias");
        }
    }

    @Override
    protected void initData() {
        showCriteriaList();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.listview;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        if (null != data) {
            Bundle bundle = data.getExtras();
            // Request 103 returns an indicator's name and code; it is added as a new criteria
            // whose period type and value both start at "1".
            if (reqCode == 103) {
                PlanCriteria planCriterias =
                        new PlanCriteria();
                planCriterias.indicesName = bundle
                        .getString("name");
                planCriterias.indicesCode = bundle
                        .getString("code");
                planCriterias.periodType = "1";
                planCriterias.periodValue = "1";
                criteriaList.add(planCriterias);
                showCriteriaList();
                //更新图标显示状态
                EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                activity.updateDotFor(reviewItem, activity.indexOfCode("review"));
            } else if (reqCode == 202) {
                PlanCriteria planCriteria = (PlanCriteria) bundle
                        .getSerializable("planCriteria");
                int position = bundle.getInt("parentPosition");
                // Replaces the entry at the returned position with the edited criteria object from
                // the result.
                criteriaList.set(position, planCriteria);
                showCriteriaList();
                //更新图标显示状态
                EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                activity.updateDotFor(reviewItem, activity.indexOfCode("review"));
            }

        }
    }

}
