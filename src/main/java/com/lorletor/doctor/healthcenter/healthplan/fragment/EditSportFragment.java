/*
 * Edits a health plan's sports criterion. It takes the first criterion from the host activity's
 * "sports" sub-item, or from the "criterias" argument when that list is null or empty, and shows
 * it in a SportPlanEditView. The user changes duration, intensity and recommended sports through
 * popups, and each confirmed change writes into that same criterion object, refreshes the view and
 * asks the host EditHealthPlanActivity to update its marker for the "sports" tab. initView must
 * run before initData, because binding uses the view and criterion it resolves. Recommended sports
 * stay closed until the sport-type list has loaded.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.healthcenter.healthplan.EditHealthPlanActivity;
import com.lorletor.doctor.healthcenter.healthplan.adapter.AlertTimesAdapter;
import com.lorletor.doctor.healthcenter.healthplan.dialog.SportPlanEditView;
import com.lorletor.doctor.healthcenter.healthplan.dialog.SportTimePopup;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.OnIndexSelectedListener;

import java.util.ArrayList;

/**
 * Description: 编辑运动计划
 */
public class EditSportFragment extends BaseFragment {
    private SportPlanEditView editView;
    private HealthPlanSubItem subItem;
    private ArrayList<PlanCriteria> criteriaList;
    private PlanCriteria currentCriteria;
    private ArrayList<PlanCriteria.SportItem> sportItems;
    private String permissionCode;
    /**
     * Set only in the success callback of the sport-type request; while it is false the
     * recommended-sport popup does not open, and a failed request leaves it false.
     */
    private boolean sportItemsLoaded = false;

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initView() {

        // editView stays null when the root view is another type, and bindEditView then does
        // nothing.
        if (rootView instanceof SportPlanEditView) {
            editView = (SportPlanEditView) rootView;
        }

        Bundle bundle = getArguments();

        criteriaList = null;

        if (getActivity() instanceof EditHealthPlanActivity) {
            subItem = ((EditHealthPlanActivity) getActivity()).getSubItemByCode("sports");
            permissionCode = ((EditHealthPlanActivity) getActivity()).getStatus();
            criteriaList = subItem.criterias;
        }

        // The arguments are a fallback used only when the activity supplied no criteria, which
        // includes an empty list.
        if (criteriaList == null || criteriaList.isEmpty()) {
            if (bundle != null) {
                criteriaList = (ArrayList<PlanCriteria>) bundle.getSerializable("criterias");
            }
        }

        // Only the first criterion is edited; with no criteria currentCriteria stays null and
        // nothing is bound.
        if (criteriaList != null && !criteriaList.isEmpty()) {
            currentCriteria = criteriaList.get(0);
        }
    }

    @Override
    protected void initData() {
        bindEditView();

        // Binding comes first, so the view is filled without waiting for this request's callback.
        HealthPlanApi.getSportsType(new ApiCallback() {

            @Override
            protected void onSuccess(String jsonResult, String code, String message) {
                sportItems = JsonUtils.fromJson(jsonResult, new TypeReference<ArrayList<PlanCriteria.SportItem>>() {
                });
                sportItemsLoaded = true;
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_edit_sport;
    }

    private void bindEditView() {
        if (editView != null && currentCriteria != null) {

            editView.setData(currentCriteria);

            // A new listener is set on each rebind. The permission check runs before the switch,
            // so a user without edit rights gets the toast for any index, including ones outside 1
            // to 3 that are otherwise ignored.
            editView.setOnItemClickListener(new OnIndexSelectedListener() {

                @Override
                public void onIndexSelected(int index) {
                    if (HealthPlanUtils.canEdit(permissionCode)) {
                        switch (index) {
                            case 1://选择 运动时间
                                showDurationDialog();
                                break;
                            case 2:
                                //选择运动强度
                                showIntensityDialog();
                                break;
                            case 3:
                                //选择推荐运动
                                showRecommendedSportDialog();
                                break;
                        }
                    } else {
                        ToastUtil.show(getString(R.string.healthplan_no_permissions));
                    }
                }
            });
        }
    }

    private void showRecommendedSportDialog() {
        if (sportItemsLoaded) {
            // Shallow copy of the current selection: the popup edits this working list, and
            // sportType only takes it on confirm, so closing without confirming leaves the
            // criterion as it was.
            final ArrayList<PlanCriteria.SportItem> itemToSelected = (ArrayList<PlanCriteria.SportItem>) currentCriteria.sportType.clone();
            // A one-element array lets the listener below reach this popup's adapter from inside
            // its anonymous class.
            final SportTimePopup[] popups = {null};
            popups[0] = new SportTimePopup(context) {
                @Override
                protected void onConfirm(String unit, String value) {
                    // The unit and value arguments are not used here; the result is the working
                    // list built up by the listener.
                    currentCriteria.sportType = itemToSelected;
                    bindEditView();
                    EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                    activity.updateDotFor(subItem, activity.indexOfCode("sports"));
                }
            };

            OnItemActionListener listener = new OnItemActionListener() {
                @Override
                public void onItemAction(Object o, int position) {
                    // onItemAction drops the item from the working selection and onItemRemove adds
                    // it back; both redraw the popup's list only if it already has an adapter.
                    itemToSelected.remove(o);
                    AlertTimesAdapter adapter = popups[0].getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onItemRemove(Object o, int position) {
                    PlanCriteria.SportItem item = (PlanCriteria.SportItem) o;
                    itemToSelected.add(item);
                    AlertTimesAdapter adapter = popups[0].getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            };

            // sportItems is the full list from the server, itemToSelected the working selection.
            popups[0].show(listener, sportItems, itemToSelected, "推荐运动");
            popups[0].showAtLocation(editView, Gravity.CENTER, 0, 0);
        }
    }

    private void showIntensityDialog() {
        final String[] intensityLevels = new String[]{"轻柔", "低强", "稍强"};

        SportTimePopup popup = new SportTimePopup(context) {
            @Override
            protected void onConfirm(String unit, String value) {
                currentCriteria.suggest = unit;
                // Maps the chosen label to its 1-based position as a string, so picking the second
                // label stores "2". A label not in the array leaves exerciseIntensity unchanged
                // while suggest still takes the label.
                for (int i = 0; i < intensityLevels.length; i++) {
                    if (intensityLevels[i].equals(unit)) {
                        currentCriteria.exerciseIntensity = (i + 1) + "";
                        break;
                    }
                }
                editView.setData(currentCriteria);
                EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                activity.updateDotFor(subItem, activity.indexOfCode("sports"));
            }
        };

        popup.setup(intensityLevels, "轻柔", 1, "运动强度");
        popup.showAtLocation(editView, Gravity.CENTER, 0, 0);
    }

    private void showDurationDialog() {
        SportTimePopup stp = new SportTimePopup(context) {
            @Override
            protected void onConfirm(String unit, String value) {
                // The chosen minutes get a fixed suffix, so picking 30 gives "30min每天".
                currentCriteria.target = unit + "min每天";
                editView.setData(currentCriteria);
                EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                activity.updateDotFor(subItem, activity.indexOfCode("sports"));
            }
        };

        // The choices are 0, 5, …, 115: 120 / 5 gives 24 slots and the loop stops before 120.
        Integer[] values = new Integer[120 / 5];
        int j = 0;
        for (int i = 0; i < 120; i += 5) {
            values[j++] = i;
        }
        stp.setup(values, 60, 5, "运动时间（min/天）");
        stp.showAtLocation(editView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 102) {
                // The returned criterion replaces both currentCriteria and the first list entry,
                // so the two stay the same object.
                currentCriteria = (PlanCriteria) data.getExtras().getSerializable("planCriteria");
                criteriaList.set(0, currentCriteria);

                bindEditView();

                EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
                activity.updateDotFor(subItem, activity.indexOfCode("sports"));
            }
        }
    }
}
