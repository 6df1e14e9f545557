/*
 * Shows a paged list of health report tasks with pull-down refresh and loading of more rows on
 * scroll. initView reads the user id and the "type" argument, wires the list listeners and builds
 * one LoadingCallback that every request shares. initData fills the permission array that type 1
 * needs. Each onResume and each pull-down resets paging and calls loadReportList, whose response
 * goes through the callback to parseReports, which merges rows into reportList and hands them to
 * the adapter. isRefresh and pageIndex are shared state that tells parseReports whether to replace
 * the rows or append to them.
 */
package com.lorletor.doctor.healthcenter.fragment;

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
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthcenter.adapter.HealthReportTaskAdapter;
import com.lorletor.doctor.healthcenter.model.HealthReportTask;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.listener.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthReportListFragment extends BaseFragment {

    private ListView              listView;
    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;
    private ArrayList<HealthReportTask>     reportList;
    private HealthReportTaskAdapter         adapter;
    /**
     * Offset sent with each request; parseReports sets it to the number of rows already held, so
     * it counts rows rather than pages.
     */
    private int pageIndex = 0;

    private LoadingCallback callback;
    private int             listType;
    private String          userId;
    /**
     * True for a fresh load from the start, false for loading more; parseReports reads it to
     * choose between replacing and appending.
     */
    private boolean         isRefresh = true;
    /** 权限 **/
    private JSONArray permissionArray;

    @Override
    protected boolean isHeadBarEnabled(){
        return false;
    }

    @Override
    protected int getContentLayoutId(){
        return R.layout.layout_pulllist;
    }

    @Override
    protected void initView(){
        // userPermission is checked here even though only userId is taken, so a session without
        // permissions is also treated as a login failure; userId then stays null.
        if (userInfo != null && userInfo.staff != null && userInfo.userPermission != null) {
            userId = userInfo.staff.userId + "";
        } else {
            ToastUtil.show(context.getString(R.string.login_exception));
            Navigator.redirectToLogin(getActivity());
        }
        // Only a TaskActivity host has the raw success payload forwarded to it through
        // workbenchCallback.
        if(getActivity() instanceof TaskActivity){
            setWorkbenchCallback((StringSelectionListener) (TaskActivity) getActivity());
        }
        Bundle extras = getArguments();
        if (extras != null) {
            listType = extras.getInt("type");
        }

        // 设置可以进行下拉刷新和上拉加载更多
        plvList.setPullRefreshEnabled(true);
        plvList.setPullLoadEnabled(false);
        // Scroll loading replaces the pull-up gesture; both end in onPullUpToRefresh, which keeps
        // pageIndex so the next request continues from the rows already held.
        plvList.setScrollLoadEnabled(true);
        plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView){
                isRefresh = true;
                pageIndex = 0;
                loadReportList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
                isRefresh = false;
                loadReportList();
            }
        });
        listView = plvList.getRefreshableView();

        callback = new LoadingCallback(context) {

            // Falls back to a fixed busy message when the server sends no error text.
            @Override
            public void onError(String errorCode, String errorMsg){
                if(TextUtils.isEmpty(errorMsg)){
                    ToastUtil.show("系统忙碌，请稍后再试");
                }else{
                    ToastUtil.show(errorMsg);
                }
                plvList.finishRefresh(true);
            }

            // This overload carries the response: only a "SUCCESS" code is parsed; any other code
            // shows the load-failure toast and ends the refresh spinner.
            @Override
            public void onError(String data, String errorCode, String method){
                if ("SUCCESS".equals(errorCode)) {
                    if(workbenchCallback != null){
                        workbenchCallback.onSelected(data);
                    }
                    parseReports(data);
                }else{
                    ToastUtil.show(getString(R.string.loading_fail));
                    plvList.finishRefresh(true);
                }
            }
        };

    }

    /**
     * 查询健康报告列表
     */
    private void loadReportList(){
        // Type 1 queries only the report types the user may edit, so with no such permission no
        // request is sent and the spinner is closed at once.
        if (listType == 1) {
            if (permissionArray != null && permissionArray.length() > 0) {
                HealthPlanApi.getUserHealthyReportList(callback, userId, permissionArray, pageIndex);
            } else {
                ToastUtil.show(getString(R.string.no_user_permission));
                plvList.finishRefresh(true);
            }

        } else {
            HealthPlanApi.getUserHealthyReportList(callback, userId, null, pageIndex);
        }
    }

    @Override
    public void onClick(View v){

    }

    /**
     * The adapter is created once and later updated through setItems, because reportList may be
     * swapped for a new list object on refresh.
     */
    private void refreshAdapter(){
        if (adapter == null) {
            adapter = new HealthReportTaskAdapter(reportList, context);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(reportList);
        }
    }

    @Override
    protected void initData(){
        permissionArray = new JSONArray();
        // The array is rebuilt empty each time, so it stays empty for types other than 1 or for a
        // user without either edit right.
        if (listType == 1 && userInfo != null && userInfo.userPermission != null) {
            // 按编辑权限收集可查询的报告类型
            if (userInfo.userPermission.getValueByName("JKBG", "1", "EDIT")) {
                permissionArray.put("1");
            }
            if (userInfo.userPermission.getValueByName("JKBG", "2", "EDIT")) {
                permissionArray.put("2");
            }
        }
    }

    /** 解析Json数据 **/
    private void parseReports(String jsonStr){
        if(reportList == null){
            reportList = new ArrayList<>();
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);
            int totalCount = obj.getInt("count");
            JSONArray list = obj.getJSONArray("list");
            ArrayList<HealthReportTask> tmpArr = JsonUtils.fromJson(list.toString(),
                    new TypeReference<ArrayList<HealthReportTask>>() {
                    });

            // An empty page clears the list only on a fresh load; on load-more the held rows, and
            // so pageIndex, stay unchanged.
            if (tmpArr == null || tmpArr.isEmpty()) {
                if (isRefresh) {
                    reportList = new ArrayList<>();
                }
            } else {
                if (isRefresh) {
                    reportList = tmpArr;
                } else {
                    reportList.addAll(tmpArr);
                }
            }

            pageIndex = reportList.size();

            // Example: count 25 with 10 rows held passes true and pageIndex becomes 10; once later
            // pages bring the total to 25 rows it passes false.
            if (totalCount > reportList.size()) {
                plvList.finishRefresh(true);
            } else {
                plvList.finishRefresh(false);
            }

            refreshAdapter();

        } catch (Exception e) {
            // Malformed JSON or a missing "count" or "list" key ends up here, and the list keeps
            // the rows it had before.
            e.printStackTrace();
            ToastUtil.show(getString(R.string.loading_fail));
            plvList.finishRefresh(true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resets paging so that every return to the foreground reloads from the first row.
        isRefresh = true;
        pageIndex = 0;
        loadReportList();
    }

}
