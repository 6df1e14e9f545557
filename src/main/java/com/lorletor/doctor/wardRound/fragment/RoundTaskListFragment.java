/*
 * Shows a paged, pull-to-refresh list of ward-round tasks for the current staff member. Pulling
 * down and onResume both reset the offset and reload. Pulling up requests the next page from
 * loadedCount. Every request uses the single LoadingCallback built in initData. On success it
 * forwards the raw data to workbenchCallback, which is set when the host is a TaskActivity, and
 * then parses it. isRefresh decides whether the page replaces or extends roundTasks, and the
 * response's total count decides whether loading may continue.
 */
package com.lorletor.doctor.wardRound.fragment;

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
import com.lorletor.doctor.wardRound.adapter.RoundTaskAdapter;
import com.lorletor.doctor.wardRound.bean.RoundTask;
import com.lorletor.doctor.workbench.TaskActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查房任务列表Fragment
 */
public class RoundTaskListFragment extends BaseFragment {

    /**
     * Read from the "type" argument. It stays 0 when the fragment has no arguments, which takes
     * the non-permission branch in loadRoundTasks.
     */
    private int fragmentType;
    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;
    private ListView listView;

    private RoundTaskAdapter adapter;
    /**
     * Offset sent with each request. After every successful parse it equals roundTasks.size().
     */
    private int loadedCount = 0;
    /**
     * Set just before each request; parseTasks reads it to choose between replacing and appending.
     */
    private boolean isRefresh = true;
    private LoadingCallback requestCallback;

    private ArrayList<RoundTask> roundTasks;

    //医生ID集合
    private JSONArray selectedIds;

    private void refreshAdapter() {

        if (adapter == null) {
            adapter = new RoundTaskAdapter(roundTasks, context);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(roundTasks);
        }
    }

    @Override
    protected void initView() {

        plvList.setPullLoadEnabled(false);
        plvList.setPullRefreshEnabled(true);
        plvList.setScrollLoadEnabled(true);

        listView = plvList.getRefreshableView();

        // When hosted by TaskActivity, that activity receives each successful response through
        // workbenchCallback.
        if (getActivity() instanceof TaskActivity) {
            setWorkbenchCallback((TaskActivity) getActivity());
        }

        plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                loadedCount = 0;
                isRefresh = true;
                loadRoundTasks();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // loadedCount is left as is, so the request asks for rows after those already
                // shown.
                isRefresh = false;
                loadRoundTasks();
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            fragmentType = args.getInt("type");
        }
    }

    @Override
    protected void initData() {

        requestCallback = new LoadingCallback(context) {
            @Override
            public void onError(String api, String error) {

                if (TextUtils.isEmpty(error)) {
                    ToastUtil.show("系统忙碌，请稍后再试");
                } else {
                    ToastUtil.show(error);
                }

                // Passes true, the same value parseTasks uses when more rows remain.
                plvList.finishRefresh(true);
            }

            @Override
            public void onResponse(String data, String status, String message) {
                // Only a "SUCCESS" status is parsed; any other status ends the refresh and shows
                // the data-error message.
                if ("SUCCESS".equals(status)) {
                    if (workbenchCallback != null) {
                        workbenchCallback.onSelected(data);
                    }
                    parseTasks(data);
                } else {
                    plvList.finishRefresh(true);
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
    public void onResume() {
        super.onResume();

        isRefresh = true;
        loadedCount = 0;
        loadRoundTasks();
    }

    /**
     * 查询查房任务列表
     */
    private void loadRoundTasks() {

        // For type 1, a fresh id array holding "0" is sent only if the user has the
        // "DCF"/"0"/"EDIT" permission. Without it, no request is made: a toast is shown and the
        // refresh is ended. Other types send null for the ids.
        if (fragmentType == 1) {
            selectedIds = new JSONArray();
            if (userInfo != null && userInfo.userPermission != null && userInfo.userPermission.getValueByName("DCF", "0", "EDIT")) {
                selectedIds.put("0");
                ArchiveApi.getWardsRoundList(requestCallback, staffId, selectedIds, loadedCount);
            } else {
                ToastUtil.show(getString(R.string.no_user_permission));
                plvList.finishRefresh(true);
            }
        } else {
            ArchiveApi.getWardsRoundList(requestCallback, staffId, null, loadedCount);
        }

    }

    private void parseTasks(String api) {

        try {
            JSONObject jsonObject = new JSONObject(api);
            //总条目数
            int rcount = jsonObject.optInt("count");

            // Makes sure the list exists, so the append path below has a target even on the first
            // page.
            if (roundTasks == null) {
                roundTasks = new ArrayList<>();
            }

            String rwString = jsonObject.optString("list");

            ArrayList<RoundTask> roundTaskList = JsonUtils.fromJson(rwString, new TypeReference<ArrayList<RoundTask>>() {
            });

            // An empty page during a refresh clears the list. An empty page while loading more
            // keeps the rows already shown.
            if (roundTaskList != null && roundTaskList.size() > 0) {
                if (isRefresh) {
                    roundTasks = roundTaskList;
                } else {
                    roundTasks.addAll(roundTaskList);
                }
            } else {
                if (isRefresh) {
                    roundTasks = new ArrayList<>();
                }
            }

            // Example: with count 40 and 15 rows held, 40 > 15, so finishRefresh(true) allows more
            // loading. Once 40 rows are held, finishRefresh(false) is called.
            loadedCount = roundTasks.size();
            if (rcount > loadedCount) {
                plvList.finishRefresh(true);
            } else {
                plvList.finishRefresh(false);
            }

            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
