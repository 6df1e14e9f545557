/*
 * Lists health news of one type in a RecyclerView with pull-to-refresh. initData reads the "type"
 * argument and the user id and requests 10 items at offset. The shared requestCallback parses the
 * reply and either builds the adapter or appends to it. onRefresh clears the adapter first, so the
 * next reply replaces the list instead of appending.
 */
package com.lorletor.doctor.tool.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.tool.fragment.adapter.HealthNewsAdapter;
import com.lorletor.doctor.tool.model.HealthNewsBean;
import com.lorletor.doctor.widget.ColorDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康资讯列表
 */
public class HealthNewsListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    private HealthNewsAdapter adapter;

    private String type;
    /**
     * Stays 0 in this class, so every request asks for the first 10 items.
     */
    private int offset = 0;
    private int userId12;

    /**
     * Handles the replies to both the first load and refresh requests.
     */
    LoadingCallback requestCallback = new LoadingCallback() {

        @Override
        public void onError(String code, String message) {
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(String s, String code, String message) {
            // Stops the spinner before parsing, so it also stops when the JSON is bad; a reply
            // without a "list" array throws JSONException, which is only printed.
            swipeRefreshLayout.setRefreshing(false);
            try {
                JSONObject json = new JSONObject(s);
                List<HealthNewsBean> list  = JsonUtils.fromJson(json.getJSONArray("list").toString(), new TypeReference<ArrayList<HealthNewsBean>>() {
                });
                // A null list changes nothing; with no adapter a new one is built and attached,
                // otherwise the items are appended.
                if(list != null)
                    if(adapter == null){
                        adapter = new HealthNewsAdapter(getActivity(), list);
                        recyclerView.setAdapter(adapter);
                    }else{
                        adapter.addItems(list);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ColorDividerDecoration colorDividerDecoration = new ColorDividerDecoration(getContext(), 0, 2, -2105377);
        recyclerView.addItemDecoration(colorDividerDecoration);
        swipeRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void initData() {
        type = getArguments().getString("type");

        // Shows the spinner until requestCallback receives success or error.
        swipeRefreshLayout.setRefreshing(true);
        userId12 = UserSession.getUserInfo().user.userId;
        DoctorServiceRequests.findClassListByTypeId(requestCallback, type, userId12 + "", offset, 10);

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onRefresh() {
        // Setting adapter to null makes the next success attach a new adapter, so refreshed items
        // replace the old ones instead of being added after them.
        adapter = null;
        DoctorServiceRequests.findClassListByTypeId(requestCallback, type, userId12 + "", offset, 10);
    }

    @Override
    public void onClick(View view) {

    }
}
