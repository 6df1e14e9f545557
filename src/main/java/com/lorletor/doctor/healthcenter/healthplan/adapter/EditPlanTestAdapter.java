/*
 * Feeds a list of plan criteria into rows laid out by item_editplan_test. It creates one
 * TestItemViewHolder per row and hands it the click listener, the codes that allow warnings, the
 * adapter's own item list and the two display flags. The holder then builds each row's sub-list
 * and its operation buttons.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnTestItemClickListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EditPlanTestAdapter extends BaseListAdapter<PlanCriteria, BaseViewHolder<PlanCriteria>>{
    private boolean showOperate;
    private boolean readOnly;
    private OnTestItemClickListener testItemClickListener;
    // KPI codes for which warnings can be added
    private ArrayList<String> kpiCodes;

    /**
     * isBasePlan is stored as showOperate, which decides whether holders show the operation bar at
     * all. readOnly hides the module chooser in each row.
     */
    public EditPlanTestAdapter(Context context, List<PlanCriteria> targetList, boolean isBasePlan, boolean readOnly) {
        super(context, targetList);
        kpiCodes = new ArrayList<>();
        kpiCodes.add("HX");
        kpiCodes.add("NL");
        kpiCodes.add("TEM");
        kpiCodes.add("TZ");
        kpiCodes.add("XL");
        kpiCodes.add("XT");
        kpiCodes.add("XY");
        kpiCodes.add("XY");
        kpiCodes.add("OXY");
        showOperate = isBasePlan;
        this.readOnly = readOnly;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_editplan_test;
    }

    @Override
    protected BaseViewHolder<PlanCriteria> createHolder(View view) {
        return new TestItemViewHolder(view, context, testItemClickListener, kpiCodes, items, showOperate, readOnly);
    }

    /**
     * The listener is read when a holder is created in createHolder, so it must be set before rows
     * are first built. Holders made earlier keep the value they were given.
     */
    public void setTestItemClickListener(OnTestItemClickListener testItemClickListener) {
        this.testItemClickListener = testItemClickListener;
    }
}
