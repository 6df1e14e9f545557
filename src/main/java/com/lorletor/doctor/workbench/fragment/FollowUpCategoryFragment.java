/*
 * Lists survey follow-up records of the survey type given in the arguments, fetched page by page
 * using offset. Type 0 requests records with a -1 type filter, and type 1 requests them only when
 * the user has the "SFRW" "1" "REPLY" permission. Each request builds a fresh LoadingCallback,
 * which forwards successful data to workbenchCallback when one is set. It then appends the records
 * through parseResponse and binds them through updateRecords. onResume and pull-down both reload
 * from offset 0, and scrolling to the end fetches the next page.
 */
package com.lorletor.doctor.workbench.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.record.bean.Record;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.adapter.FollowUpTaskAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowUpCategoryFragment extends BaseFragment {
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener;
    private PullToRefreshListView recordList;
    private FollowUpTaskAdapter adapter;
    /**
     * Null until the first reload creates it; after that it is cleared and appended in place.
     */
    private ArrayList<Record> records;
    /**
     * Set to records.size() after each parse, so the next page starts after the rows already held.
     */
    protected int offset = 0;
    private ListView listView;
    /**
     * Stays -1 without arguments; a bundle lacking "type" gives 0 from Bundle.getInt.
     */
    private int type = -1;
    private String staffUserId;
    /**
     * Sent as the single element of the JSONArray used to filter records.
     */
    private String surveyType;

    @ViewId(R.id.et_search)
    private EditText etSearch;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_follow_up;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onClick(View v) {
    }

    protected void requestRecords(){
        // A new callback is built for each request rather than kept in a field.
        LoadingCallback callback = new LoadingCallback(getActivity()) {
            @Override
            public void onError(String code, String message) {
                ToastUtil.show("网络请求失败，请检查是否连网");
                recordList.onPullDownRefreshComplete();
                recordList.onPullUpRefreshComplete();
                // Has-more is turned off after an error, so scroll loading stops until a pull-down
                // reload.
                recordList.setHasMoreData(false);
            }
            @Override
            public void onResponse(String data, String status, String msg) {
                recordList.onPullDownRefreshComplete();
                recordList.onPullUpRefreshComplete();
                // A status other than "SUCCESS" only stops the indicators; no message is shown.
                if ("SUCCESS".equals(status)){
                    if(workbenchCallback != null) {
                        workbenchCallback.onSelected(data);
                    }
                    parseResponse(data);
                    updateRecords();
                }
            }
        };

        JSONArray list = new JSONArray();
        list.put(surveyType);
        // Any type other than 0 or 1 sends no request, and the search field stays as laid out.
        switch (type) {
            case 0:
                etSearch.setVisibility(View.GONE);
                // Type 0 passes -1 as the type filter.
                ApiRequests.getSurveyRecordsByType(callback,staffUserId, offset, -1,list);

                break;
            case 1:
                etSearch.setVisibility(View.GONE);
                try {
                    // The request is only sent when the user has the "REPLY" permission for
                    // follow-up tasks of type "1".
                    if(userInfo.userPermission.getValueByName("SFRW","1", "REPLY")){
                        ApiRequests.getSurveyRecordsByType(callback,staffUserId, offset, type,list);
                    }else{
                        ToastUtil.show(getString(R.string.no_user_permission));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.show(getString(R.string.data_err));
                }

                break;
        }
    }

    private void updateRecords() {
        // An empty result shows a "no data" notice and leaves the adapter as it is.
        if (null == records || records.size() <= 0) {
            ToastUtil.show("没有数据");
            return;
        }
        // The adapter is created once over records; later calls pass the same list back.
        if(adapter == null){
            adapter = new FollowUpTaskAdapter(records, context);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(records);
        }
    }

    private void reload() {
        // Clearing in place keeps the adapter pointing at the same list instance.
        offset = 0;
        if (records == null) {
            records = new ArrayList<>();
        } else {
            records.clear();
            try {
                if (adapter != null) {
                    adapter.setItems(records);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        requestRecords();
    }

    /**
     * Reads the total "count" and the "list" page. For example, with count 30 and a first page of
     * 10, offset becomes 10 and 30 > 10 keeps has-more on. Once offset reaches 30, has-more turns
     * off. Only JSONException is caught.
     */
    private void parseResponse(String response) {
        try {
            JSONObject scheduleObj = new JSONObject(response);
            int count = scheduleObj.optInt("count");
            JSONArray list = scheduleObj.optJSONArray("list");
            String schedSt = list.toString();
            ArrayList<Record> newList = JsonUtils.fromJson(schedSt, new TypeReference<ArrayList<Record>>() {});
            if (null != newList && newList.size() > 0) {
                if (records == null) {
                    records = newList;
                } else {
                    records.addAll(newList);
                }
            }
            offset = records.size();
            if (count > offset) {
                recordList.setHasMoreData(true);
            } else {
                recordList.setHasMoreData(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        // The staff user id is turned into a string for the request, or left empty when there is
        // no logged-in user.
        if (userInfo != null){
            staffUserId = userInfo.staff.userId + "";
        }else{
            staffUserId = "";
        }

        if (getActivity() instanceof TaskActivity) {
            setWorkbenchCallback((TaskActivity)getActivity());
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            surveyType = bundle.getString("surveyType");
        }

        // The list is looked up by id in the inflated root view, while etSearch is injected by
        // annotation.
        recordList = (PullToRefreshListView) rootView.findViewById(R.id.plv_record);
        refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestRecords();
            }
        };
        // The pull-up gesture is off and scroll loading is on, so further pages come from reaching
        // the end of the list.
        recordList.setPullLoadEnabled(false);
        recordList.setScrollLoadEnabled(true);
        recordList.setOnRefreshListener(refreshListener);

        listView = recordList.getRefreshableView();
    }
    @Override
    public void initData() {
    }
}
