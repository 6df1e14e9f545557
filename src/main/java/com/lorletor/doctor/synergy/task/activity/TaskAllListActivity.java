/*
 * Shows the current user's tasks in an always-expanded ExpandableListView, split into six tabs
 * (index 0 to 5) that the user picks from a title-bar popup. Each tab's page is fetched once
 * through TaskApi, parsed into a TaskGroupModel and cached in its own tabNModel field. The
 * matching showTabNGroups method then turns that cache into TaskGroup rows for TaskExpandAdapter.
 * Completing or deleting a task clears the current tab's cache and calls loadTabGroups again, so
 * the list is refetched. onResume clears every cache, loads the current tab (tab 2 when none is
 * chosen) and reloads the per-tab counts that fill the popup.
 */
package com.lorletor.doctor.synergy.task.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.lorletor.doctor.synergy.gallery.TaskSelectPopup;
import com.lorletor.doctor.synergy.model.Task;
import com.lorletor.doctor.synergy.model.TaskGroup;
import com.lorletor.doctor.synergy.model.TaskGroupModel;
import com.lorletor.doctor.synergy.model.TaskGroupStatistic;
import com.lorletor.doctor.synergy.task.activity.adapter.TaskExpandAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有任务
 */
public class TaskAllListActivity extends BaseFragmentActivity {

    /**
     * Points at the activity itself so the anonymous listeners below can pass it where plain
     * "this" would be the listener object.
     */
    private TaskAllListActivity activity = this;

    @ViewId(R.id.ActivityTaskAllList_exListView)
    private ExpandableListView exListView;

    private TaskExpandAdapter taskAdapter;

    /**
     * Built lazily on the first title click and reused after that; its listeners capture this
     * activity's fields.
     */
    private TaskSelectPopup tabPopup;
    /**
     * Arrow icons swapped on the title text. Open is shown while the popup is closed and close
     * while it is showing; both get bounds in initData.
     */
    private Drawable openIcon;
    private Drawable closeIcon;
    private View emptyView;

    /**
     * Shared list that every showTabNGroups clears and refills before handing it to the adapter,
     * so it only ever holds the current tab's groups.
     */
    private List<TaskGroup> groups = new ArrayList<>();
    /**
     * Per-tab counts from getTaskTypeCounts, replaced as a whole on each successful response and
     * given to the popup as its items.
     */
    private List<TaskGroupStatistic> statistics = new ArrayList<>();

    /**
     * The tab the user is on. While it is null, loadTabGroups and resetTabModel treat the tab
     * index as 2.
     */
    private TaskGroupStatistic selectedStatistic = null;
    /**
     * One cache per tab index 0 to 5. Null means the next loadTabGroups for that index goes to the
     * network, and a non-null value is redrawn without a request.
     */
    private TaskGroupModel tab0Model;
    private TaskGroupModel tab1Model;
    private TaskGroupModel tab2Model;
    private TaskGroupModel tab3Model;
    private TaskGroupModel tab4Model;
    private TaskGroupModel tab5Model;

    /**
     * One dialog shared by complete and delete. Each action installs its own listener before
     * showing it, so the most recent action decides what confirm does.
     */
    private SubmitDialog confirmDialog;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_task_all_list;
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // The right header button opens task creation with no task, unlike onTaskModify, which
        // passes the task to edit.
        SynergyNavigator.startTaskNew(currentActivity, null);
    }

    @Override
    protected void onHeadCenterClick() {
        // 创建UI
        if (tabPopup == null) {
            // The popup is created once and kept in the field, so the listeners registered here
            // stay the same for the whole life of the activity.
            tabPopup = new TaskSelectPopup(currentActivity);
            tabPopup.setListener(new TaskSelectPopup.TaskSelectListener() {
                @Override
                public void onTaskSelected(TaskGroupStatistic statistic) {
                    // The choice is stored before loadTabGroups runs because loadTabGroups and
                    // later resetTabModel read the tab index from selectedStatistic.
                    selectedStatistic = statistic;
                    headBar.setTitle(selectedStatistic.getTabName());
                    tabPopup.dismiss();
                    // load Model
                    loadTabGroups(selectedStatistic);
                }
            });

            tabPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Fires however the popup closes, by selection or by touching outside, so the
                    // title arrow always goes back to the open icon.
                    headBar.titleView.setCompoundDrawables(null, null, openIcon, null);
                }
            });
        }

        // Passes the current selection so the popup can reflect it. The items are set right after
        // showing, from whatever counts have loaded so far, which may be none yet.
        tabPopup.showAt(headBar, selectedStatistic);

        tabPopup.setItems(statistics);
        headBar.titleView.setCompoundDrawables(null, null, closeIcon, null);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        // The adapter is attached before any data exists. Rows appear only after a showTabNGroups
        // call gives it groups.
        taskAdapter = new TaskExpandAdapter();
        exListView.setAdapter(taskAdapter);
        taskAdapter.setListener(new TaskExpandAdapter.TaskActionListener() {
            @Override
            public void onTaskClick(int groupPosition, int childPosition, Task task) {
                SynergyNavigator.startTaskDetail(currentActivity, task.getShowId());
            }

            @Override
            public void onTaskCheck(int groupPosition, int childPosition, Task task, CheckedTextView ck) {
                // The CheckedTextView is not toggled here. Its state changes only through
                // completeTask's request and the reload that follows it.
                completeTask(task);
            }

            @Override
            public void onTaskModify(int groupPosition, int childPosition, Task task) {
                // 跳转到任务创建
                SynergyNavigator.startTaskNew(activity, task);
            }

            @Override
            public void onTaskDelete(int groupPosition, int childPosition, Task task) {
                deleteTask(task);
            }

        });
    }

    @Override
    protected void initData() {
        // Placeholder title until the count response or a popup choice replaces it with a tab
        // name.
        headBar.setTitle("所有待执行任务");
        headBar.setRightImageView(R.drawable.icon_synergy_more);

        TextView tv = headBar.getTitleTextView();
        Resources res = getResources();

        // setCompoundDrawables draws a drawable using its current bounds, so each icon gets bounds
        // set to its minimum size. Without them the arrow would not appear.
        openIcon = res.getDrawable(R.drawable.icon_task_all_message_open);
        openIcon.setBounds(0, 0, openIcon.getMinimumWidth(), openIcon.getMinimumHeight());
        closeIcon = res.getDrawable(R.drawable.icon_task_all_message_close);
        closeIcon.setBounds(0, 0, closeIcon.getMinimumWidth(), closeIcon.getMinimumHeight());

        tv.setCompoundDrawables(null, null, openIcon, null);
        tv.setCompoundDrawablePadding(15);

        //设置默认打开，组不能被折叠的代码
        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the group click, so ExpandableListView never runs its own
            // expand and collapse toggle. Groups open only through the expandGroup loops in the
            // show methods.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Shown in place of the list by updateEmptyView when no group has any children.
        emptyView = findViewById(R.id.ActivityTaskAllList_llEmptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing every cache on each resume means a return from task detail or task creation
        // always refetches the tab instead of showing a stale copy.
        tab0Model = null;
        tab1Model = null;
        tab2Model = null;
        tab3Model = null;
        tab4Model = null;
        tab5Model = null;

        // Both requests need userInfo.user.userId, so nothing loads, and the list stays as it was,
        // when there is no logged-in user.
        if (userInfo != null && userInfo.user != null) {
            // 根据当前Tab进行请求
            loadTabGroups(selectedStatistic);
            // 请求所有的任务统计
            TaskApi.getTaskTypeCounts(new LoadingCallback() {
                @Override
                public void onError(String id, String error) {
                }

                // The three-argument callback is the path this class treats as a reply: the first
                // argument carries the JSON text and the second carries the status string compared
                // with SUCCESS.
                @Override
                public void onError(String id, String result, String value) {
                    if ("SUCCESS".equalsIgnoreCase(result) && JsonUtils.isJsonArray(id)) {
                        List<TaskGroupStatistic> tgs = com.alibaba.fastjson.JSON.parseArray(id, TaskGroupStatistic.class);
                        // An empty or unparseable array returns early, keeping the previous
                        // statistics and skipping default selection.
                        if (tgs != null && !tgs.isEmpty()) {
                            statistics.clear();
                            statistics.addAll(tgs);
                        } else {
                            return;
                        }

                        // 请求成功后，选择默认值
                        if (selectedStatistic == null) {
                            for (TaskGroupStatistic item : statistics) {
                                if (item.getTabInd() == 2) {
                                    selectedStatistic = item;
                                    headBar.setTitle(selectedStatistic.getTabName());
                                    break;
                                }
                            }
                        }
                    }
                }
            }, userInfo.user.userId + "", "");
        }
    }

    /**
     * Shows the tab given by selectedItem, or tab 2 when it is null. A cached model is redrawn at
     * once. Otherwise a progress dialog blocks the screen while tab N's page is fetched with the
     * tab index as a string and the fixed arguments 1 and 100. Indexes outside 0 to 5 fall through
     * to default and change nothing on screen. All six cases share this shape and differ only in
     * the field and show method used.
     */
    private void loadTabGroups(TaskGroupStatistic selectedItem){
        groups.clear();

        int selectedType = selectedItem != null ? selectedItem.getTabInd() : 2;

        switch (selectedType) {
            case 0:
                if (tab0Model == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(activity, "加载中...", false);
                    // On a transport failure the two-argument callback dismisses the progress
                    // dialog and toasts. The cache stays null, so the next call for this tab tries
                    // again.
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onError(String data, String status, String extra) {
                            // If the status is not SUCCESS or the data is not a JSON object,
                            // tab0Model stays null and the old rows stay on screen. The dialog is
                            // still dismissed below.
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    tab0Model = com.alibaba.fastjson.JSON.parseObject(data, TaskGroupModel.class);
                                    showTab0Groups();
                                }
                            }
                            // Dismissal sits outside the status checks so the blocking dialog
                            // closes on every reply, parsed or not.
                            ProgressDialogHelper.getInstance().dismiss();
                        }
                    }, userInfo.user.userId + "", "0", 1, 100);
                } else {
                    showTab0Groups();
                }
                break;
            case 1:
                if (tab1Model == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(activity, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onError(String data, String status, String extra) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    tab1Model = com.alibaba.fastjson.JSON.parseObject(data, TaskGroupModel.class);
                                    showTab1Groups();
                                }
                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }
                    }, userInfo.user.userId + "", "1", 1, 100);
                } else {
                    showTab1Groups();
                }
                break;
            case 2:
                if (tab2Model == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(activity, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onError(String data, String status, String extra) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    tab2Model = com.alibaba.fastjson.JSON.parseObject(data, TaskGroupModel.class);
                                    showTab2Groups();
                                }

                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }
                    }, userInfo.user.userId + "", "2", 1, 100);
                } else {
                    showTab2Groups();
                }
                break;
            case 3:
                if (tab3Model == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(activity, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onError(String data, String status, String extra) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    tab3Model = com.alibaba.fastjson.JSON.parseObject(data, TaskGroupModel.class);
                                    showTab3Groups();
                                }
                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }
                    }, userInfo.user.userId + "", "3", 1, 100);
                } else {
                    showTab3Groups();
                }
                break;
            case 4:
                if (tab4Model == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(activity, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onError(String data, String status, String extra) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    tab4Model = com.alibaba.fastjson.JSON.parseObject(data, TaskGroupModel.class);
                                    showTab4Groups();
                                }
                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }
                    }, userInfo.user.userId + "", "4", 1, 100);
                } else {
                    showTab4Groups();
                }
                break;
            case 5:
                if (tab5Model == null) {
                    ProgressDialogHelper.getInstance().showWithMessage(activity, "加载中...", false);
                    TaskApi.getTaskTypePageByTabIndex(new LoadingCallback() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            ProgressDialogHelper.getInstance().dismiss();
                            ToastUtil.show("获取失败!");
                        }

                        @Override
                        public void onError(String data, String status, String extra) {
                            if ("SUCCESS".equalsIgnoreCase(status)) {
                                if (JsonUtils.isJsonObject(data)) {
                                    tab5Model = com.alibaba.fastjson.JSON.parseObject(data, TaskGroupModel.class);
                                    showTab5Groups();
                                }

                            }
                            ProgressDialogHelper.getInstance().dismiss();
                        }
                    }, userInfo.user.userId + "", "5", 1, 100);
                } else {
                    showTab5Groups();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles a task between statuses 3 and 1 after confirmation. For example, a task with tStatus
     * 3 is sent 1, and a task with tStatus 1 or 2 is sent 3.
     */
    private void completeTask(final Task task) {
        // Only proceeds when the task's TUser value contains the logged-in userId. A null task, a
        // null TUser or an empty userId all end in the no-permission toast.
        if (task == null || task.getTUser() == null || TextUtils.isEmpty(userId) || !task.getTUser().contains(userId)) {
            ToastUtil.show("您没有操作权限!");
            return;
        }

        // The current tab's cache is cleared before the dialog appears, so even a cancelled
        // confirmation makes the next load of this tab refetch.
        resetTabModel();

        if (confirmDialog == null) {
            confirmDialog = SubmitDialog.create(activity);
        }

        confirmDialog.setListener(new SubmitDialog.SubmitListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                confirmDialog.dismiss();

                // This progress dialog is not dismissed on success. The reload it triggers shows
                // and dismisses the dialog itself, because the cache was cleared.
                ProgressDialogHelper.getInstance().showWithMessage(activity, "提交中...", false);
                // 状态为3时改回1，否则改为3
                int status = (task.getTStatus() == 3) ? 1 : 3;
                TaskApi.updateTaskStatus(new LoadingCallback() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        ProgressDialogHelper.getInstance().dismiss();
                        ToastUtil.show("提交失败!");
                    }

                    @Override
                    public void onError(String data, String status, String extra) {
                        // On SUCCESS the current tab is reloaded. Any other status just closes the
                        // dialog and leaves the list unchanged.
                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            // 调用列表的数据
                            loadTabGroups(selectedStatistic);

                        } else {
                            ProgressDialogHelper.getInstance().dismiss();
                        }
                    }
                }, task.getShowId(), status, "");

            }
        });
        confirmDialog.showWithMessage("确认完成该任务?");
    }

    /**
     * Deletes through the same status-update call as completion, sending status -99 for the task's
     * showId once the user confirms.
     */
    private void deleteTask(final Task task) {
        if (confirmDialog == null) {
            confirmDialog = SubmitDialog.create(activity);
        }

        confirmDialog.setListener(new SubmitDialog.SubmitListener() {
            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                // Unlike completeTask, the cache is cleared only after confirmation, so cancelling
                // a delete keeps the cached tab.
                resetTabModel();

                ProgressDialogHelper.getInstance().showWithMessage(activity, "删除中...", false);
                int status = -99;
                String taskId = task.getShowId();
                TaskApi.updateTaskStatus(new LoadingCallback() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        ProgressDialogHelper.getInstance().dismiss();
                        ToastUtil.show("删除失败!");
                    }

                    @Override
                    public void onError(String data, String status, String extra) {
                        // The reload after a successful delete fetches afresh because
                        // resetTabModel ran first. Its reply closes the progress dialog shown
                        // above.
                        if ("SUCCESS".equalsIgnoreCase(status)) {
                            // 调用列表的数据
                            loadTabGroups(selectedStatistic);

                        } else {
                            ProgressDialogHelper.getInstance().dismiss();
                        }
                    }
                }, taskId, status, "");

            }
        });
        confirmDialog.showWithMessage("确定要删除此任务?");
    }

    /**
     * Nulls only the cache of the tab that selectedStatistic names, defaulting to 2 like
     * loadTabGroups, so the next loadTabGroups for that tab goes to the network.
     */
    private void resetTabModel() {
        int index = selectedStatistic != null ? selectedStatistic.getTabInd() : 2;

        switch (index) {
            case 0:
                tab0Model = null;
                break;
            case 1:
                tab1Model = null;
                break;
            case 2:
                tab2Model = null;
                break;
            case 3:
                tab3Model = null;
                break;
            case 4:
                tab4Model = null;
                break;
            case 5:
                tab5Model = null;
                break;
            default:
                break;
        }
    }

    /**
     * Tab 0 gets two groups, the model's history labelled expired (local type 1) and its records
     * labelled pending (type 2). With a null model the adapter receives an empty list.
     */
    private void showTab0Groups() {
        groups.clear();
        if (tab0Model!=null){
            TaskGroup tg = new TaskGroup();
            tg.setTaskGroupLocalTagName("已过期");
            tg.setList(tab0Model.getHistory());
            tg.setTaskGroupLocalTagType(1);
            groups.add(tg);

            tg = new TaskGroup();
            tg.setTaskGroupLocalTagName("待执行");
            tg.setList(tab0Model.getRecords());
            tg.setTaskGroupLocalTagType(2);
            groups.add(tg);
        }
        taskAdapter.setGroups(groups);
        // Expands every group the adapter reports. Together with the consumed group clicks, this
        // keeps every section open.
        for (int i = 0, count = taskAdapter.getGroupCount(); i < count; i++) {
            exListView.expandGroup(i);
        }
        // Tabs 0 and 2 always add two groups even when both lists are empty, so the empty check
        // has to look at child counts rather than group counts.
        updateEmptyView();
    }

    /**
     * Tab 1 has one pending group, local type 3, built from the model's records only.
     */
    private void showTab1Groups() {
        groups.clear();
        if (tab1Model!=null){
            TaskGroup tg = new TaskGroup();
            tg.setTaskGroupLocalTagName("待执行");
            tg.setTaskGroupLocalTagType(3);
            tg.setList(tab1Model.getRecords());
            groups.add(tg);
        }
        taskAdapter.setGroups(groups);
        for (int i = 0, count = taskAdapter.getGroupCount(); i < count; i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    /**
     * Same layout as tab 0, except the pending group carries local type 4 instead of 2, which lets
     * the adapter tell the two tabs apart.
     */
    private void showTab2Groups() {
        groups.clear();
        if (tab2Model!=null){
            TaskGroup tg = new TaskGroup();
            tg.setTaskGroupLocalTagName("已过期");
            tg.setList(tab2Model.getHistory());
            tg.setTaskGroupLocalTagType(1);
            groups.add(tg);

            tg = new TaskGroup();
            tg.setTaskGroupLocalTagName("待执行");
            tg.setTaskGroupLocalTagType(4);
            tg.setList(tab2Model.getRecords());
            groups.add(tg);
        }
        taskAdapter.setGroups(groups);
        for (int i = 0, count = taskAdapter.getGroupCount(); i < count; i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    /**
     * Tab 3 shows one group of rejected tasks, local type 5, from the records.
     */
    private void showTab3Groups() {
        groups.clear();
        if (tab3Model!=null){
            TaskGroup tg = new TaskGroup();
            tg.setTaskGroupLocalTagName("我拒绝的任务");
            tg.setTaskGroupLocalTagType(5);
            tg.setList(tab3Model.getRecords());
            groups.add(tg);
        }
        taskAdapter.setGroups(groups);
        for (int i = 0, count = taskAdapter.getGroupCount(); i < count; i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    /**
     * Tab 4 shows one group of tasks the user created, local type 6, from the records.
     */
    private void showTab4Groups() {
        groups.clear();
        if (tab4Model!=null){
            TaskGroup tg = new TaskGroup();
            tg.setTaskGroupLocalTagName("我创建的任务");
            tg.setTaskGroupLocalTagType(6);
            tg.setList(tab4Model.getRecords());
            groups.add(tg);
        }
        taskAdapter.setGroups(groups);
        for (int i = 0, count = taskAdapter.getGroupCount(); i < count; i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }

    /**
     * Tab 5 shows one group of completed tasks, local type 7, from the records.
     */
    private void showTab5Groups() {
        groups.clear();
        if (tab5Model!=null){
            TaskGroup tg = new TaskGroup();
            tg.setTaskGroupLocalTagName("已完成");
            tg.setTaskGroupLocalTagType(7);
            tg.setList(tab5Model.getRecords());
            groups.add(tg);
        }
        taskAdapter.setGroups(groups);
        for (int i = 0, count = taskAdapter.getGroupCount(); i < count; i++) {
            exListView.expandGroup(i);
        }
        updateEmptyView();
    }


    /**
     * Switches between the list and emptyView so exactly one of them is visible after every
     * redraw.
     */
    private void updateEmptyView() {
        boolean isHasData = false;

        // Stops at the first group with any children. For example, groups with 0 and 3 children
        // count as data, while two groups with 0 children each show the empty view.
        for (int i = 0; i < taskAdapter.getGroupCount(); i++) {
            if (taskAdapter.getChildrenCount(i) > 0) {
                isHasData = true;
                break;
            }
        }

        if (isHasData) {
            exListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            exListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
