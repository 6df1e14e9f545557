/*
 * Extends the appointment detail screen with editable visit time and place and a refusal reason.
 * Agree writes the edited time and place into the loaded Appoint and sends status "2". Refuse
 * sends status "7" together with the reason. Both go through doUserAppoint with the staff user id,
 * and the screen closes only when the reply code is SUCCESS.
 */
package com.lorletor.doctor.appoint;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.appoint.bean.Appoint;
import com.lorletor.doctor.common.api.DoctorServiceRequests;

/**
 * 约诊处理: a pending appointment is agreed to with the visit time and place, which makes it
 * 待就诊 (status 2), or refused with a reason, which makes it 已拒绝 (status 7).
 */
public class AppointDealActivity extends AppointDetailActivity {
    @ViewId(R.id.et_appoint_time)
    private EditText timeEdit;
    @ViewId(R.id.et_appoint_addr)
    private EditText addrEdit;
    @ViewId(R.id.et_refuse_reason)
    private EditText reasonEdit;
    @ViewId(R.id.tv_agree)
    private TextView agreeView;
    @ViewId(R.id.tv_refuse)
    private TextView refuseView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_appoint_deal;
    }

    @Override
    protected void initView() {
        headBar.setTitle("约诊处理");
        timeEdit.setHint("就诊时间");
        addrEdit.setHint("就诊地点");
        reasonEdit.setHint("拒绝理由");
        agreeView.setText("同意");
        refuseView.setText("拒绝");
        agreeView.setOnClickListener(this);
        refuseView.setOnClickListener(this);
    }

    @Override
    protected void showAppoint(Appoint item) {
        // The base class fills the detail text first; the edit fields are then pre-filled with the
        // current time and place.
        super.showAppoint(item);
        timeEdit.setText(item.appointTime);
        addrEdit.setText(item.appointAddr);
    }

    @Override
    public void onClick(View v) {
        // Clicks before the detail has loaded, or after it failed to parse, do nothing, because
        // there is no appointment to send.
        if (appoint == null) {
            return;
        }
        if (v == agreeView) {
            appoint.appointTime = timeEdit.getText().toString().trim();
            appoint.appointAddr = addrEdit.getText().toString().trim();
            // Agreeing sends an empty reason along with the edited time and place.
            dealAppoint("", "2");
        } else if (v == refuseView) {
            // Refusing sends the time and place as loaded, and the reason may be empty.
            dealAppoint(reasonEdit.getText().toString().trim(), "7");
        }
    }

    private void dealAppoint(String content, String status) {
        DoctorServiceRequests.doUserAppoint(new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errorCode, String errorMsg) {
                ToastUtil.show(TextUtils.isEmpty(errorMsg) ? "网络请求失败，请稍后重试！" : errorMsg);
            }

            @Override
            public void onSuccess(String result, String code, String msg) {
                // A reply can arrive in onSuccess with another code; then its message, or the
                // fallback text, is shown and the screen stays open.
                if ("SUCCESS".equals(code)) {
                    finish();
                } else {
                    ToastUtil.show(TextUtils.isEmpty(msg) ? "网络请求失败，请稍后重试！" : msg);
                }
            }
        }, appoint, userInfo.staff.userId + "", content, status);
    }
}
