/*
 * Shows a paged list of assessment tasks with pull-down refresh and load-on-scroll. onResume and
 * pull-down reset the offset and reload, and scroll-load asks for the next page from the current
 * count. Each response goes through requestCallback to parseResult. parseResult replaces or
 * appends to taskList, depending on isRefresh, sets currentCount to the list size, and compares it
 * with the server's total to decide whether more pages exist. For type 1 the request is limited to
 * the statuses the user's permissions allow, built in initView. Tapping a task routes it, by
 * status and permission, to edit mode, view mode or a no-permission toast.
 */
package com.lorletor.doctor.profile.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ArchiveApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.profile.adapter.ProfileTaskAdapter;
import com.lorletor.doctor.profile.model.ProfileTask;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.listener.StringSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 建档列表界面
 *
 */
public class ProfileListFragment extends BaseFragment {

    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;
    private ListView listView;

    private List<ProfileTask> taskList;
    private ProfileTaskAdapter taskAdapter;
    private LoadingCallback requestCallback;
    private boolean isRefresh = true;
    private int currentCount = 0;

    /**
     * 页面类型
     */
    private int type;
    /**
     * 用户任务状态权限
     */
    private JSONArray statusList;

    /**
     * 加载列表数据
     */
    private void loadList() {
        // For type 1 an empty status list means no request is sent; other types always send the
        // list, which initView leaves empty for them.
        if (type == 1) {
            // 根据任务状态权限进行加载
            if (statusList != null && statusList.length() > 0) {
                // currentCount is the offset, so 0 fetches the first page and a larger value
                // continues after the rows already loaded.
                ArchiveApi.getUserFileAssessment(requestCallback, staffId, userInfo.staffRole, currentCount, statusList);
            } else {
                ToastUtil.show(context.getString(R.string.net_no_data));
                plvList.setHasMoreData(true);
            }
        } else {
            ArchiveApi.getUserFileAssessment(requestCallback, staffId, userInfo.staffRole, currentCount, statusList);
        }
    }

    private void updateAdapter() {
        // The adapter and its click listener are created once; later loads only hand it the new
        // list.
        if (taskAdapter == null) {
            taskAdapter = new ProfileTaskAdapter(taskList, context);
            listView.setAdapter(taskAdapter);
            taskAdapter.setOnTaskClickListener(new ProfileTaskAdapter.OnTaskClickListener() {
                @Override
                public void onTaskClick(int position, ProfileTask task) {
                    // Status "1" opens editing only with CHOOSE-ILL. Without it, control falls to
                    // the view check below, which does not accept "1", so the user gets the
                    // no-permission toast.
                    if ("1".equals(task.status)) {
                        if (userInfo.userPermission.getValueByName("JD", task.status, "CHOOSE-ILL")) {
                            Navigator.startCreateProfileById(context, task.assessmentReportId);
                            return;
                        }
                    } else if ("2".equals(task.status)) {
                        if (userInfo.userPermission.getValueByName("JD", task.status, "CHOOSE-ILL")
                                || userInfo.userPermission.getValueByName("JD", task.status, "NORMAL-ASSESS")
                                || userInfo.userPermission.getValueByName("JD", task.status, "COMPLICATION-ASSESS")
                                || userInfo.userPermission.getValueByName("JD", task.status, "ADD-DIAGNOSE")
                                || userInfo.userPermission.getValueByName("JD", task.status, "SUBMIT")
                                || userInfo.userPermission.getValueByName("JD", task.status, "TREAT-ASSESS")) {
                            // 编辑
                            Navigator.startCreateProfileById(context, task.assessmentReportId);
                            return;
                        }
                    } else if ("3".equals(task.status)
                            && (userInfo.userPermission.getValueByName("JD", task.status, "NORMAL-ASSESS")
                            || userInfo.userPermission.getValueByName("JD", task.status, "TREAT-ASSESS")
                            || userInfo.userPermission.getValueByName("JD", task.status, "COMPLICATION-ASSESS")
                            || userInfo.userPermission.getValueByName("JD", task.status, "ADD-DIAGNOSE")
                            || userInfo.userPermission.getValueByName("JD", task.status, "REPORT"))) {
                        // 编辑或查看
                        if (!TextUtils.isEmpty(task.doctorId) && task.doctorId.equals(userInfo.staff.userId + "")) {
                            Navigator.startCreateProfileById(context, task.assessmentReportId);
                            return;
                        }
                        Navigator.startCreateProfile(context, task.assessmentReportId, true);
                        return;
                    }
                    // 查看
                    if (userInfo.userPermission.getValueByName("JD", task.status, "VIEW")
                            && ("4".equals(task.status) || "5".equals(task.status) || "3".equals(task.status))) {
                        // 查看模式
                        Navigator.startCreateProfile(context, task.assessmentReportId, true);
                    } else {
                        ToastUtil.show(getString(R.string.no_user_permission));
                    }
                }
            });
        } else {
            taskAdapter.setItems(taskList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page, so the list reflects changes made on the
        // screens opened from it.
        isRefresh = true;
        currentCount = 0;
        loadList();
    }


    @Override
    protected void initView() {
        // Pulling up is disabled; more rows load when the list scrolls to its end.
        plvList.setPullLoadEnabled(false);
        plvList.setScrollLoadEnabled(true);
        plvList.setPullRefreshEnabled(true);

        listView = plvList.getRefreshableView();

        // 获取值
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // Without user, staff or permission data the screen redirects to login and returns early,
        // so the status list, the callback and the refresh listener are never set.
        if (userInfo == null || userInfo.staff == null || userInfo.userPermission == null) {
            ToastUtil.show(context.getString(R.string.login_exception));
            Navigator.redirectToLogin(getActivity());
            return;
        }
        // Rebuilt on each initView and filled only for type 1, in the order 2, 3, 1. For example,
        // NORMAL-ASSESS on "3" plus CHOOSE-ILL on "1" gives ["3","1"].
        statusList = new JSONArray();
        if (type == 1) {
            if (userInfo.userPermission.getValueByName("JD", "2", "CHOOSE-ILL")
                    || userInfo.userPermission.getValueByName("JD", "2", "NORMAL-ASSESS")
                    || userInfo.userPermission.getValueByName("JD", "2", "COMPLICATION-ASSESS")
                    || userInfo.userPermission.getValueByName("JD", "2", "ADD-DIAGNOSE")
                    || userInfo.userPermission.getValueByName("JD", "2", "SUBMIT")
                    || userInfo.userPermission.getValueByName("JD", "2", "TREAT-ASSESS")) {
                statusList.put("2");
            }

            if (userInfo.userPermission.getValueByName("JD", "3", "NORMAL-ASSESS")
                    || userInfo.userPermission.getValueByName("JD", "3", "TREAT-ASSESS")
                    || userInfo.userPermission.getValueByName("JD", "3", "COMPLICATION-ASSESS")
                    || userInfo.userPermission.getValueByName("JD", "3", "ADD-DIAGNOSE")
                    || userInfo.userPermission.getValueByName("JD", "3", "REPORT")) {
                statusList.put("3");
            }

            if (userInfo.userPermission.getValueByName("JD", "1", "CHOOSE-ILL")) {
                statusList.put("1");
            }
        }

        // When hosted by TaskActivity, the activity serves as the listener that receives the raw
        // response text.
        if (getActivity() instanceof TaskActivity) {
            setWorkbenchCallback((StringSelectionListener) (TaskActivity) getActivity());
        }

        requestCallback = new LoadingCallback(context) {
            @Override
            public void onFailure(String code, String msg) {
                // Both indicators are stopped because the failed request may have come from either
                // gesture.
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                plvList.setHasMoreData(true);
            }

            @Override
            public void onResponse(String result, String status, String message) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                // Only the status "SUCCESS" is parsed. The raw result is then passed on to the
                // workbench listener after the list is updated.
                if ("SUCCESS".equals(status)) {
                    parseResult(result);
                    workbenchCallback.onSelected(result);
                } else {
                    plvList.setHasMoreData(true);
                }
            }
        };
        // 刷新
        PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新
                isRefresh = true;
                // Resetting the offset makes the request start from the first row, and parseResult
                // replaces the list.
                currentCount = 0;
                loadList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载更多
                isRefresh = false;
                // currentCount is left unchanged, so the request continues after the rows already
                // shown.
                loadList();
            }
        };
        plvList.setOnRefreshListener(refreshListener);
    }

    /**
     * 解析Json数据
     */
    private void parseResult(String result) {
        if (taskList == null) {
            taskList = new ArrayList<ProfileTask>();
        }
        // count is the server's total across all pages, not the size of this page.
        int totalCount = JsonUtils.getJsonInt(result, "count");
        ArrayList<ProfileTask> newList = JsonUtils.fromJson(JsonUtils.getJsonString(result, "list"), new TypeReference<ArrayList<ProfileTask>>() {
        });
        // An empty page clears the list on refresh but keeps the loaded rows on load-more.
        if (newList == null || newList.isEmpty()) {
            if (isRefresh) {
                taskList = new ArrayList<ProfileTask>();
            }
        } else {
            if (isRefresh)
                taskList = newList;
            else
                taskList.addAll(newList);
        }
        // For example, 20 loaded with a count of 35 leaves more to fetch. The next page adds 15 to
        // reach 35, and 35 >= 35 stops further loading.
        currentCount = taskList.size();
        //判断是否加载下一页
        if (currentCount >= totalCount) {
            plvList.setHasMoreData(false);
        } else {
            plvList.setHasMoreData(true);
        }
        updateAdapter();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_pulllist;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
