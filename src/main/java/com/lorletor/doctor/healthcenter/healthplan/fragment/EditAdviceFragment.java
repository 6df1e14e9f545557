/*
 * Shows a plan sub-item's advice texts in an editable list. The texts come from a list of
 * PlanCriteria, and their suggest fields are copied into a parallel list of strings. initView
 * takes the criteria from the hosting EditHealthPlanActivity sub-item that matches the "typeCode"
 * argument, and falls back to the serialized "criterias" argument; initData then builds the list.
 * Row callbacks are gated by HealthPlanUtils.canEdit on the activity's status and either delete a
 * row or open an editor under request 201. onActivityResult merges added advice (request 101) or
 * writes back an edited text (request 201), then asks the activity to refresh the sub-item's dot.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.healthplan.EditHealthPlanActivity;
import com.lorletor.doctor.healthcenter.healthplan.adapter.EditPlanAdviceAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EditAdviceFragment extends BaseFragment {

    @ViewId(R.id.fragmentEditAdivce_list)
    private ListView listView;
    /**
     * When taken from the sub-item, this is the same list object as subItem.criterias, so removals
     * and edits here change the sub-item directly.
     */
    private ArrayList<PlanCriteria> criteriaList;
    /**
     * Holds the suggest text of each criteria at the same index as criteriaList; the adapter
     * displays this list, so both must be changed together.
     */
    private ArrayList<String> suggestList;
    /**
     * Keyed by advice text, so two criteria with identical text leave only the later one in the
     * map.
     */
    private HashMap<String,PlanCriteria> criteriaBySuggest;
    private HealthPlanSubItem subItem;
    private String accessRole;
    private String typeCode;

    /*将新增的建议追加到第一条建议的文字后面*/
    private void mergeSuggestions(ArrayList<PlanCriteria> dataList) {
        // With no list at all, a fresh PlanCriteria is created to be the first entry that later
        // text is appended to.
        if(criteriaList==null){
            criteriaList=new ArrayList<PlanCriteria>();
            criteriaList.add(new PlanCriteria());
        }
        if (dataList != null && !dataList.isEmpty()) {
            // An existing but empty list gets a first entry with empty text, so get(0) below has a
            // target.
            if (criteriaList.isEmpty()) {
                PlanCriteria first = new PlanCriteria();
                first.suggest = "";
                criteriaList.add(first);
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append(criteriaList.get(0).suggest);
            for (int j = 0; j < dataList.size(); j++) {
                // A separator goes in only once the buffer has text, so an empty first entry gets
                // no leading line break. For example, first "A" with added "B","C" gives
                // "A\nB\nC"; first "" with the same additions gives "B\nC".
                if (!TextUtils.isEmpty(buffer.toString()))
                    buffer.append("\n");
                buffer.append(dataList.get(j).suggest);
            }
            criteriaList.get(0).suggest = buffer.toString();
        }
    }

    /**
     * Rebuilds the string list and the map from criteriaList and installs a new adapter on every
     * call; with a null or empty list it does nothing, so the previous adapter stays on screen.
     */
    private void showAdviceList() {

        if (criteriaList != null && !criteriaList.isEmpty()) {
            suggestList = new ArrayList<String>();
            criteriaBySuggest=new HashMap<String, PlanCriteria>();
            for (PlanCriteria planCriteria : criteriaList){
                suggestList.add(planCriteria.suggest);
                criteriaBySuggest.put(planCriteria.suggest,planCriteria);
            }

            final EditPlanAdviceAdapter adapter = new EditPlanAdviceAdapter(context, suggestList, EditPlanAdviceAdapter.AdviceType.EDIT);
            adapter.setListener(new OnItemActionListener() {
                @Override
                public void onItemAction(Object entry, int position) {
                    if (HealthPlanUtils.canEdit(accessRole)) {
                        // Removes the same index from both lists so they stay aligned before the
                        // adapter is notified.
                        PlanCriteria criteria = criteriaList.remove(position);
                        suggestList.remove(position);
                        adapter.notifyDataSetChanged();
                        //更新图标显示状态
                        EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                        activity.updateDotFor(subItem,activity.indexOfCode(typeCode));
                    } else {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                    }
                }

                @Override
                public void onItemRemove(Object entry, int position) {
                    if (HealthPlanUtils.canEdit(accessRole)) {
                        // Opens the advice editor with the row's text and its position under
                        // request 201; onActivityResult uses the returned position to write the
                        // edited text back.
                        Navigator.startAdviceWithPosition(
                                context, EditAdviceFragment.this,
                                "TJJY",
                                position, suggestList.get(position),
                                "编辑建议",
                                201);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                    }
                }
            });
            listView.setAdapter(adapter);

        }
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // The sub-item's list takes precedence; the serialized "criterias" argument is read only
        // when the host is not an EditHealthPlanActivity or the sub-item has no criteria.
        if (null != bundle) {
            typeCode = bundle.getString("typeCode");
            if(getActivity() instanceof EditHealthPlanActivity){
                EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                subItem=activity.getSubItemByCode(typeCode);
                accessRole=activity.getStatus();
                if(subItem!=null){
                    criteriaList=subItem.criterias;
                }
            }
            if(criteriaList==null){
                criteriaList = (ArrayList<PlanCriteria>)
                        bundle.getSerializable("criterias");
            }
        }
    }

    @Override
    protected void initData() {
        showAdviceList();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_planadvice;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // resCode is not examined, so any result that carries an intent is applied according to
        // its request code.
        if (null != data) {
            Bundle bundle = data.getExtras();
            // Request 101 returns a list of chosen criteria under "planCriterias"; their texts are
            // folded into the first entry rather than added as new rows.
            if (reqCode == 101) {
                ArrayList<PlanCriteria> planCriterias = (ArrayList<PlanCriteria>) bundle
                        .getSerializable("planCriterias");
                mergeSuggestions(planCriterias);
                showAdviceList();
                //更新图标显示状态
                EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                activity.updateDotFor(subItem, activity.indexOfCode(typeCode));
            } else if (reqCode == 201) {
                int position = bundle.getInt("position", -1);
                String suggest = bundle.getString("suggest");
                // A missing "position" reads as -1, and then no text is written back, though the
                // dot is still refreshed below.
                if (position != -1) {
                    criteriaList.get(position).suggest = suggest;
                    suggestList.set(position, suggest);
                    showAdviceList();
                }
                //更新图标显示状态
                EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                activity.updateDotFor(subItem, activity.indexOfCode(typeCode));

            }

        }
    }

    @Override
    public void onClick(View v) {
    }
}
