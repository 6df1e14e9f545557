/*
 * Shows a health plan's test criteria (PlanCriteria) in an editable RecyclerView list. The list
 * comes from the "test" sub-item of a host EditHealthPlanActivity, from a serialized "criterias"
 * argument, or from a single template fetched by id. initData fetches targetArray and then calls
 * setupAdapter, which does nothing until criteriaList exists; loadTemplate calls it again once its
 * list is filled. Item actions open other screens through Navigator with request codes.
 * onActivityResult writes the returned targets, alert times, warnings or criteria back into
 * criteriaList at parentPosition, rebinds the list, and asks the host to refresh its marker for
 * the "test" sub-item.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.healthplan.EditHealthPlanActivity;
import com.lorletor.doctor.healthcenter.healthplan.adapter.EditPlanTestAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnTestItemClickListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.AlertTime;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestTarget;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestWarn;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanUtils;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTestFragment extends BaseFragment
{
    @ViewId(R.id.recyclerView) private RecyclerView recyclerView;

    private EditPlanTestAdapter adapter;

    /**
     * The host's "test" sub-item. When criteriaList is taken from it, both refer to the same list,
     * so every edit here changes the sub-item directly.
     */
    private HealthPlanSubItem subItem;
    private ArrayList<PlanCriteria> criteriaList;
    private String planPermission;
    /**
     * JSON objects that map a kpiCode to a sub-code string. It stays null until initData succeeds
     * and becomes an empty array when the response has no "target" entry.
     */
    private JSONArray targetArray;

    /**
     * Request codes that onActivityResult matches. Codes 104 and 203 are compared as literals
     * there.
     */
    private final int targetRequestCode = 100;
    private final int alertTimesRequestCode = 101;
    private final int warningRequestCode = 102;
    /**
     * Set only when initView finds no list and falls back to loading a template. Then the
     * permission checks in the listeners are skipped.
     */
    private boolean singleTemplate = false;
    /**
     * Assigned only in loadTemplate. isCriteriaValid and the "use template" button read it.
     */
    private PlanCriteria criteria;

    @Override protected boolean isHeadBarEnabled() { return false; }
    @Override protected int getContentLayoutId() { return R.layout.recycleview; }
    @Override public void onClick(View v) {}

    /**
     * Builds the adapter on the first call and only pushes the list on later calls, so the click
     * listener and the divider are attached once. It may run from initData before the template has
     * loaded, and in that case it returns without doing anything.
     */
    private void setupAdapter()
    {
        if (criteriaList == null) {
            return;
        }

        if (adapter != null) {
            adapter.setItems(criteriaList);
        } else {
            adapter = new EditPlanTestAdapter(getActivity(), criteriaList, HealthPlanUtils.canEdit(planPermission), singleTemplate);
            adapter.setTestItemClickListener(new OnTestItemClickListener()
            {
                // Removes the row and rebinds the list. The host activity, if present, then
                // refreshes its marker for the "test" sub-item.
                @Override public void onItemDelete(int position) {
                    criteriaList.remove(position);
                    adapter.setItems(criteriaList);
                    if (getActivity() instanceof EditHealthPlanActivity) {
                        EditHealthPlanActivity activity = (EditHealthPlanActivity)getActivity();
                        activity.updateDotFor(subItem, activity.indexOfCode("test"));
                    }
                }

                @Override public void onItemClick(int position, String kpiCode) {
                    if (!HealthPlanUtils.canEdit(planPermission) && !singleTemplate) {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                        return;
                    }
                    // The chosen criterion comes back under request code 203. onActivityResult
                    // then swaps it into the list by equality.
                    Navigator.startChooseModuleKpi(context, EditTestFragment.this, kpiCode , 203);
                }

                // Swaps the tapped row with its neighbour. For example, DOWN at position 1 of four
                // rows swaps rows 1 and 2, while DOWN on the last row or UP on row 0 only shows a
                // toast. Any type other than DOWN moves the row up. In every branch
                // updateSortIndex then renumbers the rows.
                @Override public void onSortClick(SortType type, int position) {
                    if (type == SortType.DOWN) {
                        if (position == (criteriaList.size() - 1)) {
                            ToastUtil.show("已经是最底部了");
                        } else {
                            List<PlanCriteria> tempCriteria = (List<PlanCriteria>)criteriaList.clone();
                            PlanCriteria next = tempCriteria.get(position + 1);
                            PlanCriteria current = tempCriteria.get(position);

                            criteriaList.set(position, next);
                            criteriaList.set(position + 1, current);

                            adapter.setItems(criteriaList);
                        }
                    } else {
                        if (position == 0) {
                            ToastUtil.show("已经是最顶部了");
                        } else {
                            List<PlanCriteria> tempCriteria = (List<PlanCriteria>)criteriaList.clone();
                            PlanCriteria previous = tempCriteria.get(position - 1);
                            PlanCriteria current = tempCriteria.get(position);

                            criteriaList.set(position, previous);
                            criteriaList.set(position - 1, current);

                            adapter.setItems(criteriaList);
                        }
                    }
                    updateSortIndex();
                }

                // remove(Object) drops the first warning equal to testWarn from that criterion's
                // list.
                @Override public void onWarnDelete(TestWarn testWarn, int parentPosition) {
                    if (!HealthPlanUtils.canEdit(planPermission) && !singleTemplate) {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                        return;
                    }
                    criteriaList.get(parentPosition).warnings.remove(testWarn);
                    adapter.setItems(criteriaList);
                    if (getActivity() instanceof EditHealthPlanActivity) {
                        EditHealthPlanActivity activity = (EditHealthPlanActivity)getActivity();
                        activity.updateDotFor(subItem, activity.indexOfCode("test"));
                    }
                }

                // Sends the criterion's period type and value and its list position. The edited
                // alert times and period come back under alertTimesRequestCode.
                @Override public void onAlertTimesClick(ArrayList<AlertTime> alertTimes, int parentPosition) {
                    if (!HealthPlanUtils.canEdit(planPermission) && !singleTemplate) {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                        return;
                    }
                    Navigator.startChangePlanValueAlertTimes(getActivity(), EditTestFragment.this, criteriaList.get(parentPosition).kpiTitle, alertTimes, criteriaList.get(parentPosition).periodType, criteriaList.get(parentPosition).periodValue, parentPosition, alertTimesRequestCode);
                }

                @Override public void onAddWarnClick(int parentPosition) {
                    ArrayList<TestWarn> warnings = criteriaList.get(parentPosition).warnings;
                    // Passes -1 where onWarnClick passes the tapped warning's index.
                    Navigator.startChangePlanValueWarnings(getActivity(), EditTestFragment.this, criteriaList.get(parentPosition).kpiTitle, criteriaList.get(parentPosition).kpiCode, -1, warnings, parentPosition, warningRequestCode);
                }

                @Override public void onWarnClick(TestWarn warn, int parentPosition) {
                    if (!HealthPlanUtils.canEdit(planPermission) && !singleTemplate) {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                        return;
                    }
                    ArrayList<TestWarn> warnings = criteriaList.get(parentPosition).warnings;
                    // Uses equals to find the warning. The result is -1 if the warning is not in
                    // the list.
                    int currentPosition = warnings.indexOf(warn);
                    Navigator.startChangePlanValueWarnings(getActivity(), EditTestFragment.this, criteriaList.get(parentPosition).kpiTitle, criteriaList.get(parentPosition).kpiCode, currentPosition, warnings, parentPosition, warningRequestCode);
                }

                @Override public void onTargetsClick(final ArrayList<TestTarget> targets, final int parentPosition) {
                    if (!HealthPlanUtils.canEdit(planPermission)  && !singleTemplate) {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                        return;
                    }
                    // Uses the first object in targetArray with a non-empty string under this
                    // kpiCode. For kpiCode "B" and [{"B":""},{"B":"s1"}], i=0 gives "" and the
                    // loop goes on, then i=1 gives "s1" and the loop stops. optString returns ""
                    // for a missing key. So subCodes stays null only when targetArray is null or
                    // empty, and otherwise ends as the last empty value.
                    String subCodes = null;
                    String kpiCode = criteriaList.get(parentPosition).kpiCode;
                    for (int i = 0; targetArray != null && i < targetArray.length(); i++) {
                        subCodes = targetArray.optJSONObject(i).optString(kpiCode);
                        if (!TextUtils.isEmpty(subCodes)) {
                            break;
                        }
                    }
                    Navigator.startChangePlanValueTargets(getActivity(), EditTestFragment.this, criteriaList.get(parentPosition).kpiTitle, subCodes, targets, parentPosition, targetRequestCode);
                }
            });
            recyclerView.setAdapter(adapter);
            // Adds a 5dp divider. Because this is inside the first-creation branch, dividers never
            // stack.
            recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getActivity()).colorResId(R.color.line_light).size(AppUtils.dpToPx(5)).build());

        }

    }

    /**
     * Writes each row's 1-based position as a string, so the third row gets "3". Sort and add
     * actions call it so that the indexes follow the list order.
     */
    private void updateSortIndex()
    {
        if (criteriaList == null) {
            return;
        }

        for (int i = 0; i < criteriaList.size(); i++) {
            criteriaList.get(i).sortIndex = (i+1) + "";
        }
    }

    /**
     * Checks the loaded template criterion: it needs a period type and value and at least one
     * alert time. Each warning, if any, needs oneEndSymbol and oneEndValue. The first failure
     * shows an error and returns false. A missing second warning value gives a message built with
     * i+1 = 2. A null warnings list passes.
     */
    private boolean isCriteriaValid()
    {
        if (TextUtils.isEmpty(criteria.periodType) || TextUtils.isEmpty(criteria.periodValue)) {
            ToastUtil.showError("您还没有设置测量频率");
            return false;
        }

        ArrayList<AlertTime> alertTimes = criteria.alertTimes;
        if (alertTimes == null || alertTimes.isEmpty()) {
            ToastUtil.showError("您还没有设置测量频率");
            return false;
        }

        ArrayList<TestWarn> warnings = criteria.warnings;
        if (warnings != null && !warnings.isEmpty()) {
            for (int i = 0; i < warnings.size(); i++) {
                if (TextUtils.isEmpty(warnings.get(i).oneEndSymbol) || TextUtils.isEmpty(warnings.get(i).oneEndValue)) {
                    ToastUtil.showError("第" + (i + 1) + "个预警项没有设置预警区间");
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The host activity's sub-item comes first. The arguments are read only when that gave no
        // list.
        Bundle arguments = getArguments();
        if (getActivity() instanceof EditHealthPlanActivity) {
            subItem = ((EditHealthPlanActivity)getActivity()).getSubItemByCode("test");
            planPermission = ((EditHealthPlanActivity)getActivity()).getStatus();
            if (subItem != null) {
                criteriaList = subItem.criterias;
            }
        }
        if (criteriaList == null && arguments != null) {
            criteriaList = (ArrayList<PlanCriteria>)arguments.getSerializable("criterias");

            // This is a single test template edit
            if (criteriaList == null) {
                // The template arrives asynchronously, so criteriaList stays null and setupAdapter
                // does nothing until loadTemplate's callback fills it.
                final String tempId = arguments.getString("singleTestTempId");
                singleTemplate = true;
                loadTemplate(tempId);
            }
        }
    }

    /**
     * Maps the response to one PlanCriteria. It then copies "kpiCode", "kpiId" and
     * "targetMinValue" from the raw testTargets JSON into the sub-fields at the same index, so
     * criteria.testTargets must have at least as many entries as that array. The criterion is
     * wrapped in a one-element list, bound, and a "use template" button is appended under it.
     */
    private void loadTemplate(String templateId)
    {
        HealthPlanApi.getSingleTestTemplateById(new ApiCallback(context) {
            @Override protected void onSuccess(String result, String code, String message) {
                criteria = JsonUtils.fromJson(result, PlanCriteria.class);

                try {
                    // A JSONException can only come from parsing result here. It is printed, and
                    // the list is still built from the mapped criterion.
                    JSONArray jsonArray = (new JSONObject(result)).optJSONArray("testTargets");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            criteria.testTargets.get(i).subKpiCode = obj.optString("kpiCode");
                            criteria.testTargets.get(i).subKpiId = obj.optString("kpiId");
                            criteria.testTargets.get(i).targetValue = obj.optString("targetMinValue");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                criteriaList = new ArrayList<>();
                criteriaList.add(criteria);
                setupAdapter();

                // The button is added only when rootView is a ViewGroup. A click passes
                // isCriteriaValid, returns the criterion as "planCriteria" with RESULT_OK, and
                // finishes the host activity.
                Button btn = new Button(context);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(AppUtils.dpToPx(120), AppUtils.dpToPx(30));
                param.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10));
                param.gravity = Gravity.CENTER;
                btn.setText("使用此模板");
                btn.setTextSize(14);
                btn.setPadding(0, 0, 0, 0);
                btn.setBackgroundResource(R.drawable.radius_main_5);
                btn.setTextColor(getResources().getColor(R.color.white));
                btn.setGravity(Gravity.CENTER);
                if (rootView instanceof ViewGroup) {
                    ((ViewGroup) rootView).addView(btn, param);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (isCriteriaValid()) {
                                final Intent intent = new Intent();
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable("planCriteria", criteria);
                                intent.putExtras(bundle);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        }
                    });
                }
            }
        }, templateId);
    }

    @Override
    protected void initData() {
        // Loads the KPI list that has targets and warnings. Its "target" array feeds the sub-code
        // lookup in onTargetsClick, and the adapter is built only after it arrives.
        HealthPlanApi.getHasTargetAndWarningKpiList(new ApiCallback(context) {
            @Override protected void onSuccess(String result, String code, String message) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    targetArray = jsonObject.optJSONArray("target");
                    if (targetArray == null) {
                        targetArray = new JSONArray();
                    }
                    setupAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Any returned Intent is applied, whatever the resultCode. parentPosition defaults to -1 when
     * it is absent, and request codes 104 and 203 do not use it.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        Bundle bundle = data.getExtras();
        int parentPosition = bundle.getInt("parentPosition", -1);
        if (requestCode == targetRequestCode) {
            ArrayList<TestTarget> testTargets = (ArrayList<TestTarget>)bundle.getSerializable("testTargets");
            criteriaList.get(parentPosition).testTargets = testTargets;
            setupAdapter();
        } else if (requestCode == alertTimesRequestCode) {
            ArrayList<AlertTime> alertTimes = (ArrayList<AlertTime>)bundle.getSerializable("alertTimes");
            String periodType = bundle.getString("periodType");
            String periodValue = bundle.getString("periodValue");
            PlanCriteria cri = criteriaList.get(parentPosition);
            cri.alertTimes = alertTimes;
            cri.periodValue = periodValue;
            cri.periodType = periodType;
            setupAdapter();
        } else if (requestCode == warningRequestCode) {
            ArrayList<TestWarn> warnings = (ArrayList<TestWarn>)bundle.getSerializable("warnings");
            criteriaList.get(parentPosition).warnings = warnings;
            setupAdapter();
        } else if (requestCode == 104) {
            PlanCriteria criteria = (PlanCriteria)bundle.getSerializable("planCriteria");
            criteriaList.add(criteria);
            updateSortIndex();
            setupAdapter();
        } else if (requestCode == 203) {
            PlanCriteria criteria = (PlanCriteria)bundle.getSerializable("planCriteria");
            int index = criteriaList.indexOf(criteria);

            if (index != -1) {
                criteriaList.set(index, criteria);
            }
            setupAdapter();
        }

        // Runs after every result that has data, including unmatched request codes.
        if (getActivity() instanceof EditHealthPlanActivity) {
            EditHealthPlanActivity activity = (EditHealthPlanActivity)getActivity();
            activity.updateDotFor(subItem, activity.indexOfCode("test"));
        }
    }
}
