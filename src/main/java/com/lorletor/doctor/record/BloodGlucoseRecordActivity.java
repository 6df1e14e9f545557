/*
 * Switches among three views of a blood glucose record (table, curve and statistics) inside one
 * container, driven by a RadioGroup. Each choice makes a new fragment, gives it the same intent
 * extras bundle and passes it to addFragment for activityBloodRecord_content. The table fragment
 * is added once at start, so the screen is not empty before any button is chosen.
 */
package com.lorletor.doctor.record;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.record.fragment.BloodStatisticsRecordFragment;
import com.lorletor.doctor.record.fragment.BloodTableRecordFragment;
import com.lorletor.doctor.record.fragment.XTCurveFragment;

/**
 * 血糖监测记录
 */
@SuppressWarnings({"SwitchStatementWithoutDefaultBranch", "SwitchStatementWithoutDefaultBranch"})
public class BloodGlucoseRecordActivity extends BaseActivity {

    @ViewId(R.id.activityBloodRecord_rg)
    private RadioGroup rgAll;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_blood_glucose_record;
    }

    @Override
    protected void initView() {
        // Kept final so the listener below can hand the same extras to every fragment it creates.
        // getExtras may be null when the intent carries none.
        final Bundle extras = getIntent().getExtras();
        rgAll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // A new instance is made on every change, so the fragment shown before keeps none
                // of its state when the user switches back to it.
                BaseFragment fragment = null;
                switch (checkId){
                    case R.id.activityBloodRecord_rbTable:
                        fragment = new BloodTableRecordFragment();
                        fragment.setArguments(extras);
                        break;
                    case R.id.activityBloodRecord_rbCurve:
                        fragment = new XTCurveFragment();
                        fragment.setArguments(extras);
                        break;
                    case R.id.activityBloodRecord_rbStatistics:
                        fragment = new BloodStatisticsRecordFragment();
                        fragment.setArguments(extras);
                        break;
                }
                addFragment(fragment,R.id.activityBloodRecord_content);
            }
        });
        // Setting the listener does not fire it, so the first table view has to be added by hand
        // here.
        BloodTableRecordFragment fragment = new BloodTableRecordFragment();
        fragment.setArguments(extras);
        addFragment(fragment,R.id.activityBloodRecord_content);
        headBar.setTitle("血糖");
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
