/*
 * Shows a paged list of survey records for one patient, filtered by the survey type passed in the
 * fragment arguments, with pull-down to start over and scrolling to fetch more. initView reads the
 * arguments and the staff id and wires the refresh listener. initData and pull-down go through
 * resetAndLoad, which clears the shared records list and bumps requestSeq before calling
 * loadRecords; scroll loading calls loadRecords directly. Each successful response goes to
 * parseResponse, which appends to records and updates loadedCount and the has-more flag, and then
 * to showList, which binds the list and its click handling. Responses to a request sent before the
 * latest reset are dropped.
 */
package com.lorletor.doctor.record.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.HttpCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.JumpUtil;
import com.lorletor.doctor.common.util.UrlConfig;
import com.lorletor.doctor.record.adapter.RecordAdapter;
import com.lorletor.doctor.record.bean.Record;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowUpFragment extends BaseFragment {

    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;
    private PullToRefreshBase.OnRefreshListener<ListView> pullListener;

    private ListView listView;

    private ArrayList<Record> records;
    private RecordAdapter adapter;

    private String patientId; // 从上个界面拿到的笔记所属人
    private String surveyType;// 从上个界面拿到的笔记类型用 1 4 区分随访和问诊
    private String staffUserId; // 医生的userId


    /**
     * Offset sent with the next request; it is set to the size of records after each parsed page
     * and back to 0 on reset.
     */
    protected int loadedCount = 0;
    /**
     * Request generation counter: each reset increments it, and a callback acts only if the value
     * it captured still matches, so a late page from before a refresh is not appended to the new
     * list.
     */
    private int requestSeq = 0;

    @Override
    protected void initView() {
        // Without user info the request is sent with an empty staff id.
        if (userInfo == null) {
            staffUserId = "";
        } else {
            staffUserId = userInfo.staff.userId + "";
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            patientId = bundle.getString("userId", "");
            surveyType = bundle.getString("surveyType", "");
        }

        pullListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                resetAndLoad();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRecords();
            }

        };
        // Pull-up gesture loading is off and scroll loading is on, so the next page is fetched by
        // scrolling the list.
        plvList.setPullLoadEnabled(false);
        plvList.setScrollLoadEnabled(true);
        plvList.setOnRefreshListener(pullListener);
        listView = plvList.getRefreshableView();
    }

    @Override
    public void initData() {
        resetAndLoad();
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

    /**
     * 获取随访记录列表
     */
    protected void loadRecords() {
        // Capture the generation at send time; see requestSeq.
        final int seq = requestSeq;
        HttpCallback callback = new HttpCallback(getActivity()) {
            @Override
            public void onFailure(String url, String exception) {
                if (seq != requestSeq) {
                    return;
                }
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                ToastUtil.show("网络请求失败，请检查是否连网");
                // After a failure, further page loads stay off until a later successful parse sets
                // the flag again.
                plvList.setHasMoreData(false);
            }

            @Override
            public void onSuccess(String url, String error_code, String msg) {
                if (seq != requestSeq) {
                    return;
                }
                plvList.onPullDownRefreshComplete();
                plvList.onPullUpRefreshComplete();
                // Only a SUCCESS code is parsed; any other code just ends the refresh animations
                // and leaves the list as it is.
                if ("SUCCESS".equals(error_code)) {
                    parseResponse(url);
                    showList();
                }
            }
        };
        // The survey type is sent as a one-element JSON array.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(surveyType);
        ApiRequests.getSurveyRecordsByUser(callback, staffUserId, patientId, loadedCount, jsonArray);

    }

    /**
     * 展示数据
     */
    private void showList() {
        // An empty result shows a toast instead of touching the adapter.
        if (records != null && records.size() > 0) {
            // The adapter is created once; later pages hand it the same records list again.
            if (adapter == null) {
                adapter = new RecordAdapter(records, context);
                listView.setAdapter(adapter);
            } else
                adapter.setItems(records);
            // The listener is set again after every page and reads records and surveyType at click
            // time.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Record record = records.get(position);
                    // Without user info, only records with status "0" get past this check, and
                    // those end in the not-filled toast, so userInfo is not dereferenced when
                    // null.
                    if (userInfo == null && !"0".equals(record.status)) {
                        return;
                    }
                    if ("4".equals(surveyType)) { //问诊
                        if ("0".equals(record.status)) {
                            ToastUtil.show("用户还未填写该表，暂时无法查看");
                        } else {
                            // Detail page address is the configured base plus the record's survey
                            // id and the logged-in doctor's staff id.
                            String url = UrlConfig.surveyDetailUrl
                                    + "&recordId=" + record.surveyId
                                    + "&staffId=" + userInfo.staff.staffId;
                            JumpUtil.openWebPage(context, url, "问诊表详情");
                        }
                    } else if ("1".equals(surveyType)) {
                        // Status "0" cannot be opened yet; statuses "1" and "2" are checked
                        // against the reply permission and any other status against the view
                        // permission before the detail page opens.
                        if ("0".equals(record.status)) {
                            ToastUtil.show("用户还未填写该表，暂时无法查看");
                        } else if ("1".equals(record.status) || "2".equals(record.status)) {
                            // 需要回复权限
                            if (userInfo.userPermission.getValueByName("SFRW", record.status, "REPLY")) {
                                String url = UrlConfig.surveyDetailUrl
                                        + "&recordId=" + record.surveyId
                                        + "&staffId=" + userInfo.staff.staffId;
                                JumpUtil.openWebPage(context, url, "随访表详情");
                            } else {
                                ToastUtil.show(context.getResources().getString(R.string.no_user_permission));
                            }

                        } else {
                            // 需要查看权限
                            if (userInfo.userPermission.getValueByName("SFRW", record.status, "VIEW")) {
                                String url = UrlConfig.surveyDetailUrl
                                        + "&recordId=" + record.surveyId
                                        + "&staffId=" + userInfo.staff.staffId;
                                JumpUtil.openWebPage(context, url, "随访表详情");
                            } else {
                                ToastUtil.show(context.getResources().getString(R.string.no_user_permission));
                            }
                        }
                    }
                }

            });
        } else {
            ToastUtil.show("没有数据");
        }
    }

    /**
     * 解析文件  把集合放到records里
     */
    private void parseResponse(String url) {
        try {
            JSONObject jsonObject = new JSONObject(url);
            // count is the server total; when it is missing it becomes 0, which turns off further
            // loading.
            int count = jsonObject.optInt("count");
            // A missing list array throws JSONException, which is only logged, so records and the
            // has-more flag keep their previous values.
            String jsonObj = jsonObject.getJSONArray("list").toString();
            ArrayList<Record> list = JsonUtils.fromJson(jsonObj, new TypeReference<ArrayList<Record>>() {
            });
            if (list != null && list.size() > 0) {
                if (records == null) {
                    records = list;
                } else {
                    records.addAll(list);
                }

            }
            // Example: count 25 and a first page of 10 give loadedCount 10, so more data is
            // allowed; once loadedCount reaches 25 loading stops.
            loadedCount = records.size();
            // 当前已经加载的数量小于总数量,才放到可上拉刷新加载下一页(否则没有下一页)
            if (count > loadedCount) {
                plvList.setHasMoreData(true);
            } else {
                plvList.setHasMoreData(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resetAndLoad() {
        loadedCount = 0;// 重置已加载数量0
        // Incrementing before the new request makes any request still in flight stale.
        requestSeq++;
        if (records == null) {
            records = new ArrayList<Record>();
        } else {
            // The list is cleared in place rather than replaced, so an adapter holding this same
            // instance shows it empty until the first new page arrives.
            records.clear();
            try {
                if (adapter != null) {
                    adapter.setItems(records);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadRecords();
    }

}
