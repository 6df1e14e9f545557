/*
 * Leads a doctor to a patient's prescription list. When the intent carries a userId, the patient
 * picker is skipped and the list opens at once. If the name is missing, name, sex and age are
 * first fetched by user id. Otherwise a PatientContactSelectFragment is shown, and its onFinish
 * callback opens the list for the first selected patient. Back key and head-bar left click share
 * handleBack, which switches between the picker and the list before leaving the screen.
 */
package com.lorletor.doctor.workbench;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.patient.contact.PatientContactSelectFragment;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.workbench.fragment.PrescribleListFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BeforeMakePrescribleActivity extends BaseActivity implements PatientContactSelectFragment.OnFinishListener {
    private PatientContactSelectFragment patientContactFragment;
    private PrescribleListFragment prescribleListFragment;
    private String patientUserId;
    private String testResultId;
    private String userName;
    private String sex;
    private String age;

    private void setPatientTitle(String patientName, String age, String sex) {

        // Without both sex and age the title is the name alone. Example: name "Li", sex "2", age
        // "35" gives "Li（女，35）". A sex value that is not a number is shown as given.
        if (TextUtils.isEmpty(sex) || TextUtils.isEmpty(age)) {
            headBar.setTitle(patientName);
        } else {
            try {
                // sex code: 1 = male, 2 = female
                int sexInt = Integer.parseInt(sex);
                String[] sexName = new String[]{"", "男", "女"};
                sex = sexName[sexInt];
                headBar.setTitle(patientName + "（" + sex + "，" + age + "）");
            } catch (NumberFormatException e) {
                e.printStackTrace();
                headBar.setTitle(patientName + "（" + sex + "，" + age + "）");
            }

        }
    }

    /**
     * The picker is only hidden, so back can return to it. Any earlier list fragment is removed,
     * and a new one is built for each patient. The list receives the patient id plus the optional
     * test result id under the key "testResulId", the same spelling the intent uses.
     */
    private void openPrescribleList(String patientId, String patientName, String patientSex, String patientAge) {
        setPatientTitle(patientName, patientAge, patientSex);
        if (patientContactFragment != null) {
            fragmentManager.beginTransaction()
                    .hide(patientContactFragment)
                    .commitAllowingStateLoss();
        }
        if (prescribleListFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(prescribleListFragment)
                    .commitAllowingStateLoss();
        }
        prescribleListFragment = new PrescribleListFragment();
        Bundle args = new Bundle();
        args.putString("patientUserId", patientId);
        if (!TextUtils.isEmpty(testResultId)) {
            args.putString("testResulId", testResultId);
        }
        prescribleListFragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, for example when the server reply arrives late.
        fragmentManager.beginTransaction()
                .add(R.id.fl_root, prescribleListFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .show(prescribleListFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_prescriptionlist;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {


        // userId, userName, sex, age and testResulId all come from the starting intent; only a
        // non-empty userId bypasses the picker.
        patientUserId = getIntent().getStringExtra("userId");
        testResultId = getIntent().getStringExtra("testResulId");
        userName = getIntent().getStringExtra("userName");
        sex = getIntent().getStringExtra("sex");
        age = getIntent().getStringExtra("age");
        if (!TextUtils.isEmpty(patientUserId)) {
            headBar.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(userName)) {
                // The list opens only if the server reply contains a non-empty userName; a parse
                // failure is only logged, leaving the visible head bar over an empty screen.
                UserApi.getUserById(new ApiCallback(currentActivity) {
                    @Override
                    protected void onSuccess(String json, String code, String message) {

                        try {
                            JSONObject object = new JSONObject(json);
                            if (object != null) {
                                userName = object.optString("userName");
                                sex = object.optString("sex");
                                age = object.optString("age");
                                if (!TextUtils.isEmpty(userName)) {
                                    openPrescribleList(patientUserId, userName, sex, age);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, patientUserId);

            } else {
                openPrescribleList(patientUserId, userName, sex, age);
            }


            // Returning here leaves patientContactFragment null, so back goes straight to the base
            // class's head-left handling.
            return;
        }

        // The head bar is hidden while the picker is showing and made visible again when a list is
        // opened.
        headBar.setVisibility(View.GONE);
        patientContactFragment = new PatientContactSelectFragment();
        Bundle args = new Bundle();
        // Passes num = 1 to the picker.
        args.putInt("num", 1);
        patientContactFragment.setArguments(args);
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.fl_root, patientContactFragment)
                .show(patientContactFragment)
                .commitAllowingStateLoss();
        setPickerTitle();
    }

    @Override
    protected void initData() {

    }

    private void setPickerTitle() {
        headBar.setTitle(getString(R.string.title_choosePatient));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onHeadLeftClick() {
        handleBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Only the back key is routed to handleBack; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Visible list with a picker: go back to the picker. Hidden list with a hidden picker: show
     * the list again. All other cases, including a visible list opened without a picker, fall
     * through to the base class's head-left handling.
     */
    private void handleBack() {
        if (prescribleListFragment != null) {
            if (!prescribleListFragment.isHidden()) {
                if (patientContactFragment != null) {
                    headBar.setVisibility(View.GONE);
                    setPickerTitle();
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .show(patientContactFragment)
                            .hide(prescribleListFragment)
                            .commitAllowingStateLoss();
                } else {
                    super.onHeadLeftClick();
                }
            } else {
                if (patientContactFragment != null) {
                    if (patientContactFragment.isHidden()) {
                        headBar.setVisibility(View.VISIBLE);
                        fragmentManager.beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .show(prescribleListFragment)
                                .commitAllowingStateLoss();
                    } else {

                        super.onHeadLeftClick();
                    }
                } else {
                    super.onHeadLeftClick();
                }
            }
        } else {
            super.onHeadLeftClick();
        }
    }

    @Override
    public void onFinish() {
        headBar.setVisibility(View.VISIBLE);

        // The picker returns a collection, which is copied into a list to take its first entry;
        // userId and age are turned into strings by concatenating with "".
        PatientWithFilte patient = new ArrayList<>(patientContactFragment.getSelectedUsers()).get(0);
        openPrescribleList(patient.userId + "", patient.userName, patient.sex, patient.age + "");
    }
}
