/*
 * Edits how often mood should be recorded, using the first criteria of the activity's "mentality"
 * sub-item or, when that yields no list, the serialized "criterias" argument. formatPeriodText
 * turns the criteria's periodValue, its periodType (an index into periodUnits) and its alert-time
 * count into one line of text. Tapping the row opens a SportTimePopup if HealthPlanUtils.canEdit
 * allows it. On confirm, the chosen value and the unit's index are written straight into the
 * shared criteria object and the text is redrawn.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.healthcenter.healthplan.EditHealthPlanActivity;
import com.lorletor.doctor.healthcenter.healthplan.dialog.SportTimePopup;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanUtils;

import java.util.ArrayList;

public class EditMindFragment extends BaseFragment {


    @ViewId(R.id.fragmentEditMind_rlEdit)
    private RelativeLayout rlEdit;
    @ViewId(R.id.fragmentEditMind_tvPeriod)
    private TextView tvPeriod;
    /**
     * periodType is stored as an index into this array; index 0 is the empty unit that parse
     * failures and unmatched units fall back to.
     */
    private final String[] periodUnits = {"", "月", "周", "日"};
    private String userRole;
    private PlanCriteria criteria;
    private ArrayList<PlanCriteria> criteriaList;

    /**
     * 获取显示周期和频率的合并文字
     */
    private String formatPeriodText(PlanCriteria planCriteria) {
        String periodUnit = getPeriodUnit(planCriteria.periodType);
        // A period value of "1" omits the number, so value "1", type "3" and two alert times give
        // "每日2次", while value "2", type "2" and no alert times give "每2周1次".
        if (TextUtils.equals(planCriteria.periodValue,"1")) {
            // With no alert times the count shown falls back to 1.
            if(planCriteria.alertTimes != null&&!planCriteria.alertTimes.isEmpty()){
                return "每" + periodUnit + planCriteria.alertTimes.size()+"次";
            }else{
                return "每" + periodUnit + "1次";
            }
        } else {
            if(planCriteria.alertTimes != null&&!planCriteria.alertTimes.isEmpty()){
                return "每" + planCriteria.periodValue + periodUnit +  planCriteria.alertTimes.size()+"次";
            }else{
                return "每" + planCriteria.periodValue + periodUnit + "1次";
            }
        }
    }

    private void showPeriodPopup() {

        final SportTimePopup pop = new SportTimePopup(context) {
            @Override
            protected void onConfirm(String value, String unit) {
                criteria.periodValue = value;
                // The chosen unit text is stored as its index, for example "周" becomes "2"; an
                // unknown unit becomes "0".
                criteria.periodType = indexOfPeriodUnit(unit) + "";
                tvPeriod.setText(formatPeriodText(criteria));
            }
        };
        // Fills the popup's choices with 1 to 30: i and count advance together, so alertCounts[0]
        // is 1 and alertCounts[29] is 30.
        Integer[] alertCounts = new Integer[30];
        for (int i = 0, count = 1; count <= alertCounts.length; count++) {
            alertCounts[i++] = count;
        }
        pop.setup(alertCounts, 1, periodUnits,
                getPeriodUnit(criteria.periodType), 1,
                "记录心情频率");
        pop.showAtLocation(rlEdit, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void initView() {
        if (getActivity() instanceof EditHealthPlanActivity) {
            EditHealthPlanActivity activity = (EditHealthPlanActivity) getActivity();
            HealthPlanSubItem subItem=activity.getSubItemByCode("mentality");
            userRole=activity.getStatus();
            // The click listener is attached only when a first criteria exists, so showPeriodPopup
            // always has a non-null criteria to edit.
            criteriaList=subItem.criterias;
            if(criteriaList !=null && !criteriaList.isEmpty()){
                criteria=criteriaList.get(0);
                tvPeriod.setText(formatPeriodText(criteria));
                rlEdit.setOnClickListener(this);
            }
        }
        Bundle bundle = getArguments();
        // The argument list is read only when the activity did not supply one.
        if (null != bundle&&criteriaList==null) {
            criteriaList = (ArrayList<PlanCriteria>) bundle.getSerializable("criterias");
            if(criteriaList !=null && !criteriaList.isEmpty()){
                criteria=criteriaList.get(0);
                tvPeriod.setText(formatPeriodText(criteria));
                rlEdit.setOnClickListener(this);
            }
        }

    }


    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_editmind;
    }

    /**
     * 获取显示的 日期面额单位
     */
    public String getPeriodUnit(String period) {
        int position;
        try {
            // A null or non-numeric period fails to parse and yields the empty unit at index 0; a
            // value that parses is used directly as the array index.
            position = Integer.parseInt(period);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return periodUnits[0];
        } catch (Throwable tr) {
            return periodUnits[0];
        }
        return periodUnits[position];
    }

    /**
     * 根据单位获取该 单位的索引号
     */
    public int indexOfPeriodUnit(String unit) {
        // The comparison uses equals on the array element, so a null unit matches nothing and
        // returns 0, the same index as the empty unit.
        for (int i = 0; i < periodUnits.length; i++) {
            if (periodUnits[i].equals(unit)) {
                return i;
            }
        }
        return 0;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentEditMind_rlEdit:
                if (HealthPlanUtils.canEdit(userRole)) {
                    showPeriodPopup();
                } else {
                    ToastUtil.show(getString(R.string.healthplan_no_permissions));
                }
                break;
            default:
                break;

        }
    }
}
