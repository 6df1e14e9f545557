/*
 * Hosts MakePrescribeFragment for creating or editing a prescription for the patient given by the
 * intent's patientUserId. The fragment receives the patient ID plus optional prescription, test
 * result and health plan IDs as arguments. The head bar shows the patient's name, sex and age,
 * fetched through UserApi.getUserById when the intent has no userName. The head bar's right text
 * opens the fragment's template chooser, and initData loads the drug dictionary.
 */
package com.lorletor.doctor.workbench;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.DrugDictionary;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.workbench.fragment.MakePrescribeFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成处方
 */
public class MakePrescribeActivity extends BaseActivity {

    private String userPrescribeId;
    private String patientUserId;
    private MakePrescribeFragment prescribeFragment;
    private String userName;
    private String age;
    private String sex;
    private String testResultId;
    private String healthyId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_prescriptionlist;
    }

    @Override
    protected void initView() {

        //编辑传过来的处方Id
        userPrescribeId = getIntent().getStringExtra("userPrescribleId");
        //患者的id
        patientUserId = getIntent().getStringExtra("patientUserId");
        //患者的用户名
        userName = getIntent().getStringExtra("userName");

        //年龄
        age = getIntent().getStringExtra("age");
        //性别
        sex = getIntent().getStringExtra("sex");

        //测量结果id
        testResultId = getIntent().getStringExtra("testResulId");

        //健康计划ID
        healthyId = getIntent().getStringExtra("healthyId");


        // Without a patientUserId, neither the title nor the fragment is set up.
        if(!TextUtils.isEmpty(patientUserId)) {
            if (TextUtils.isEmpty(userName)) {
                // The fragment is added right away; the title is filled in later, when the user
                // lookup returns.
                UserApi.getUserById(new ApiCallback(currentActivity) {
                    @Override
                    protected void onSuccess(String data, String errorCode, String apiName) {
                        try {
                            JSONObject jo = new JSONObject(data);
                            if (jo != null) {
                                // optString gives empty strings for missing fields, which
                                // setupHeadBar treats as absent, showing the name alone.
                                userName = jo.optString("userName");
                                sex = jo.optString("sex");
                                age = jo.optString("age");
                                MakePrescribeActivity.this.setupHeadBar();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, patientUserId);
            } else {
                setupHeadBar();
            }

            prescribeFragment = new MakePrescribeFragment();
            //初始化参数
            Bundle bundle = new Bundle();
            bundle.putString("patientUserId", patientUserId);
            // testResulId and healthyId are put only when non-empty, while userPrescribleId is put
            // whenever it is non-null.
            if(TextUtils.isEmpty(testResultId) == false) {
                bundle.putString("testResulId", testResultId);
            }
            if (userPrescribeId != null)
                bundle.putString("userPrescribleId", userPrescribeId);
            if(TextUtils.isEmpty(healthyId) == false){
                bundle.putString("healthyId",healthyId);
            }

            prescribeFragment.setArguments(bundle);

            fragmentManager.beginTransaction()
                    .add(R.id.fl_root, prescribeFragment)
                    .show(prescribeFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    /**
     * Loads the drug dictionary with this activity as context, independent of the patient setup in
     * initView.
     */
    @Override
    protected void initData() {
        // 初始化药方字典
            DrugDictionary.getInstance().init(currentActivity);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // 选择模板
        if (prescribeFragment != null) {
            // The 选择模板 button set in setupHeadBar leads here.
            prescribeFragment.chooseTemplate();
        }
    }

    private void setupHeadBar(){
        // Sex and age are shown only together; if either is empty, the title is just the name.
        if (!TextUtils.isEmpty(sex) && !TextUtils.isEmpty(age)) {
            try {
                // sex is a code indexing sexArray: "1" gives 男, "2" gives 女, "0" an empty label.
                // sex is then overwritten with the label, so a later call fails to parse it and
                // the catch still shows that label.
                int sexIndex = Integer.parseInt(sex);
                String[] sexArray = new String[]{"", "男", "女"};
                sex = sexArray[sexIndex];

                headBar.setTitle(userName + "（" + sex + "，" + age + "）");
            } catch (NumberFormatException e) {
                e.printStackTrace();
                headBar.setTitle(userName + "（" + sex + "，" + age + "）");
            }
        } else {
            headBar.setTitle(userName);
        }
        headBar.setRightTextView("选择模板");
    }
}
