/*
 * Hosts a PatientListFragment in fl_patient_content and opens the default patient search from the
 * head bar's right action.
 */
package com.lorletor.doctor.patient.patient;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.patient.fragment.PatientListFragment;

public class FilterPatientActivity extends BaseActivity {

    private Fragment contentFragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_filter_patient;
    }

    @Override
    protected void initView() {
        // The fragment is created, added and shown in one transaction, and the field keeps a
        // reference to it.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_patient_content, contentFragment = new PatientListFragment()).show(contentFragment).commit();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // The base handling runs first, then the default patient search opens.
        Navigator.startSearchPatientDefault(currentActivity);
    }
}
