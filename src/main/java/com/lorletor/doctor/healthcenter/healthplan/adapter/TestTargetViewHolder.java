/*
 * Shows one test target: its kpiName, its unit in parentheses, and its begin and end values in two
 * edit fields that the adapter watches for changes.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestTarget;
import com.lorletor.doctor.helper.BaseViewHolder;

/**
 * 编辑检查指标目标
 * 
 */
class TestTargetViewHolder extends BaseViewHolder<TestTarget> {
    @ViewId(R.id.fragmentTestTarget_targetName)
    private TextView tvTargetName;
    @ViewId(R.id.fragmentTestTarget_targetUnit)
    private TextView tvTargetUnit;
    /**
     * Public so the adapter can swap text watchers on these fields around each bind.
     */
    @ViewId(R.id.fragmentTestTarget_targetEtBegin)
    public EditText  etTargetBegin;
    @ViewId(R.id.fragmentTestTarget_targetEtEnd)
    public EditText  etTargetEnd;

    public TestTargetViewHolder(View view) {
        super(view);
    }

    @Override
    public void bindData(TestTarget testTarget) {
        tvTargetName.setText(testTarget.kpiName);
        // An empty or null unit clears the label instead of showing (), which also wipes text left
        // from a recycled row. For example, unit mmol/L shows as (mmol/L).
        if(!TextUtils.isEmpty(testTarget.unit)){
            tvTargetUnit.setText("("+testTarget.unit+")");
        } else {
            tvTargetUnit.setText("");
        }
        
        // Setting these texts fires any watcher still attached, which is why the adapter removes
        // the old watchers before this bind runs.
        etTargetBegin.setText(testTarget.targetValue);
        etTargetEnd.setText(testTarget.targetMaxValue);
    }

}
