/*
 * Loads one appointment by the "appointId" extra through getMcAppointById, parses the reply into
 * an Appoint and shows it as labelled lines in one TextView. Subclasses reuse the loaded appoint
 * field and override showAppoint to fill more views.
 */
package com.lorletor.doctor.appoint;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.JsonUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.appoint.bean.Appoint;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;

/**
 * 约诊详情: the appointment named by the "appointId" extra.
 */
public class AppointDetailActivity extends BaseActivity {
    /**
     * The index is the numeric status, from 1 申请中 to 7 已拒绝; index 0 gives no text.
     */
    private final String[] statusNames = {"", "申请中", "待就诊", "约诊失败", "已就诊", "已爽约", "已取消", "已拒绝"};

    @ViewId(R.id.tv_appoint_detail)
    protected TextView detailText;
    /**
     * This stays null until a reply parses. It is protected so the deal screen can edit the
     * appointment and send it.
     */
    protected Appoint appoint;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_appoint_detail;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        headBar.setTitle("约诊详情");
    }

    @Override
    protected void initData() {
        DoctorServiceRequests.getMcAppointById(new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errorCode, String errorMsg) {
                ToastUtil.show("网络请求失败，请稍后重试！");
            }

            @Override
            public void onSuccess(String data, String status, String msg) {
                // parseObject returns null on unparsable JSON, and then nothing is shown.
                appoint = JsonUtil.parseObject(data, Appoint.class);
                if (appoint != null) {
                    showAppoint(appoint);
                }
            }
        }, (String) getIntent().getSerializableExtra("appointId"));
    }

    protected void showAppoint(Appoint item) {
        // It stays 0 when parsing fails, and 0 maps to no status text.
        int status = 0;
        try {
            status = Integer.parseInt(item.status);
        } catch (NumberFormatException e) {
            // an empty or non-numeric status shows no status text
        }
        StringBuilder text = new StringBuilder();
        // These two combined values always contain brackets, so their lines are never empty and
        // never left out.
        appendLine(text, "患者", item.userName + "(" + item.sex + " | " + item.age + ")");
        appendLine(text, "主要疾病", item.mainIll);
        appendLine(text, "症状描述", item.symptomDesc);
        appendLine(text, "约诊医生", item.staffName + "(" + item.depName + " | " + item.staffTypeName + ")");
        appendLine(text, "申请时间", item.createTime);
        appendLine(text, "就诊时间", item.appointTime);
        appendLine(text, "就诊地点", item.appointAddr);
        // For example, status "2" shows 待就诊, while "0", "8" or "abc" give "", which appendLine
        // leaves out.
        appendLine(text, "状态", status > 0 && status < statusNames.length ? statusNames[status] : "");
        appendLine(text, "拒绝理由", item.refuseCon);
        // trim removes the newline after the last line.
        detailText.setText(text.toString().trim());
    }

    /** Empty values are left out. */
    private static void appendLine(StringBuilder text, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            // The label and value are joined with a full-width colon, and each line ends with a
            // newline.
            text.append(label).append("：").append(value).append('\n');
        }
    }

    @Override
    public void onClick(View v) {
    }
}
