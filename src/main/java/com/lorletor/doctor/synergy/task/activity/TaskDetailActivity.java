package com.lorletor.doctor.synergy.task.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.dialog.RefuseDialog;
import com.lorletor.doctor.synergy.dialog.SubmitDialog;
import com.lorletor.doctor.synergy.gallery.ImagePopup;
import com.lorletor.doctor.synergy.model.Task;
import com.lorletor.doctor.synergy.model.TaskComment;
import com.lorletor.doctor.synergy.task.activity.adapter.ImageGridAdapter;
import com.lorletor.doctor.synergy.task.activity.adapter.TaskCommentAdapter;
import com.lorletor.doctor.widget.ScrollViewGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskDetailActivity extends BaseFragmentActivity {

    private TaskDetailActivity self = this;
    private Task task;
    private String taskShowId;

    @ViewId(R.id.appbar)
    private AppBarLayout appBarLayout;

    @ViewId(R.id.cdl_layout)
    private CoordinatorLayout coordinatorLayout;

    @ViewId(R.id.ActivityTaskDetail_tvTitle)
    private TextView tvTitle;
    @ViewId(R.id.ActivityTaskDetail_llBottomLayout)
    private View llBottomLayout;
    @ViewId(R.id.ActivityTaskDetail_llKeyBoard)
    private View llKeyBoard;
    @ViewId(R.id.ActivityTaskDetail_etSendMessage)
    private EditText etSendMessage;
    @ViewId(R.id.ActivityTaskDetail_tvRefuse)
    private TextView tvRefuse;
    @ViewId(R.id.ActivityTaskDetail_tvAccept)
    private TextView tvAccept;
    @ViewId(R.id.ActivityTaskDetail_tvPriority)
    private TextView tvPriority;
    @ViewId(R.id.ActivityTaskDetail_tvAssignName)
    private TextView tvAssignName;
    @ViewId(R.id.ActivityTaskDetail_tvPatientNames)
    private TextView tvPatientNames;
    @ViewId(R.id.ActivityTaskDetail_tvStartTime)
    private TextView tvStartTime;
    @ViewId(R.id.ActivityTaskDetail_tvEndTime)
    private TextView tvEndTime;
    @ViewId(R.id.ActivityTaskDetail_tvRemindText)
    private TextView tvRemindText;
    @ViewId(R.id.ActivityTaskDetail_radioGroup)
    private RadioGroup radioGroup;
    @ViewId(R.id.ActivityTaskDetail_listView)
    private RecyclerView listView;
    @ViewId(R.id.ActivityTaskDetail_gvAnnex)
    private ScrollViewGridView gvAnnex;
    @ViewId(R.id.ActivityTaskDetail_llAnnex)
    private View llAnnex;
    @ViewId(R.id.ActivityTaskDetail_llRemark)
    private View llRemark;
    @ViewId(R.id.ActivityTaskDetail_tvRemark)
    private TextView tvRemark;
    @ViewId(R.id.ActivityTaskDetail_scrollView)
    private ScrollView scrollView;
    @ViewId(R.id.ActivityTaskDetail_ivAddMore)
    private ImageView ivAddMore;
    @ViewId(R.id.ActivityTaskDetail_tvWriteComment)
    private TextView tvWriteComment;
    @ViewId(R.id.ActivityTaskDetail_ivSendMsg)
    private ImageView ivSendMsg;

    private RefuseDialog refuseDialog;
    private SubmitDialog confirmDialog;
    private int remindType = 0;
    private String remindInfo = "";
    private ImageGridAdapter annexAdapter;
    private ImagePopup annexViewer;

    private TaskCommentAdapter commentAdapter;
    private List<TaskComment> allComments = new ArrayList<>();
    private List<TaskComment> commentItems = new ArrayList<>();
    private List<TaskComment> operationItems = new ArrayList<>();

    private void submitOperation(final int status, String remark) {
        ProgressDialogHelper.getInstance().showWithMessage(self, "操作中...", false);
        TaskApi.updateTaskStatus(new LoadingCallback() {
            @Override
            public void onError(String data, String code) {
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.show("操作失败!");
            }

            @Override
            public void onResponse(String data, String code, String message) {
                ProgressDialogHelper.getInstance().dismiss();
                if ("SUCCESS".equalsIgnoreCase(code)) {
                    if (status == -99) { // 已删除
                        finish();
                    } else {
                        loadTask();
                    }
                } else {
                    ToastUtil.show(message);
                }
            }
        }, task.getShowId(), status, remark);
    }

    private void loadTask() {
        if (taskShowId != null) {
            ProgressDialogHelper.getInstance().showWithMessage(self, "加载中...", false);
            TaskApi.getTask(new LoadingCallback() {
                @Override
                public void onError(String data, String code) {
                    ProgressDialogHelper.getInstance().dismiss();
                }

                @Override
                public void onResponse(String data, String code, String message) {
                    ProgressDialogHelper.getInstance().dismiss();
                    if ("SUCCESS".equalsIgnoreCase(code)) {
                        if (JsonUtils.isJsonObject(data)) {
                            task = JSON.parseObject(data, Task.class);
                            if (task != null) {
                                bindTask();
                            }
                        }
                    } else {
                        ToastUtil.show(message);
                    }
                }
            }, taskShowId);

            loadAllComments();
        }
    }

    private void loadComments() {
        commentItems.clear();
        TaskApi.taskMessagePage(new LoadingCallback() {
            @Override
            public void onError(String data, String code) {

            }

            @Override
            public void onResponse(String data, String code, String message) {
                ProgressDialogHelper.getInstance().dismiss();
                if ("SUCCESS".equalsIgnoreCase(code)) {
                    if (JsonUtils.isJsonObject(data)) {
                        String listData = JsonUtils.getJsonString(data, "list");
                        if (JsonUtils.isJsonArray(listData)) {
                            List<TaskComment> list = JSON.parseArray(listData, TaskComment.class);
                            if (list != null && !list.isEmpty()) {
                                commentItems.addAll(list);
                                if (radioGroup.getCheckedRadioButtonId() == R.id.ActivityTaskDetail_rbComment) {
                                    commentAdapter.setComments(commentItems);
                                }
                            }
                        }
                    }
                }
            }
        }, taskShowId, 1, 1, 100);
    }

    private void loadAllComments() {
        allComments.clear();
        TaskApi.taskMessagePage(new LoadingCallback() {
            @Override
            public void onError(String data, String code) {
                ToastUtil.show("获取全部失败");
            }

            @Override
            public void onResponse(String data, String code, String message) {
                ProgressDialogHelper.getInstance().dismiss();
                if ("SUCCESS".equalsIgnoreCase(code)) {
                    if (JsonUtils.isJsonObject(data)) {
                        String listData = JsonUtils.getJsonString(data, "list");
                        if (JsonUtils.isJsonArray(listData)) {
                            List<TaskComment> list = JSON.parseArray(listData, TaskComment.class);
                            if (list != null && !list.isEmpty()) {
                                allComments.addAll(list);
                                if (radioGroup.getCheckedRadioButtonId() == R.id.ActivityTaskDetail_rbAll) {
                                    commentAdapter.setComments(allComments);
                                }
                            }
                        }
                    }
                }
            }
        }, taskShowId, -1, 1, 100);
    }

    private void loadOperations() {
        operationItems.clear();
        TaskApi.taskMessagePage(new LoadingCallback() {
            @Override
            public void onError(String data, String code) {
                ToastUtil.show("获取操作失败");
            }

            @Override
            public void onResponse(String data, String code, String message) {
                if ("SUCCESS".equalsIgnoreCase(code)) {
                    if (JsonUtils.isJsonObject(data)) {
                        String listData = JsonUtils.getJsonString(data, "list");
                        if (JsonUtils.isJsonArray(listData)) {
                            List<TaskComment> list = JSON.parseArray(listData, TaskComment.class);
                            if (list != null && !list.isEmpty()) {
                                operationItems.addAll(list);
                                if (radioGroup.getCheckedRadioButtonId() == R.id.ActivityTaskDetail_rbOperation) {
                                    commentAdapter.setComments(operationItems);
                                }
                            }
                        }
                    }
                }
            }
        }, taskShowId, 0, 1, 100);
    }

    private void bindTask() {
        tvAccept.setOnClickListener(null);

        if (task != null) {
            if (!task.getCreateUser().equalsIgnoreCase(userId)) {
                headBar.hideRight();
            }
            tvTitle.setText(task.getTTitle());
            switch (task.getTStatus()) {
                case -1:
                    tvRefuse.setVisibility(View.GONE);
                    tvAccept.setVisibility(View.VISIBLE);
                    tvAccept.setText("已拒绝任务");
                    tvAccept.setTextColor(Color.parseColor("#999999"));
                    tvAccept.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    break;
                case 0:
                    if (!task.getCreateUser().equalsIgnoreCase(userId)) {
                        tvRefuse.setVisibility(View.VISIBLE);
                        tvAccept.setVisibility(View.VISIBLE);
                        tvAccept.setText("接受任务");
                        tvAccept.setTextColor(Color.parseColor("#FFFFFF"));
                        tvAccept.setBackgroundColor(Color.parseColor("#0099FF"));
                        tvAccept.setOnClickListener(TaskDetailActivity.this);
                    } else {
                        tvRefuse.setVisibility(View.GONE);
                        tvAccept.setVisibility(View.VISIBLE);
                        tvAccept.setText("任务未接受");
                        tvAccept.setTextColor(Color.parseColor("#999999"));
                        tvAccept.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    }
                    break;
                case 1:
                    if (!task.getCreateUser().equalsIgnoreCase(userId)) {
                        tvRefuse.setVisibility(View.GONE);
                        tvAccept.setVisibility(View.VISIBLE);
                        tvAccept.setText("点击完成任务");
                        tvAccept.setTextColor(Color.parseColor("#FFFFFF"));
                        tvAccept.setBackgroundColor(Color.parseColor("#0099FF"));
                        tvAccept.setOnClickListener(TaskDetailActivity.this);
                    } else {
                        tvRefuse.setVisibility(View.GONE);
                        tvAccept.setVisibility(View.VISIBLE);
                        tvAccept.setText("任务未完成");
                        tvAccept.setTextColor(Color.parseColor("#999999"));
                        tvAccept.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    }
                    break;
                case 2:
                    if (!task.getCreateUser().equalsIgnoreCase(userId)) {
                        tvRefuse.setVisibility(View.GONE);
                        tvAccept.setVisibility(View.VISIBLE);
                        tvAccept.setText("点击完成任务");
                        tvAccept.setTextColor(Color.parseColor("#FFFFFF"));
                        tvAccept.setBackgroundColor(Color.parseColor("#0099FF"));
                        tvAccept.setOnClickListener(TaskDetailActivity.this);
                    } else {
                        tvRefuse.setVisibility(View.GONE);
                        tvAccept.setVisibility(View.VISIBLE);
                        tvAccept.setText("任务已过期");
                        tvAccept.setTextColor(Color.parseColor("#999999"));
                        tvAccept.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    }
                    break;
                case 3:
                    tvRefuse.setVisibility(View.GONE);
                    tvAccept.setVisibility(View.VISIBLE);
                    tvAccept.setText("已完成任务");
                    tvAccept.setTextColor(Color.parseColor("#999999"));
                    tvAccept.setBackgroundColor(Color.parseColor("#DFDFDF"));
                    break;
            }

            llBottomLayout.setVisibility(View.VISIBLE);

            switch (task.getTPriority()) {
                case 0:
                    tvPriority.setVisibility(View.GONE);
                    break;
                case 1:
                    tvPriority.setVisibility(View.GONE);
                    break;
                case 2:
                    tvPriority.setVisibility(View.GONE);
                    break;
                case 3:
                    tvPriority.setVisibility(View.VISIBLE);
                    break;
            }

            String assignUsers = task.getTUserName() == null ? "" : task.getTUserName().replace("|", ", ");
            if (assignUsers.startsWith(",")) {
                assignUsers = assignUsers.replaceFirst(",", "");
            }
            if (assignUsers.trim().endsWith(",")) {
                assignUsers = assignUsers.substring(0, assignUsers.length() - 2);
            }

            String dept = task.getpShowName() == null ? "" : task.getpShowName();
            tvAssignName.setText(dept + "    " + assignUsers);

            String patients = task.getTPatientName() == null ? "" : task.getTPatientName().replace("|", ", ");
            if (patients.startsWith(",")) {
                patients = patients.replaceFirst(",", "");
            }
            if (patients.trim().endsWith(",")) {
                patients = patients.substring(0, patients.length() - 2);
            }
            tvPatientNames.setText(patients);

            if (tvPatientNames.getLineCount() > 1) {
                tvPatientNames.setGravity(Gravity.LEFT);
            } else {
                tvPatientNames.setGravity(Gravity.RIGHT);
            }


            SimpleDateFormat format = new SimpleDateFormat("MM/dd");
            SimpleDateFormat format2 = new SimpleDateFormat("MM/dd HH:mm");
            String timeStart = "";
            if (task.getDateStartTime() != null) {
                if (task.isStartAllDay()) {
                    timeStart = format.format(task.getDateStartTime());
                } else {
                    timeStart = format2.format(task.getDateStartTime());
                }
            }
            tvStartTime.setText(timeStart);
            String timeEnd = "";
            if (task.getDateEndTime() != null) {
                if (task.isEndAllDay()) {
                    timeEnd = format.format(task.getDateEndTime());
                } else {
                    timeEnd = format2.format(task.getDateEndTime());
                }
            }
            tvEndTime.setText(timeEnd);

            tvRemindText.setText(RemindActivity.remindLabels.get(task.getTRemindType()));

            if (task.istIsAnnex()) {
                String annexPath = task.getTAnnexPath();
                if (annexPath != null) {
                    String[] split = annexPath.split("\\|");
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i < split.length; i++) {
                        String uri = split[i];
                        if (uri != null && uri.length() > 2) {
                            list.add(split[i]);
                        }
                    }
                    if (list.size() > 0) {
                        llAnnex.setVisibility(View.VISIBLE);
                        annexAdapter.replaceItems(list);
                    }
                }
            } else {
                llAnnex.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(task.getTContent())) {
                llRemark.setVisibility(View.GONE);
            } else {
                llRemark.setVisibility(View.VISIBLE);
                tvRemark.setText(task.getTContent());
            }
        }
    }

    private void listenKeyboard() {
        coordinatorLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //软键盘弹出
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 100) {
                    llBottomLayout.setVisibility(View.GONE);
                    llKeyBoard.setVisibility(View.VISIBLE);

                    appBarLayout.setExpanded(false, true);
                }
                //软键盘收起
                else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > 100) {
                    llKeyBoard.setVisibility(View.GONE);
                    if (task != null) {
                        llBottomLayout.setVisibility(View.VISIBLE);
                    }

                    appBarLayout.setExpanded(true, true);
                }
            }
        });
    }

    @Override
    protected void initBeforeContent() {
        super.initBeforeContent();
        if (CacheHelper.getBoolean(UserPrefKeys.isLargeTextSizeKey, true)) {
            UserApplication.setThemeId(R.style.theme_large);
        } else {
            UserApplication.setThemeId(R.style.theme_small);
        }
        setTheme(UserApplication.getThemeId());
    }

    @Override
    protected void onHeadRightClick() {
        if (task == null) {
            return;
        }
        if (confirmDialog == null) {
            confirmDialog = SubmitDialog.create(this);
        }
        confirmDialog.setListener(new SubmitDialog.SubmitListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                submitOperation(-99, "");
            }
        });
        confirmDialog.showWithMessage("您确定要删除该任务?");
    }

    @Override
    protected void initView() {
        taskShowId = getIntent().getStringExtra("taskShowId");
        loadTask();
    }

    @Override
    protected void initData() {
        headBar.setTitle("任务详情");
        headBar.setRightTextView("删除");
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ActivityTaskDetail_rbAll:
                        if (allComments == null || allComments.isEmpty()) {
                            commentAdapter.setComments(allComments);
                            loadAllComments();
                        } else {
                            commentAdapter.setComments(allComments);
                        }
                        break;
                    case R.id.ActivityTaskDetail_rbComment:
                        if (commentItems == null || commentItems.isEmpty()) {
                            commentAdapter.setComments(commentItems);
                            loadComments();
                        } else {
                            commentAdapter.setComments(commentItems);
                        }
                        break;
                    case R.id.ActivityTaskDetail_rbOperation:
                        if (operationItems == null || operationItems.isEmpty()) {
                            commentAdapter.setComments(operationItems);
                            loadOperations();
                        } else {
                            commentAdapter.setComments(operationItems);
                        }
                        break;
                }
            }
        });
        tvRefuse.setOnClickListener(this);
        tvRemindText.setOnClickListener(this);
        ivSendMsg.setOnClickListener(this);
        tvWriteComment.setOnClickListener(this);

        commentAdapter = new TaskCommentAdapter();
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(commentAdapter);

        annexAdapter = new ImageGridAdapter();
        gvAnnex.setAdapter(annexAdapter);
        gvAnnex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (annexViewer == null) {
                    annexViewer = new ImagePopup(self);
                }
                annexViewer.showImages(annexAdapter.getItems(), position);
                annexViewer.showCenter();
            }
        });

        listenKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4:
                //提醒设置
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    remindInfo = bundle.getString("RemindInfo");
                    remindType = bundle.getInt("RemindType", 0);
                    ProgressDialogHelper.getInstance().showWithMessage(self, "操作中...", false);
                    TaskApi.setRemind(new LoadingCallback() {
                        @Override
                        public void onError(String data, String code) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("操作失败");
                        }

                        @Override
                        public void onResponse(String data, String code, String message) {
                            ProgressDialogHelper.getInstance().dismiss();
                            if ("SUCCESS".equalsIgnoreCase(code)) {
                                tvRemindText.setText("" + remindInfo);
                            }
                        }
                    }, task.getShowId(), remindType);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ActivityTaskDetail_tvRemindText:
                AppUtils.hideKeyboard(this);
                if (task != null) {
                    if (task.getTStatus() == -1) {
                        ToastUtil.show("任务已拒绝");
                        break;
                    }

                    if (task.getTStatus() == 2) {
                        ToastUtil.show("任务已过期");
                        break;
                    }

                    if (task.getTStatus() == 3) {
                        ToastUtil.show("任务已完成");
                        break;
                    }

                    if (task.getTStatus() == 0 || task.getTStatus() == 1) {
                        SynergyNavigator.startRemindForResult(this, 4, remindInfo);
                    }
                }
                break;
            case R.id.ActivityTaskDetail_tvWriteComment:
                llKeyBoard.setVisibility(View.VISIBLE);
                etSendMessage.setFocusable(true);
                etSendMessage.setFocusableInTouchMode(true);
                etSendMessage.requestFocus();
                ((InputMethodManager) etSendMessage.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).showSoftInput(etSendMessage, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.ActivityTaskDetail_tvRefuse:
                AppUtils.hideKeyboard(this);
                if (task == null || task.getTUser() == null
                        || TextUtils.isEmpty(userId) || !task.getTUser().contains(userId)) {
                    ToastUtil.show("您没有操作权限!");
                    break;
                }
                if (refuseDialog == null) {
                    refuseDialog = RefuseDialog.create(self);
                    refuseDialog.setListener(new RefuseDialog.RefuseListener() {
                        @Override
                        public void onCancel() {
                            refuseDialog.dismiss();
                        }

                        @Override
                        public void onSubmit(String reason) {
                            refuseDialog.dismiss();
                            submitOperation(-1, reason);
                        }
                    });
                }
                refuseDialog.show();
                break;
            case R.id.ActivityTaskDetail_tvAccept:
                AppUtils.hideKeyboard(this);
                if (task == null) {
                    break;
                }
                switch (task.getTStatus()) {
                    case 0:  //未接收
                        if (task == null || task.getTUser() == null
                                || TextUtils.isEmpty(userId) || !task.getTUser().contains(userId)) {
                            ToastUtil.show("您没有操作权限!");
                            break;
                        }
                        submitOperation(1, "");
                        break;
                    case 1://已接收(进行中)
                        if (confirmDialog == null) {
                            confirmDialog = SubmitDialog.create(self);
                        }
                        if (task == null || task.getTUser() == null
                                || TextUtils.isEmpty(userId) || !task.getTUser().contains(userId)) {
                            ToastUtil.show("您没有操作权限!");
                            break;
                        }
                        confirmDialog.setListener(new SubmitDialog.SubmitListener() {
                            @Override
                            public void onCancel() {
                                confirmDialog.dismiss();
                            }

                            @Override
                            public void onConfirm() {
                                confirmDialog.dismiss();
                                submitOperation(3, "");
                            }
                        });
                        confirmDialog.showWithMessage("确认完成该任务?");
                        break;
                    case 2://已过期
                        if (confirmDialog == null) {
                            confirmDialog = SubmitDialog.create(self);
                        }
                        if (task == null || task.getTUser() == null
                                || TextUtils.isEmpty(userId) || !task.getTUser().contains(userId)) {
                            ToastUtil.show("您没有操作权限!");
                            break;
                        }
                        confirmDialog.setListener(new SubmitDialog.SubmitListener() {
                            @Override
                            public void onCancel() {
                                confirmDialog.dismiss();
                            }

                            @Override
                            public void onConfirm() {
                                confirmDialog.dismiss();
                                submitOperation(3, "");
                            }
                        });
                        confirmDialog.showWithMessage("确认完成该任务?");
                        break;
                }
                break;
            case R.id.ActivityTaskDetail_ivSendMsg:
                AppUtils.hideKeyboard(this);
                String comment = etSendMessage.getText().toString();
                if (TextUtils.isEmpty(comment)) {
                    ToastUtil.show("评论消息不能为空");
                    break;
                }
                ProgressDialogHelper.getInstance().showWithMessage(self, "操作中...", false);
                TaskApi.taskMessageAdd(new LoadingCallback() {
                    @Override
                    public void onError(String data, String code) {
                        ProgressDialogHelper.getInstance().dismiss();
                        ToastUtil.show("评论失败!");
                    }

                    @Override
                    public void onResponse(String data, String code, String message) {
                        ProgressDialogHelper.getInstance().dismiss();
                        if ("SUCCESS".equalsIgnoreCase(code)) {
                            //添加成功
                            allComments.clear();
                            commentItems.clear();
                            operationItems.clear();
                            etSendMessage.setText("");
                            switch (radioGroup.getCheckedRadioButtonId()) {
                                case R.id.ActivityTaskDetail_rbAll:
                                    loadAllComments();
                                    break;
                                case R.id.ActivityTaskDetail_rbComment:
                                    loadComments();
                                    break;
                                case R.id.ActivityTaskDetail_rbOperation:
                                    loadOperations();
                                    break;
                            }
                        } else {
                            ToastUtil.show(message);
                        }
                    }
                }, taskShowId, userId, comment);
                break;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_task_detail_new;
    }
}
