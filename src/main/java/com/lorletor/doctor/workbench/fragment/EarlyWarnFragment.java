/*
 * Lists warning alerts in a paged pull-to-refresh list. The "type" argument picks the request:
 * type 1 fetches status-0 alerts, and only for users with the "YJ" "0" "PROCESS" permission; any
 * other type fetches all alerts. initView wires the refresh listener and initData builds the
 * shared callback, before onResume calls reload. parseResponse appends each page to warns and
 * showList binds it. A row click opens a result screen after status and permission checks, and the
 * adapter's onHandle hook opens the handling screen.
 */
package com.lorletor.doctor.workbench.fragment;

import android.os.Bundle;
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
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.adapter.WarnMonitorAdapter;
import com.lorletor.doctor.workbench.bean.WarnBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预警
 */
public class EarlyWarnFragment extends BaseFragment {

    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;

    /**
     * Is -1 when the bundle lacks "type" but stays 0 when there are no arguments at all.
     */
    private int type;
    private LoadingCallback callback;

    private ListView listView;
    private WarnMonitorAdapter warnAdapter;
    private ArrayList<WarnBean> warns = new ArrayList<>();
    /**
     * Offset of the next page; it tracks warns.size() after each page that has rows.
     */
    private int loadedCount = 0;
    /**
     * Pull-down clears the list and restarts from 0; pull-up continues from loadedCount.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener;

    @Override
    protected void initView() {
        // Setup still continues after the redirect; requestWarns checks userInfo itself and sends
        // nothing when it is null.
        if(userInfo == null){
            ToastUtil.show("登录异常");
            Navigator.redirectToLogin(getActivity());
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", -1);
        }
        listView = plvList.getRefreshableView();
        plvList.setScrollLoadEnabled(true);
        plvList.setPullRefreshEnabled(true);
        plvList.setPullLoadEnabled(false);
        refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadedCount = 0;
                warns.clear();
                try {
                    if (warnAdapter != null) {
                        warnAdapter.setItems(warns);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestWarns();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                requestWarns();
            }
        };
        plvList.setOnRefreshListener(refreshListener);
        if (getActivity() instanceof TaskActivity) {
            setWorkbenchCallback((TaskActivity)getActivity());
        }
    }

    @Override
    public void initData() {
        // Built here rather than in initView, and every request passes this same instance, so
        // initData must run before reload.
        callback = new LoadingCallback(getActivity()) {
            @Override
            public void onError(String code, String message) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                ToastUtil.show(message);
                plvList.setHasMoreData(true);
            }
            @Override
            public void onResponse(String data, String status, String msg) {
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                // Only a "SUCCESS" status is parsed; any other status shows msg and keeps has-more
                // true so scrolling can retry.
                if ("SUCCESS".equals(status)){
                    workbenchCallback.onSelected(data);
                    parseResponse(data);
                }else{
                    ToastUtil.show(msg);
                    plvList.setHasMoreData(true);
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

    /**
     * Reads the total "count" and the "list" page. loadedCount changes only when the page has
     * rows, so an empty page is compared using the previous offset. For example, with 20 held and
     * count 20, an empty page gives 20 >= 20 and has-more turns off. Exceptions are only printed.
     */
    protected void parseResponse(String data)
    {
        try {
            if (data != null) {
                JSONObject obj = new JSONObject(data);
                JSONArray list = obj.optJSONArray("list");
                int count = obj.optInt("count");
                if (list.length() > 0) {
                    ArrayList<WarnBean> tmp = JsonUtils.fromJson(list.toString(),new TypeReference<ArrayList<WarnBean>>() {});
                    if (null != tmp && tmp.size() > 0) {
                        warns.addAll(tmp);
                    }
                    loadedCount = warns.size();
                }

                if (loadedCount >= count) {
                    plvList.setHasMoreData(false);
                } else {
                    plvList.setHasMoreData(true);
                }
                if (null != warns) {
                    showList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showList() {
        // The adapter and the click listener are created together on the first call; later calls
        // only refresh the items.
        if (warnAdapter!=null) {
            warnAdapter.setItems(warns);
        } else {
            warnAdapter = new WarnMonitorAdapter(warns,getActivity()) {
                @Override
                protected void onHandle(WarnBean warn) {
                    // Opens the handling screen for the warning's testResulId.
                    Navigator.startDealWarnWay(EarlyWarnFragment.this.context, warn.testResulId);
                }
            };
            listView.setAdapter(warnAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        WarnBean warn = warns.get(position);
                        // A status of "1" counts as already handled, so the click stops with a
                        // notice.
                        if("1".equals(warn.status)){
                            ToastUtil.show("该条预警已处理");
                            return;
                        }
                        // Permission is checked against the warning's own status for the "YJ"
                        // "PROCESS" action.
                        if(!userInfo.userPermission.getValueByName("YJ",warn.status, "PROCESS")){
                            ToastUtil.show(getContext().getString(R.string.no_user_permission));
                            return;
                        }
                        // Routes by the warning's KPI code and test data id, plus the source KPI
                        // code and source test data id.
                        Navigator.routeResult(context,
                                warn.kpiCode,
                                warn.testDataId,
                                warn.sourceKpiCode,
                                warn.sourceTestDataId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void requestWarns() {
        if (userInfo == null) {
            return;
        }
        // Type 1 asks only for status 0 and needs the matching permission. Without it, a notice is
        // shown and has-more stays true. The return keeps the general request below from also
        // running.
        if (type == 1) {
            if(userInfo.userPermission.getValueByName("YJ","0","PROCESS")) {
                DoctorServiceRequests.getUserTestDataAlertByStatus(callback, userInfo.staff.staffId, loadedCount, 0);
            }else{
                ToastUtil.show(getString(R.string.no_user_permission));
                plvList.setHasMoreData(true);
            }
            return;
        }
        // Every type other than 1, including the defaults 0 and -1, gets the unfiltered alert
        // list.
        DoctorServiceRequests.getUserTestDataAlert(callback, userInfo.staff.staffId, loadedCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onClick(View v) {

    }

    private void reload() {
        // A non-zero offset means rows were appended since the last reset, so the list is cleared
        // first; both branches then request from offset 0.
        if (loadedCount != 0) {
            loadedCount = 0;
            warns.clear();
            try {
                if (warnAdapter != null) {
                    warnAdapter.setItems(warns);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestWarns();
        } else {
            requestWarns();
        }
    }
}
