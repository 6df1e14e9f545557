/*
 * Edits one free-text entry whose purpose comes from the "type" extra: feedback (YJFK), the
 * doctor's intro (YSJJ), the doctor's specialty (YSSC) or a suggestion (TJJY). initView reads the
 * extras and sets the hint, button text and title. initData fills in the existing text, fetching
 * staff info for YSJJ and YSSC. The submit button checks the input and passes it to submitAdvice.
 * Feedback and profile fields go to the server and the screen closes on success, while a
 * suggestion is handed back to the caller through setResult without any request.
 */
package com.lorletor.doctor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.model.Doctor;

/**
 * 意见反馈
 */
public class AdviceActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(R.id.et_advice)
    private EditText etAdvice;
    @ViewId(R.id.btn_sub)
    private Button btnSub;

    /**
     * Holds one of YJFK, YSJJ, YSSC or TJJY when set from the extras; a missing or null extra
     * falls back to YJFK, so the string switches never see null.
     */
    private String requestType;
    private String title;
    private String typeDetail;
    /**
     * Index sent back with a TJJY result; it is -1 when the extra is missing and 0 when no extras
     * were given at all.
     */
    private int position;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_advice;
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            requestType = bundle.getString("type", "YJFK");
            typeDetail = bundle.getString("typeDetail", null);
            title = bundle.getString("titleName", null);
            position = bundle.getInt("position", -1);
        } else {
            requestType = "YJFK";
            title = "意见反馈";
        }

        // Maps the request code to an index used only to pick the hint; an unknown code gives -1
        // and leaves the layout's hint and button text unchanged.
        int type = -1;
        switch (requestType) {
            case "YJFK":
                type = 0;
                break;
            case "YSJJ":
                type = 1;
                break;
            case "YSSC":
                type = 2;
                break;
            case "TJJY":
                type = 3;
                break;
        }
        switch (type) {
            case 1:
                etAdvice.setHint("在这里编辑您的简介");
                break;
            case 2:
                etAdvice.setHint("在这里编辑您的擅长领域");
                break;
            case 3:
                etAdvice.setHint("在这里编辑您的建议");
                btnSub.setText("保存");
                break;
        }
        // title stays null when extras exist without titleName.
        headBar.setTitle(title);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        btnSub.setOnClickListener(this);
        if ("YJFK".equals(requestType)) {
            //意见反馈
        } else if ("TJJY".equals(requestType)) {
            //添加建议
            etAdvice.setText(typeDetail);
            // Puts the cursor after the existing text; a null suggestion leaves the field empty
            // with the cursor at 0.
            etAdvice.setSelection(typeDetail == null ? 0 : typeDetail.length());
        } else if ("YSJJ".equals(requestType) || "YSSC".equals(requestType)) {
            // On success the fetched staff record replaces userInfo.staff and is saved to
            // UserSession before the matching field is copied into the editor.
            UserApi.getStaffInfo(new ApiCallback(currentActivity) {
                @Override
                protected void onSuccess(String data, String code, String message) {
                    if (null != userInfo) {
                        userInfo.staff = JsonUtils.fromJson(data, Doctor.class);
                        UserSession.setUserInfo(userInfo);
                        //拿到医生信息
                        switch (requestType) {
                            case "YSJJ":
                                String staffDesc = userInfo.staff.staffDesc;
                                etAdvice.setText(staffDesc);
                                etAdvice.setSelection(staffDesc == null ? 0 : staffDesc.length());
                                break;
                            case "YSSC":
                                String gootAt = userInfo.staff.gootAt;
                                etAdvice.setText(gootAt);
                                etAdvice.setSelection(gootAt == null ? 0 : gootAt.length());
                                break;
                        }
                    }
                }
            }, userInfo.staff.staffId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sub) {
            // Checked before anything else, so even a TJJY suggestion, which never contacts the
            // server, needs a logged-in user.
            if (null == userInfo) {
                ToastUtil.show("请先登录！");
                return;
            }
            String etInfo = etAdvice.getText().toString();
            // Only empty text is rejected; input made only of spaces is not empty and is
            // submitted.
            if (TextUtils.isEmpty(etInfo)) {
                ToastUtil.show("内容不能为空");
            } else {
                submitAdvice(etInfo);
            }
        }
    }

    private void submitAdvice(final String text) {
        // Shared by the three server requests: on success it copies the new YSJJ or YSSC text into
        // the session's staff record, so the session matches what was sent, and then closes the
        // screen.
        ApiCallback loader = new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String data, String code, String message) {
                ToastUtil.show("提交成功！");
                switch (requestType) {
                    case "YJFK":
                        //意见反馈
                        break;
                    case "YSJJ":
                        if (null != userInfo) {
                            userInfo.staff.staffDesc = text;
                            UserSession.setUserInfo(userInfo);
                        }
                        break;
                    case "YSSC":
                        if (null != userInfo) {
                            userInfo.staff.gootAt = text;
                            UserSession.setUserInfo(userInfo);
                        }
                        break;
                }
                AdviceActivity.this.finish();
            }
        };
        switch (requestType) {
            case "YJFK":
                //意见反馈
                DoctorServiceRequests.addMsg(loader, "" + userInfo.user.userId, "YJFK", text);
                break;
            case "YSJJ":
                //医生简介
                DoctorServiceRequests.updateStaffUserInfo(loader, staffId, "staffDesc", text);
                break;
            case "YSSC":
                //医生擅长
                DoctorServiceRequests.updateStaffUserInfo(loader, staffId, "gootAt", text);
                break;
            case "TJJY":
                // A suggestion goes back to the caller under "suggest" with the position it came
                // with; for example, position 3 in gives position 3 out with RESULT_OK, and no
                // loader is used.
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("suggest", text);
                bundle.putInt("position", position);
                i.putExtras(bundle);
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }
}
