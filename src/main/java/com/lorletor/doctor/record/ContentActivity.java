/*
 * Hosts one fragment in a single frame layout, choosing it and the head bar title from the
 * pageType extra: 0 for the patient info page, 1 for a health plan and 16 for health records. Each
 * case builds the fragment's arguments from the intent, and addFragment then places it in
 * R.id.frameLayout.
 */
package com.lorletor.doctor.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.healthcenter.healthplan.fragment.HealthPlanDetailFragment;
import com.lorletor.doctor.record.fragment.MedicalRecordsFragment;
import com.lorletor.doctor.record.fragment.PatientInfoFragment;

public class ContentActivity extends BaseActivity {

    private int pageType;
    private BaseFragment fragment;
    private String patientUserId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.framelayout;
    }

    @Override
    protected void initView() {
        // Extras must be present: with none, bundle is null and the next line throws. A missing
        // pageType reads as 0 and opens the info page.
        Bundle bundle = getIntent().getExtras();
        pageType = bundle.getInt("pageType");
        patientUserId = bundle.getString("patientUserId");
        Bundle arguments = new Bundle();
        switch (pageType) {
            case 0:// 基础档案
                fragment = new PatientInfoFragment();
                // Here the patient id goes in under the key targetId rather than patientUserId.
                arguments.putString("targetId", patientUserId);
                fragment.setArguments(arguments);
                headBar.setTitle("基础档案");
                break;
            case 1:// 健康计划
                String healthPlanId = getIntent().getStringExtra("healthPlanId");
                String healthPlanTempId = getIntent().getStringExtra("healthPlanTempId");
                String groupId = getIntent().getStringExtra("groupId");
                boolean madePlan = getIntent().getBooleanExtra("madePlan", false);
                String imGroupId = getIntent().getStringExtra("imGroupId");
                fragment = new HealthPlanDetailFragment();
                arguments.putString("patientUserId", patientUserId);
                arguments.putString("healthPlanTempId", healthPlanTempId);
                arguments.putString("healthPlanId", healthPlanId);
                arguments.putBoolean("madePlan", madePlan);
                // imGroupId is put into arguments only when it is non-empty.
                if (!TextUtils.isEmpty(imGroupId)) {
                    arguments.putString("imGroupId", imGroupId);
                }
                // setArguments below receives the intent's extras bundle, so the fragment sees
                // every extra the caller passed, plus imGroupId copied from groupId when groupId
                // is non-empty.
                if (!TextUtils.isEmpty(groupId)) {
                    bundle.putString("imGroupId", groupId);
                }
                fragment.setArguments(bundle);
                headBar.setTitle("健康计划");
                break;
            case 16://健康记录

                fragment = new MedicalRecordsFragment();
                // This case also hands over the intent's own extras, adding the patient id under
                // patientId.
                bundle.putString("patientId", patientUserId);
                fragment.setArguments(bundle);
                headBar.setTitle("健康记录");
                break;
        }
        // Any pageType other than 0, 1 or 16 reaches this call with fragment still null and the
        // title unset.
        addFragment(fragment, R.id.frameLayout);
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
