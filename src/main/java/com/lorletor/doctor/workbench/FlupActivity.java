/*
 * Walks a doctor through sending survey templates to patients, either in two steps (pick patients,
 * then pick templates) when the intent flag isShowPatientSelectFragment is set, or straight to the
 * template list for user IDs passed in the intent. Both fragments are added once to fl_root and
 * toggled by switchFragment with hide/show, so each keeps its state while the other is on screen.
 * The Next button and the picker's onFinish callback run the same step logic: the first step turns
 * the picked patients into userIds and opens the template list, and the second calls submitFlup.
 * submitFlup posts the user and template IDs through DoctorServiceRequests.pushSurveys and reports
 * the outcome with wording chosen by surveyType.
 */
package com.lorletor.doctor.workbench;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.patient.contact.PatientContactSelectFragment;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.workbench.fragment.ChooseFlupMoudleFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

/**
 * @describe 选择患者  随访模板
 */
public class FlupActivity extends BaseActivity implements PatientContactSelectFragment.OnFinishListener {
    @ViewId(R.id.btn_next)
    private Button           btnNext;
    //desc外面带过来的用户列表
    private ArrayList<String> userIds;
    //选中的患者列表
    private List<PatientWithFilte> selectedPatients = new ArrayList<PatientWithFilte>();
    /**
     * Read once in initView; true makes the patient picker the first step, and back from the
     * template list then returns to it instead of closing.
     */
    private boolean showPatientSelect;

    /**
     * Template IDs read from moduleFragment at the start of every submitFlup call.
     */
    private ArrayList<String> selectedModules;
    //选择患者页面
    private PatientContactSelectFragment patientSelectFragment;
    //选择模板页面 随访表 或问诊表
    private ChooseFlupMoudleFragment     moduleFragment;
    /**
     * Intent value that picks title and result wording; only "1" and "4" have any.
     */
    private String surveyType;

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_flup;
    }

    @Override
    protected void initView() {
        // 是否需要选择用户
        showPatientSelect = getIntent().getBooleanExtra("isShowPatientSelectFragment", false);
        surveyType = getIntent().getStringExtra("surveyType");
        // The right text is set in both modes, but onHeadRightClick only submits while the
        // template list is visible.
        headBar.setRightTextView("确定");
        if (showPatientSelect) {
            // The head bar stays hidden while patients are picked; showModuleFragment makes it
            // visible again.
            headBar.setVisibility(View.GONE);
            headBar.setTitle("选择用户");
            headBar.refresh();
            if (patientSelectFragment == null) {
                patientSelectFragment = new PatientContactSelectFragment();
                fragmentManager.beginTransaction().add(R.id.fl_root, patientSelectFragment).commitAllowingStateLoss();
            }
            switchFragment(patientSelectFragment);
            // 直接展示 模板列表
        } else {
            btnNext.setText("完成");
            setSurveyTitle();
            // 展示模板列表
            showModuleFragment();
        }
        btnNext.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    /** 设置随访表标题 */
    private void setSurveyTitle() {
        // Only "1" and "4" set a title; any other surveyType keeps whatever title the head bar
        // already has.
        switch (surveyType) {
            case "1":
                headBar.setTitle(R.string.title_selectFlupMoudle);
                break;

            case "4":

                headBar.setTitle(R.string.title_selectWenZhenMoudle);
                break;
        }
    }

    /** 显示模板选择 fragment */
    private void showModuleFragment() {
        headBar.setVisibility(View.VISIBLE);
        // The fragment is built once, with arguments holding userIds and surveyType as they are at
        // that moment; later calls only show it again.
        if (moduleFragment == null) {
            moduleFragment = new ChooseFlupMoudleFragment();
            // In the two-step flow userIds is already filled from the picked patients, so the
            // intent's list is only read in the direct mode.
            if (userIds == null) {
                userIds = getIntent().getStringArrayListExtra("userIds");
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("userIds", userIds);
            bundle.putString("surveyType", surveyType);
            moduleFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.fl_root, moduleFragment).commitAllowingStateLoss();
        }
        switchFragment(moduleFragment);
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // Submitting is allowed only while the template list is the visible fragment, so the right
        // text does nothing during patient picking.
        if (moduleFragment != null && !moduleFragment.isHidden()) {
            submitFlup();
        }
    }

    @Override
    protected void onHeadLeftClick() {
        handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The visible fragment tells which step the button is in: picker shown means step
                // one, template list shown means step two.
                if (showPatientSelect) {
                    // 第一步 选择用户
                    if (patientSelectFragment != null && !patientSelectFragment.isHidden()) {
                        // The selection is rebuilt from scratch on each press, so going back and
                        // changing patients replaces the earlier picks instead of adding to them.
                        selectedPatients.clear();
                        HashSet<PatientWithFilte> tempPatients = patientSelectFragment
                                .getSelectedUsers();
                        if (tempPatients != null && tempPatients.size() > 0) {
                            selectedPatients.addAll(tempPatients);
                        }
                        if (!selectedPatients.isEmpty()) {
                            if (userIds != null) {
                                userIds.clear();
                            }
                            for (int i = 0; i < selectedPatients.size(); i++) {
                                if (userIds == null) {
                                    userIds = new ArrayList<String>();
                                }
                                // Concatenating with "" turns each patient's userId into the
                                // String form the ID list holds.
                                userIds.add("" + selectedPatients.get(i).userId);
                            }
                            switchToModuleSelection();
                        } else {
                            ToastUtil.show("请先选择用户");
                        }
                        // 第二步选择模板
                    } else if (moduleFragment != null
                            && !moduleFragment.isHidden()) {
                        submitFlup();
                    }

                } else {
                    // In the direct mode the button only ever submits.
                    if (moduleFragment != null && !moduleFragment.isHidden()) {
                        submitFlup();
                    }
                }
                break;
        }
    }

    /**
     * 显示模板
     */
    private boolean switchToModuleSelection() {
        // Returns true only when it actually moves from the picker to the template list; if the
        // picker is already hidden, only the head bar visibility changes.
        headBar.setVisibility(View.VISIBLE);
        if (!patientSelectFragment.isHidden()) {
            setSurveyTitle();
            btnNext.setText("完成");
            showModuleFragment();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back;
        // Back never reaches super.onKeyDown, so handleBack alone decides whether to step back to
        // the picker or finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            back = false;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    private void handleBack() {
        // In the two-step flow, back on the template list returns to the picker, hiding the head
        // bar and restoring the Next label, while back on the picker closes the activity; the
        // direct mode always finishes.
        if (showPatientSelect) {
            if (patientSelectFragment != null) {
                if (!patientSelectFragment.isHidden()) {
                    finish();
                } else {
                    headBar.setVisibility(View.GONE);
                    if (moduleFragment != null) {
                        if (!moduleFragment.isHidden()) {
                            btnNext.setText("下一步");
                            switchFragment(patientSelectFragment);
                        }
                    }

                }
            }
        } else {
            finish();
        }
    }

    /** 切换到表单选择界面 */
    @Override
    public void onFinish() {
        // Same step logic as the Next button's two-step branch, so the picker can advance or
        // submit by itself; in the direct mode the callback does nothing.
        if (showPatientSelect) {
            // 第一步 选择用户
            if (patientSelectFragment != null && !patientSelectFragment.isHidden()) {
                selectedPatients.clear();
                HashSet<PatientWithFilte> tempPatients = patientSelectFragment.getSelectedUsers();
                if (tempPatients != null && tempPatients.size() > 0) {
                    selectedPatients.addAll(tempPatients);
                }
                if (!selectedPatients.isEmpty()) {
                    if (userIds != null) {
                        userIds.clear();
                    }
                    for (int i = 0; i < selectedPatients.size(); i++) {
                        if (userIds == null) {
                            userIds = new ArrayList<String>();
                        }
                        userIds.add("" + selectedPatients.get(i).userId);
                    }
                    switchToModuleSelection();
                } else {
                    ToastUtil.show("请先选择用户");
                }
                // 第二步选择模板
            } else if (moduleFragment != null && !moduleFragment.isHidden()) {
                submitFlup();
            }
        }
    }

    @Override
    protected void switchFragment(Fragment targetFragment) {
        try {
            // With no current fragment there is nothing to hide, so only the target is shown;
            // afterwards currentFragment tracks the visible one.
            if (currentFragment == null) {
                fragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .show(targetFragment).commitAllowingStateLoss();
                currentFragment = targetFragment;
            } else {
                fragmentManager.beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
                currentFragment = targetFragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交发送随访表
     */
    private void submitFlup() {
        selectedModules = moduleFragment.getResultIds();
        final JSONArray users = new JSONArray();
        final JSONArray modules = new JSONArray();
        // An empty user list stops the submit with a toast before the template check.
        if (userIds.size() <= 0) {
            ToastUtil.show("请先选择用户！");
            return;
        }
        if (selectedModules != null && selectedModules.size() > 0) {

        } else {
            ToastUtil.show("请选择随访模板");
            return;
        }
        // Loops up to the longer list and copies each list into its own JSONArray; e.g. 3 users
        // and 2 templates run 3 rounds, giving users of length 3 and modules of length 2.
        for (int i = 0; i < (userIds.size() > selectedModules.size() ? userIds
                .size() : selectedModules.size()); i++) {
            if (userIds.size() > i) {
                users.put(userIds.get(i));
            }
            if (selectedModules.size() > i) {
                modules.put(selectedModules.get(i));
            }
        }
        // The reply is judged by code alone: "SUCCESS" opens the success dialog, and any other
        // code or an error shows the failure toast.
        DoctorServiceRequests
                .pushSurveys(new LoadingCallback(currentActivity) {

                    @Override
                    public void onError(String code, String message) {
                        showSubmitFailure();

                    }

                    @Override
                    public void onResponse(String data, String code,
                                           String message) {
                        if ("SUCCESS".equals(code)) {
                            FlupActivity.this.showSubmitSuccess();
                        } else {
                            showSubmitFailure();
                        }
                    }
                }, users, modules, userId);
    }

    /** 显示表格提交失败的提示语 */
    private void showSubmitFailure() {
        // Only types "1" and "4" have a failure toast; other types fail silently.
        switch (surveyType) {
            case "1":
                ToastUtil.show("随访表发送失败");
                break;

            case "4":

                ToastUtil.show("问诊表发送失败");
                break;
        }
    }

    /** 发送成功后 显示提示信息，点击后 关闭当前 Activity */
    protected void showSubmitSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage(getSubmitSuccessMessage());
        // The activity closes only when the dialog's button is pressed, not when the dialog
        // appears.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                currentActivity.finish();
            }
        });
        builder.create().show();

    }

    /** 获取提交成功时  提示语 */
    private String getSubmitSuccessMessage() {
        // Starts empty, so a surveyType other than "1" or "4" gives the dialog an empty message.
        String tips = "";
        switch (surveyType) {
            case "1":
                tips = "随访表发送成功";
                break;

            case "4":

                tips = "问诊表发送成功";
                break;
        }
        return tips;
    }

}
