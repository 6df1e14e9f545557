/*
 * Shows one custom schedule, passed in as the serializable "TaskBean" extra, as title, content and
 * begin time. The edit button opens the editor for it. The head bar's right text asks to confirm
 * deletion and then sends a delete request to the server. The schedule field tracks what is on
 * screen: showSchedule sets it both at start and when the editor returns a changed schedule, so
 * later edits and deletes use the latest version.
 */
package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.workbench.bean.UserSchedule;

public class TaskDetailActivity extends BaseActivity {

    @ViewId(R.id.tv_detail_title)
    private TextView tvTitle;
    @ViewId(R.id.tv_detail_content)
    private TextView tvContent;
    @ViewId(R.id.tv_detail_time)
    private TextView tvTime;
    @ViewId(R.id.btn_edit)
    private Button btnEdit;

    private Bundle extras;
    private UserSchedule schedule;
    /**
     * Request code handed to the editor. onActivityResult does not compare against it and accepts
     * any RESULT_OK reply that carries data.
     */
    public final int editRequestCode = 1;

    @Override
    protected void initBeforeContent() {
        super.initBeforeContent();
        // Android applies a theme only to views inflated after setTheme, so this has to run before
        // the content layout is set.
        setTheme(R.style.AppCompatTheme);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_customtask_detail;
    }

    @Override
    protected void initView() {
        headBar.setTitle(getString(R.string.title_customtask_detail));
        headBar.setRightTextView(getString(R.string.title_customtask_detail_right));
        extras = getIntent().getExtras();
        // The intent must carry extras with a UserSchedule under "TaskBean". showSchedule reads
        // its fields in initData and would throw on a null schedule.
        schedule = (UserSchedule) extras.getSerializable("TaskBean");
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        // The activity itself is the click listener, handled in onClick below.
        btnEdit.setOnClickListener(this);
        showSchedule(schedule);
    }


    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // Opens the delete confirmation dialog.
        confirmDelete();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            // The editor returns the changed schedule under the same "TaskBean" key used to open
            // this screen.
            UserSchedule schedule = (UserSchedule) data.getExtras().getSerializable("TaskBean");
            showSchedule(schedule);
        }
    }

    private void showSchedule(UserSchedule schedule) {
        this.tvTime.setText(schedule.beginTime);
        this.tvContent.setText(schedule.scheduleCon);
        this.tvTitle.setText(schedule.scheduleTitle);
        // Stored last so that edit and delete act on the schedule now displayed.
        this.schedule = schedule;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                Navigator.startEditTask(currentActivity, schedule, editRequestCode);
                break;
        }
    }


    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage("确定要删除该日程安排？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer buffer = new StringBuffer();
                // The endpoint is the base URL followed by module and method query parameters. The
                // schedule is identified by scheduleId alone.
                buffer.append(ApiConfig.baseUrl)
                        .append("module=userScheduleService&method=").append("deleteByScheduleId");
                String url = buffer.toString();
                RequestParams requestParams = new RequestParams();
                requestParams.putParam("scheduleId", schedule.scheduleId);
                // The LoadingCallback is bound to this activity. Results come back through its two
                // onError overloads.
                HttpRequest request = new HttpRequest(new LoadingCallback(currentActivity) {
                    @Override
                    public void onError(String errNo, String strMsg) {
                        // Failure without a message shows a generic busy toast; otherwise the
                        // server's message is shown.
                        if (TextUtils.isEmpty(strMsg)) {
                            ToastUtil.show("系统忙碌，请稍后再试");
                        } else {
                            ToastUtil.show(strMsg);
                        }
                    }

                    @Override
                    public void onError(String errNo, String msg, String data) {
                        // The three-argument overload decides the outcome by msg. "SUCCESS"
                        // confirms the delete and closes this screen. Any other msg shows data,
                        // which becomes the text "null" when data is null.
                        if (!"SUCCESS".equals(msg)) {
                            ToastUtil.show("" + data);
                        } else {
                            ToastUtil.show("删除成功");
                            TaskDetailActivity.this.finish();
                        }
                    }

                });
                request.sendRequest(url, requestParams.buildRequest());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; no request is sent and the schedule stays.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
