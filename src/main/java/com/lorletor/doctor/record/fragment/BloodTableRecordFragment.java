/*
 * Shows a patient's blood sugar readings as a list of dated groups, fetched in batches with
 * currentDate as the position for the next request. initView sets that position to today, builds a
 * vertical list that fills from its bottom, reads the patient id and sends the first request. A
 * pull-to-refresh sends another request from the saved position. Each response item becomes a
 * one-entry map from its date to its readings and is inserted at the top of dataList, which
 * refreshAdapter then hands to the adapter. isRefreshing tells the response handler whether to
 * keep the groups it already has.
 */
package com.lorletor.doctor.record.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.record.adapter.BloodRecordTableAdapter;
import com.lorletor.doctor.record.bean.XTTableItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖表格
 */
public class BloodTableRecordFragment extends BaseFragment {
    private String patientId;
    @ViewId(R.id.fragmentBloodTableRecord_swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewId(R.id.fragmentBloodTableRecord_recyclerView)
    private RecyclerView recyclerView;

    /**
     * Each element maps exactly one date to its XTTableItem readings; the same list object is
     * passed to the adapter.
     */
    private ArrayList<HashMap<String, ArrayList<XTTableItem>>> dataList;
    /**
     * Sent with every request: today's date at first, then the date of the last item in the most
     * recent non-empty response.
     */
    private String currentDate;
    /**
     * True while a pull-to-refresh request is in flight; every response and every error sets it
     * back to false.
     */
    private boolean isRefreshing = false;
    private boolean isPending = false;
    private BloodRecordTableAdapter adapter;

    /**
     * 加载血糖表格数据
     */
    private void loadTableData() {
        ApiRequests.findBloodSugarTable(new LoadingCallback() {

            @Override
            public void onError(String tag, String message) {
                // On a network error the spinner stops and the refresh flag is cleared, so the
                // next swipe can start a new request.
                swipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
                ToastUtil.show(message);
            }

            @Override
            public void onResponse(String data, String status, String message) {
                JSONArray array;
                // Any status other than "SUCCESS" (case ignored) shows the server message, or a
                // fixed text when that is empty, and leaves the list unchanged.
                if (!"SUCCESS".equalsIgnoreCase(status)) {
                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.show("网络请求失败，请稍后重试。");
                    } else {
                        ToastUtil.show(message);
                    }
                } else {
                    try {
                        array = new JSONArray(data);
                        if (array != null && array.length() > 0) {
                            // A normal load replaces the existing groups, while a refresh keeps
                            // them and adds the new ones on top.
                            if (dataList == null) {
                                dataList = new ArrayList<HashMap<String, ArrayList<XTTableItem>>>();
                            } else if (!isRefreshing) {
                                dataList.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                String date = object.optString("date");
                                String detailArray = object
                                        .optString("detailArray");
                                ArrayList<XTTableItem> temp = JsonUtils
                                        .fromJson(
                                                detailArray,
                                                new TypeReference<ArrayList<XTTableItem>>() {
                                                });
                                HashMap<String, ArrayList<XTTableItem>> map = new HashMap<String, ArrayList<XTTableItem>>();
                                map.put(date, temp);
                                // Inserting each item at 0 reverses the response order: items A,
                                // B, C end up as C, B, A ahead of older groups, and currentDate
                                // ends as C's date.
                                dataList.add(0, map);
                                currentDate = date;
                            }
                            // An empty array skips the adapter update, so the list stays as it
                            // was.
                            refreshAdapter();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The spinner and flag are cleared after every response, including a failed status
                // or JSON that cannot be parsed.
                swipeRefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
        }, this.patientId, this.currentDate);
    }

    private void refreshAdapter() {
        // On the first call the adapter is created over dataList and the list scrolls to its last
        // item; later calls pass the same list back through setItems.
        if (adapter == null) {
            adapter = new BloodRecordTableAdapter(context, dataList);
            recyclerView.setAdapter(adapter);
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter()
                    .getItemCount() - 1);
        } else {
            adapter.setItems(dataList);
        }
        ValueAnimator valueAnimator = new ValueAnimator();


    }

    @Override
    protected void initView() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        currentDate = sdf.format(new Date());

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Items are stacked from the bottom, so a short list sits at the bottom of the view and
        // the newest-inserted groups are the ones furthest up.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(context).size(
                AppUtils.dpToPx(1))
                .color(getResources().getColor(R.color.line_deep)).build());

        Bundle bundle = getArguments();
        if (bundle != null) {
            patientId = bundle.getString("patientUserId");
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // refresh more origins data
                isRefreshing = true;
                loadTableData();
            }
        });

        // The first load starts here, after patientId has been read above; initData is left empty.
        loadTableData();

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

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_bloodtable;
    }
}
