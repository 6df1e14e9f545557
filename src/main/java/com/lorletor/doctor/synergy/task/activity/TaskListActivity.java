/*
 * Shows one category ("tab") of collaboration tasks in an expandable list, chosen by the integer
 * tabInd intent extra, and lets the user open, edit or delete a task. loadTab picks the tab and
 * fetches its TaskGroupModel from TaskApi unless a cached copy is held, then calls the matching
 * bind method. That method rebuilds the shared groups list, passes it to the adapter, expands
 * every group and toggles the empty view. Each tab has its own model field acting as a cache, and
 * setting a field to null makes the next loadTab request it again. onResume and a successful
 * delete clear caches and reload, so the list is refetched when the screen comes back to the
 * foreground.
 */
package com.lorletor.doctor.synergy.task.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.dialog.SubmitDialog;
import com.lorletor.doctor.synergy.model.Task;
import com.lorletor.doctor.synergy.model.TaskGroup;
import com.lorletor.doctor.synergy.model.TaskGroupModel;
import com.lorletor.doctor.synergy.model.TaskGroupStatistic;
import com.lorletor.doctor.synergy.task.activity.adapter.TaskAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 协作任务列表页面
 *
 *
 */
public class TaskListActivity extends BaseFragmentActivity {

    @ViewId(R.id.ActivityTaskAllList_exListView)
    private ExpandableListView exListView;

    /**
     * Shown instead of exListView by updateEmptyView when no group holds any task.
     */
    @ViewId(R.id.ActivityTaskAllList_llEmptyView)
    private View viewEmpty;

    /**
     * Created on the first delete and reused afterwards; its listener is replaced on every
     * confirmDelete call.
     */
    private SubmitDialog deleteDialog;

    /**
     * Created in initView; every bind method and updateEmptyView call it directly, so they depend
     * on initView having run.
     */
    private TaskAdapter adapter;

    /**
     * Cached response for tab 2; null means not loaded and makes loadTab request it. The five
     * fields below play the same role for tabs 3, 4, 5, 6 and 1 respectively.
     */
    private TaskGroupModel todoModel;

    private TaskGroupModel rejectModel;

    private TaskGroupModel sendModel;

    private TaskGroupModel doneModel;

    private TaskGroupModel remindModel;

    private TaskGroupModel teamModel;

    /**
     * Reused list that each bind method clears and refills before passing it to the adapter.
     */
    private List<TaskGroup> groups = new ArrayList<>();

    /**
     * Holds only the tab index taken from the intent in initView; it stays null when no
     * non-negative tabInd extra was given, and loadTab then falls back to tab 2.
     */
    private TaskGroupStatistic currentStatistic = null;

    /**
     * 确定后删除任务
     * confirmDelete
     *
     */
    private void confirmDelete(final Task task) {
        // Asks for confirmation, then sends a status update for the task's showId and reloads the
        // current tab if the reply status is SUCCESS.
        if (deleteDialog == null) {
            deleteDialog = SubmitDialog.create(this);
        }
        // The new listener captures this call's task, so it must be set each time even when the
        // dialog is reused; otherwise a confirm would act on an earlier task.
        deleteDialog.setListener(new SubmitDialog.SubmitListener() {
            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                deleteDialog.dismiss();
                // The error path and a non-success status dismiss this dialog here; on success,
                // for tabs 1 to 6, the reload's own callback dismisses it.
                ProgressDialogHelper.getInstance().showWithMessage(TaskListActivity.this, "删除中...", false);
                String showId = task.getShowId();
                TaskApi.updateTaskStatus(new LoadingCallback() {
                    @Override
                    public void onError(String tag, String errorNos) {
                        ProgressDialogHelper.getInstance().dismiss();
                        ToastUtil.show("删除失败!");
                    }

                    @Override
                    public void onSuccess(String data, String status, String message) {
                        // Only a SUCCESS status, in any letter case, reloads the current tab. Any
                        // other status just closes the progress dialog without a message; a
                        // transport error also says the delete failed.
                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            // All six caches are cleared, so any tab loaded after the delete is
                            // fetched again instead of showing data from before it.
                            todoModel = null;
                            rejectModel = null;
                            sendModel = null;
                            doneModel = null;
                            remindModel = null;
                            teamModel = null;
                            // The current tab's cache was just cleared, so this always issues a
                            // fresh request.
                            loadTab(currentStatistic);
                        } else {
                            ProgressDialogHelper.getInstance().dismiss();
                        }
                    }

                }, showId, -99, "");
            }
        });
        deleteDialog.showWithMessage("确定要删除此任务?");
    }

    /**
     * Shows the tab given by statistic, or tab 2 when statistic is null. Tabs 2 to 6 use
     * getTaskTypePageByTabIndex with the tab index sent as a string; tab 1 uses getTeamTaskList
     * with the teamId intent extra. Any other index matches no case and leaves the list unchanged.
     */
    private void loadTab(TaskGroupStatistic statistic) {
        final int tabInd;
        if (statistic != null) {
            tabInd = statistic.getTabInd();
        } else {
            tabInd = 2;
        }
        switch (tabInd) {
            case 6: {
                // A cached model skips the request and rebinds at once; only a null cache triggers
                // a fetch.
                if (remindModel == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(this, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String tag, String errorNos) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onSuccess(String data, String status, String message) {
                            // The model is stored and bound only when the status is SUCCESS and
                            // data is a JSON object; otherwise remindModel stays null, the list
                            // keeps its previous content, and the next loadTab tries again.
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    remindModel = JSON.parseObject(data, TaskGroupModel.class);
                                    bindRemindTab();
                                }
                            }
                            // Dismissed on every success reply, whatever the status, after any
                            // binding has run.
                            ProgressDialogHelper.getInstance().dismiss();
                        }

                    }, userInfo.user.userId + "", "" + tabInd, 1, 100);

                } else {
                    bindRemindTab();
                }
                break;
            }
            case 5: {
                // Same fetch-or-rebind pattern as tab 6, storing into doneModel.
                if (doneModel == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(this, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String tag, String errorNos) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onSuccess(String data, String status, String message) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    doneModel = JSON.parseObject(data, TaskGroupModel.class);
                                    bindDoneTab();
                                }
                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }

                    }, userInfo.user.userId + "", "" + tabInd, 1, 100);

                } else {
                    bindDoneTab();
                }
                break;
            }
            case 4: {
                // Same pattern for tab 4, storing into sendModel.
                if (sendModel == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(this, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String tag, String errorNos) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onSuccess(String data, String status, String message) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    sendModel = JSON.parseObject(data, TaskGroupModel.class);
                                    bindSendTab();
                                }
                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }

                    }, userInfo.user.userId + "", "" + tabInd, 1, 100);

                } else {
                    bindSendTab();
                }
                break;
            }
            case 3: {
                // Same pattern for tab 3, storing into rejectModel.
                if (rejectModel == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(this, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String tag, String errorNos) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onSuccess(String data, String status, String message) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    rejectModel = JSON.parseObject(data, TaskGroupModel.class);
                                    bindRejectTab();
                                }
                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }

                    }, userInfo.user.userId + "", "" + tabInd, 1, 100);

                } else {
                    bindRejectTab();
                }
                break;
            }
            case 2: {
                if (todoModel == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(this, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String tag, String errorNos) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onSuccess(String data, String status, String message) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    todoModel = JSON.parseObject(data, TaskGroupModel.class);
                                    bindTodoTab();
                                }
                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }

                    }, userInfo.user.userId + "", "" + tabInd, 1, 100);

                } else {
                    bindTodoTab();
                }
                break;
            }
            case 1: {
                // Tab 1 uses a different endpoint that takes the teamId intent extra instead of a
                // tab index.
                if (teamModel == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(this, "加载中...", false);
                    TaskApi.getTeamTaskList(new LoadingCallback() {
                        @Override
                        public void onError(String tag, String errorNos) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onSuccess(String data, String status, String message) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    teamModel = JSON.parseObject(data, TaskGroupModel.class);
                                    bindTeamTab();
                                }
                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }

                    }, userInfo.user.userId + "", getIntent().getStringExtra("teamId"));

                } else {
                    bindTeamTab();
                }
                break;
            }
        }
    }

    /**
     * Tab 6 gets one group built from the model's records with local tag type 3 and no tag name.
     * Like every bind method, a null model still clears the list and updates the adapter, so the
     * empty view appears.
     */
    private void bindRemindTab() {
        groups.clear();
        if (remindModel != null) {
            TaskGroup overdueGroup = new TaskGroup();
            overdueGroup.setTaskGroupLocalTagType(3);
            overdueGroup.setList(remindModel.getRecords());
            groups.add(overdueGroup);
        }
        adapter.setGroups(groups);
        // Expanding runs after setGroups, so the indexes refer to the new groups; initData keeps
        // taps from collapsing them.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    /**
     * Tab 2 is the only tab with two groups: the model's history list first (local tag type 1),
     * then its records (type 4).
     */
    private void bindTodoTab() {
        groups.clear();
        if (todoModel != null) {
            TaskGroup overdueGroup = new TaskGroup();
            overdueGroup.setTaskGroupLocalTagName("已过期");
            overdueGroup.setList(todoModel.getHistory());
            overdueGroup.setTaskGroupLocalTagType(1);
            groups.add(overdueGroup);

            TaskGroup pendingGroup = new TaskGroup();
            pendingGroup.setTaskGroupLocalTagName("待执行");
            pendingGroup.setTaskGroupLocalTagType(4);
            pendingGroup.setList(todoModel.getRecords());
            groups.add(pendingGroup);
        }
        adapter.setGroups(groups);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    /**
     * Tab 3 has a single group of records with local tag type 5.
     */
    private void bindRejectTab() {
        groups.clear();
        if (rejectModel != null) {
            TaskGroup group = new TaskGroup();
            group.setTaskGroupLocalTagType(5);
            group.setList(rejectModel.getRecords());
            groups.add(group);
        }
        adapter.setGroups(groups);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    /**
     * Tab 1 has a single group of the team's records with local tag type 2.
     */
    private void bindTeamTab() {
        groups.clear();
        if (teamModel != null) {
            TaskGroup group = new TaskGroup();
            group.setTaskGroupLocalTagType(2);
            group.setList(teamModel.getRecords());
            groups.add(group);
        }
        adapter.setGroups(groups);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    /**
     * Tab 4 has a single group of records with local tag type 6.
     */
    private void bindSendTab() {
        groups.clear();
        if (sendModel != null) {
            TaskGroup group = new TaskGroup();
            group.setTaskGroupLocalTagType(6);
            group.setList(sendModel.getRecords());
            groups.add(group);
        }
        adapter.setGroups(groups);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    /**
     * Tab 5 has a single group of records with local tag type 7.
     */
    private void bindDoneTab() {
        groups.clear();
        if (doneModel != null) {
            TaskGroup group = new TaskGroup();
            group.setTaskGroupLocalTagType(7);
            group.setList(doneModel.getRecords());
            groups.add(group);
        }
        adapter.setGroups(groups);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        boolean isEmpty = true;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getChildrenCount(i) > 0) {
                isEmpty = false;
                break;
            }
        }
        if (isEmpty) {
            exListView.setVisibility(View.GONE);
            viewEmpty.setVisibility(View.VISIBLE);
        } else {
            exListView.setVisibility(View.VISIBLE);
            viewEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // Only tab 1 sets a right-hand image in initView; the click opens the member screen for
        // the same teamId this list was started with.
        Intent intent = new Intent(this, GroupMemberActivity.class);
        intent.putExtra("teamId", getIntent().getStringExtra("teamId"));
        startActivity(intent);
    }

    @Override
    protected void initView() {
        // The adapter must exist before any bind method runs, since each one calls it directly.
        adapter = new TaskAdapter(this);
        exListView.setAdapter(adapter);
        // -1 when the extra is missing; any negative value leaves currentStatistic null, and
        // loadTab then shows tab 2.
        int type = getIntent().getIntExtra("tabInd", -1);
        if (type >= 0) {
            currentStatistic = new TaskGroupStatistic();
            currentStatistic.setTabInd(type);
            // Only the head bar is set here; tab 6 and any other index keep the default title.
            switch (type) {
                case 1:
                    headBar.setRightImageView(R.drawable.ic_group_member);
                    headBar.setTitle(getIntent().getStringExtra("teamName") + "服务组");
                    break;
                case 2:
                    headBar.setTitle("我的待执行");
                    break;
                case 3:
                    headBar.setTitle("我拒绝的任务");
                    break;
                case 4:
                    headBar.setTitle("我发出的任务");
                    break;
                case 5:
                    headBar.setTitle("我完成的任务");
                    break;
                default:
                    break;
            }
        }
        // Group and child positions are not used; each action works from the Task itself.
        adapter.setOnTaskClickListener(new TaskAdapter.OnTaskClickListener() {
            @Override
            public void onItemClick(int groupPosition, int chidPosition, Task t) {
                // The detail screen is opened by the task's showId, the same key the delete
                // request sends.
                SynergyNavigator.startTaskDetail(TaskListActivity.this.currentActivity, t.getShowId());
            }

            @Override
            public void onModifyClick(int groupPosition, int chidPosition, Task t) {
                SynergyNavigator.startTaskNew(TaskListActivity.this, t);
            }

            @Override
            public void onDeleteClick(int groupPosition, int chidPosition, Task t) {
                confirmDelete(t);
            }
        });
    }

    @Override
    protected void initData() {
        // Returning true consumes group clicks, so headers can't be collapsed and the expansion
        // done by each bind method stays in place.
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the tab 2 to 5 caches are cleared here. remindModel and teamModel are kept, so once
        // loaded, tabs 6 and 1 rebind their cached data on resume instead of fetching again.
        todoModel = null;
        rejectModel = null;
        sendModel = null;
        doneModel = null;
        // The requests read userInfo.user.userId, so nothing is loaded while user info is absent.
        if (userInfo != null && userInfo.user != null) {
            loadTab(currentStatistic);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_task_all_list;
    }
}
