/*
 * Entry to the health plan module. With a patientUserId in the intent, it opens that patient's
 * plan page in a web view and closes itself at once. Without one, it shows PatientListFragment and
 * opens the plan page for whichever patient the list reports through onPatientFiltered, staying
 * open underneath the web view.
 */
package com.lorletor.doctor.workbench;

import android.text.TextUtils;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.workbench.fragment.PatientListFragment;
import com.lorletor.doctor.workbench.listener.PatientFilterListener;

/** @describe 健康计划模块入口 */
public class HealthPlanActivity extends BaseActivity implements PatientFilterListener{

    private PatientListFragment patientListFragment;
    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_healthplan;
    }

    @Override
    protected void initView() {
        String patientUserId = getIntent().getStringExtra("patientUserId");
        if (TextUtils.isEmpty(patientUserId)) {
            patientListFragment = new PatientListFragment();
            fragmentManager.beginTransaction().add(R.id.fl_root, patientListFragment).show(patientListFragment).commitAllowingStateLoss();
            setPickerTitle();
        } else {
            openHealthPlan(patientUserId);
            // Finishing right after starting the web view keeps this activity out of the back
            // stack behind the plan page.
            finish();
        }

    }




    @Override
    protected void initData() {

    }

    /** 打开指定用户的健康计划 */
    private void openHealthPlan(String userId) {
        // The URL is webBaseUrl followed by "id=" and the ID; e.g. user 42 gives webBaseUrl +
        // "id=42".
        String url = ApiConfig.webBaseUrl + "id=" + userId;
        Navigator.startWebViewWithTitle(currentActivity, url, "当前健康计划");

    }

    private  void setPickerTitle(){
        headBar.setTitle(getString(R.string.title_choosePatient));
    }

    @Override
    public void onPatientFiltered(int page, int size, PatientWithFilte lastPatient) {
        // Only lastPatient is used; page and size are ignored, and its userId is turned into a
        // String.
        openHealthPlan(lastPatient.userId+"");
    }
}
