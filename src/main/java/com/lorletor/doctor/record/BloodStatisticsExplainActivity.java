/*
 * Shows a fixed explanation of the blood glucose statistics under a head bar titled "说明". The text
 * comes from the string resource bloodrecord_statisticsexplain, and the screen loads no data and
 * handles no clicks.
 */
package com.lorletor.doctor.record;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;

/**
 * 血糖监测记录-统计-说明
 */
public class BloodStatisticsExplainActivity extends BaseActivity {

    @ViewId(R.id.explain)
    private TextView tvExplain;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_blood_statistics_explain;
    }

    @Override
    protected void initView() {
        headBar.setTitle("说明");
        tvExplain.setText(getString(R.string.bloodrecord_statisticsexplain));
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
