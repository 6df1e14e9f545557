/*
 * Shows a paged, pull-to-refresh list of user schedules for the task type passed in the fragment
 * arguments. reload empties the shared schedules list, resets loadedCount and calls requestList.
 * The LoadingCallback built in initView receives each page and forwards the raw data to
 * workbenchCallback. parseResponse then appends the items, makes loadedCount the offset of the
 * next page, sets the has-more flag and calls showList to bind the adapter. onResume reloads from
 * the first page, while scrolling to the end asks for the next page from loadedCount.
 */
package com.lorletor.doctor.workbench.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.adapter.CustomTaskAdapter;
import com.lorletor.doctor.workbench.bean.UserSchedule;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 自定义任务
 */
public class CustomTaskFragment extends BaseFragment {

    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;
    private ListView listView;
    private LoadingCallback callback;
    /**
     * Offset sent with the next request; after each successful parse it equals schedules.size(),
     * and reload puts it back to 0.
     */
    private int loadedCount = 0;
    /**
     * Stays -1 only when there are no arguments; a bundle without a "type" key yields 0 from
     * Bundle.getInt.
     */
    private int taskType = -1;
    private CustomTaskAdapter adapter;
    /**
     * The one list the adapter is given; it is cleared and appended in place, and the item-click
     * handler indexes into it by position.
     */
    private ArrayList<UserSchedule> schedules = new ArrayList<>();

    private void reload() {
        // Clearing and handing the empty list to the adapter removes stale rows before the first
        // page arrives.
        schedules.clear();
        try {
            if (adapter != null) {
                adapter.setItems(schedules);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset so that requestList asks for the first page.
        loadedCount = 0;
        requestList();
    }

    private void requestList() {
        // The response arrives in callback, so initView must have run before any request is made.
        DoctorServiceRequests.getUserSchedules(callback, userId, taskType, loadedCount);
    }

    private void showList() {
        // The adapter is created and attached only once; later calls pass the same list back to
        // refresh it.
        if (adapter == null) {
            adapter = new CustomTaskAdapter(getActivity(), schedules);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(schedules);
        }
        // Re-registered on every call; position maps straight into schedules, which matches the
        // adapter's contents.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionStats.collectEvent("自定义任务_详情", DateUtils2.now());
                Navigator.startTaskDetail(context, schedules.get(position));
            }
        });
    }

    @Override
    protected void initView() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            taskType = bundle.getInt("type");
        }

        // Pull-down refresh is on and the pull-up gesture is off, so further pages are loaded by
        // scrolling instead.
        listView = plvList.getRefreshableView();
        plvList.setPullRefreshEnabled(true);
        plvList.setPullLoadEnabled(false);
        plvList.setScrollLoadEnabled(true);
        callback = new LoadingCallback(context) {
            @Override
            public void onError(String code, String message) {
                // Both indicators are completed because the failed request may have come from
                // either a pull-down or a scroll load.
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                // A generic busy message is used when the server sends no text.
                if (TextUtils.isEmpty(message)) {
                    ToastUtil.show("系统忙碌，请稍后再试");
                } else {
                    ToastUtil.show(message);
                }
                // Has-more stays true so that scrolling again retries the page.
                plvList.setHasMoreData(true);
            }

            @Override
            public void onResponse(String data, String status, String msg) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                // Only a "SUCCESS" status is parsed, and workbenchCallback receives the raw data
                // before parsing.
                if ("SUCCESS".equals(status)){
                    workbenchCallback.onSelected(data);
                    parseResponse(data);
                }else{
                    ToastUtil.show(msg);
                    plvList.setHasMoreData(true);
                }
            }
        };
        plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from offset 0; the scroll load below continues from the
                // current loadedCount.
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestList();
            }
        });

        // workbenchCallback, which the response callback uses, is only set when the host activity
        // is a TaskActivity.
        if (getActivity() instanceof TaskActivity) {
            setWorkbenchCallback((TaskActivity)getActivity());
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_pulllist;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * Expects an object with a total "count" and a "list" array. For example, with count 25 and 10
     * rows held, a page of 10 gives loadedCount 20 < 25, so more remain; the next page of 5 gives
     * 25 >= 25 and loading stops. Any exception leaves has-more true.
     */
    protected void parseResponse(String response) {
        try {
            JSONObject result = new JSONObject(response);
            int count = result.optInt("count");
            String schedSt = result.optJSONArray("list").toString();
            ArrayList<UserSchedule> newList = JsonUtils.fromJson(schedSt, new TypeReference<ArrayList<UserSchedule>>() {
            });
            if (null != newList && newList.size() > 0) {
                schedules.addAll(newList);
            }
            loadedCount = schedules.size();
            if (loadedCount >= count) {
                plvList.setHasMoreData(false);
            } else {
                plvList.setHasMoreData(true);
            }
            showList();
        } catch (Exception e) {
            e.printStackTrace();
            plvList.setHasMoreData(true);
        }
    }

    /**
     * Runs every time the fragment resumes, so returning from a task detail refetches the list
     * from the first page.
     */
    @Override
    public void onResume() {
        super.onResume();
        reload();
    }
}
