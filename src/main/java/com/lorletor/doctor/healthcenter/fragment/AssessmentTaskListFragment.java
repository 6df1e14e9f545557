/*
 * Shows the current staff member's assessment tasks as a list that refreshes on pull-down and
 * loads further pages on scroll. Each load goes through loadData, which calls
 * ArchiveApi.getDoctorAssessTasks with loadedCount as the offset. requestCallback receives the
 * reply, hands the raw text to the hosting TaskActivity when there is one, then calls
 * parseResponse. parseResponse replaces or extends tasks depending on isRefresh. When the "type"
 * argument is 1, the request is limited to status "1" and needs JDPG EDIT permission; otherwise no
 * status filter is sent.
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
import com.lorletor.doctor.common.api.ArchiveApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.healthcenter.adapter.AssessmentTaskAdapter;
import com.lorletor.doctor.healthcenter.model.AssessmentTask;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.listener.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评估任务列表界面
 */
public class AssessmentTaskListFragment extends BaseFragment{


    private ListView listView;
    private AssessmentTaskAdapter adapter;
    private LoadingCallback requestCallback;

    /**
     * Holds every row loaded so far; it is replaced on refresh and extended on scroll load.
     */
    private ArrayList<AssessmentTask> tasks;
    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;

    /**
     * Chosen by the caller before each load, this decides in parseResponse whether the new page
     * replaces or extends tasks.
     */
    private boolean isRefresh = true;
    /**
     * The offset sent with the next request: set to 0 for a refresh and to tasks.size() after each
     * parsed page.
     */
    private int loadedCount = 0;
    private int pageType;
    /**
     * Rebuilt on every to-do load, so status codes never accumulate across calls.
     */
    private JSONArray statusList;

    /**
     * The first call creates the adapter and attaches it; later calls only hand over the current
     * list.
     */
    private void refreshAdapter(){
        if(adapter==null){
            adapter = new AssessmentTaskAdapter(tasks,context);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(tasks);
        }
    }

    /**
     * 获取任务列表信息
     */
    private void loadData() {
        // Without permission no request is sent, so the list keeps its previous contents and only
        // a toast appears.
        if (pageType == 1) {
            statusList = new JSONArray();
            if (userInfo != null && userInfo.userPermission != null && userInfo.userPermission.getValueByName("JDPG", "1", "EDIT")) {//评估任务
                statusList.put("1");//根据状态获取任务列表信息
                ArchiveApi.getDoctorAssessTasks(requestCallback, staffId, statusList,loadedCount);
            } else {
                ToastUtil.show(getString(R.string.no_user_permission));
                plvList.setHasMoreData(true);
            }
        } else {//不做用户权限判断
            ArchiveApi.getDoctorAssessTasks(requestCallback, staffId, null,loadedCount);
        }
    }

    //解析响应结果
    private void parseResponse(String response){
        try{
            JSONObject jsonObject = new JSONObject(response);
            // optInt yields 0 when "count" is absent, which makes the more-data flag false below.
            int count = jsonObject.optInt("count");

            if (tasks==null)
                tasks = new ArrayList<AssessmentTask>();

            ArrayList<AssessmentTask> list = JsonUtils.fromJson(jsonObject.optString("list"),
                    new TypeReference<ArrayList<AssessmentTask>>() {
                    });

            // An empty page on scroll load leaves tasks as it was, while an empty refresh clears
            // the list.
            if (list != null && list.size() > 0) {
                if(isRefresh){
                    tasks = list;
                }else{
                    tasks.addAll(list);
                }
            } else {
                if(isRefresh){
                    tasks = new ArrayList<AssessmentTask> ();
                }
            }
            // With a count of 45, a refresh returning 20 rows sets loadedCount to 20 and more data
            // to true. The next page brings it to 40, still true. A final 5 rows reach 45 and set
            // it false.
            loadedCount=tasks.size();

            if(count>loadedCount){
                plvList.setHasMoreData(true);
            }else{
                plvList.setHasMoreData(false);
            }

            refreshAdapter();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        plvList.setPullLoadEnabled(false);
        plvList.setPullRefreshEnabled(true);
        plvList.setScrollLoadEnabled(true);
        listView = plvList.getRefreshableView();

        plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadedCount = 0;
                isRefresh = true;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadedCount is left as it is here, so the next page starts right after the rows
                // already shown.
                isRefresh = false;
                loadData();

            }
        });

        Bundle bundle = getArguments();
        if (bundle != null)
            pageType = bundle.getInt("type");

        // The cast relies on TaskActivity implementing StringSelectionListener; under any other
        // host, workbenchCallback is not set here.
        if(getActivity() instanceof TaskActivity){
            setWorkbenchCallback((StringSelectionListener) (TaskActivity)getActivity());
        }
    }

    @Override
    protected void initData() {
        requestCallback = new LoadingCallback(context) {
            @Override
            public void onError(String msg, String exception) {
                // Both completion calls are made because the callback cannot tell which gesture
                // started the request.
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                if (TextUtils.isEmpty(exception)) {
                    ToastUtil.show("系统忙碌，请稍后再试");
                } else {
                    ToastUtil.show(exception);
                }
                plvList.setHasMoreData(true);
            }

            @Override
            public void onResponse(String response, String code, String message) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                if ("SUCCESS".equals(code)) {
                        // The host receives the raw response before parsing, so it is notified
                        // even if parseResponse later fails.
                        if(workbenchCallback!=null){
                            workbenchCallback.onSelected(response);
                        }
                    parseResponse(response);
                } else {
                    plvList.setHasMoreData(true);
                    ToastUtil.show(getString(R.string.data_err));
                }

            }
        };

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_pulllist;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the first page and discards pages loaded earlier.
        isRefresh = true;
        loadedCount = 0;
        loadData();
    }



}
