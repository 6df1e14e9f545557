/*
 * Shows the current doctor's care messages in a RecyclerView, loaded ten at a time by time cursor.
 * onResume resets the cursor and adapter and requests the first page, which builds a new adapter
 * and scrolls to the bottom. Each pull-to-refresh sends lastCareTime from the previous page, and
 * the returned messages are prepended to the adapter. All requests share careListCallback, which
 * also switches the no-data view and stops the refresh spinner.
 */
package com.lorletor.doctor.workbench;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.workbench.adapter.CareCardAdapter;
import com.lorletor.doctor.workbench.bean.DoctorCareMessage;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.Collections;
import java.util.LinkedList;

public class CareListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewId(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewId(R.id.rl_no_data)
    private RelativeLayout rlNoResult;
    private int currentUserId;
    private CareCardAdapter careMessageAdapter;
    /**
     * Paging cursor sent to the server; -1 asks for the first page and is restored in onResume.
     */
    private long lastCareTime = -1;

    private LoadingCallback careListCallback = new LoadingCallback() {
        @Override
        public void onError(String errCode, String errMessage) {
            // The spinner is stopped on both the error and the response path, so a failed pull
            // does not leave it running.
            swipeRefreshLayout.setRefreshing(false);
            ToastUtil.show(errMessage);
        }

        @Override
        public void onResponse(String response, String status, String dataCode) {
            swipeRefreshLayout.setRefreshing(false);
            // Needs a case-insensitive "SUCCESS" status and a JSON object body; a missing or
            // non-array "list" changes nothing and shows no toast.
            if ("SUCCESS".equalsIgnoreCase(status) && JsonUtils.isJsonObject(response)) {
                String jsonDataList = JsonUtils.getJsonString(response, "list");
                if (jsonDataList != null && JsonUtils.isJsonArray(jsonDataList)) {
                    LinkedList<DoctorCareMessage> mDoctorCareCardsList = TTJSONUtil.convertJsonToObj(jsonDataList, new TypeReference<LinkedList<DoctorCareMessage>>() {
                    });

                    if (mDoctorCareCardsList != null && mDoctorCareCardsList.size() > 0) {
                        rlNoResult.setVisibility(View.GONE);

                        // The page is reversed before use, and the time of its first element
                        // becomes the cursor for the next pull.
                        Collections.reverse(mDoctorCareCardsList);
                        lastCareTime = DateUtils2.parseToMillis(mDoctorCareCardsList.getFirst().careTime);
                        // A null adapter marks the first page since onResume: create it, attach
                        // it, and scroll to the last item. Later pages are prepended to the
                        // existing adapter.
                        if (careMessageAdapter == null) {
                            careMessageAdapter = new CareCardAdapter(CareListActivity.this, mDoctorCareCardsList);
                            recyclerView.setLayoutManager(new LinearLayoutManager(CareListActivity.this));
                            recyclerView.setAdapter(careMessageAdapter);
                            recyclerView.scrollToPosition(careMessageAdapter.getItemCount() - 1);
                        } else {
                            careMessageAdapter.prependMessages(mDoctorCareCardsList);
                        }

                    } else if (careMessageAdapter != null && careMessageAdapter.getItemCount() > 0) {

                        rlNoResult.setVisibility(View.GONE);
                    } else {

                        rlNoResult.setVisibility(View.VISIBLE);
                    }

                }
            } else {

                ToastUtil.show("获取失败!");
            }

        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {

        headBar.setTitle("医生关怀");
        headBar.setRightTextView("新建");

        swipeRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void initData() {

        // The user id is read once here and sent as a string with every request.
        currentUserId = UserSession.getUserInfo().user.userId;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {
        // Asks for 10 more messages after the current cursor; the reply goes through
        // careListCallback.
        DoctorServiceRequests.getHistoryCare(careListCallback, currentUserId + "", lastCareTime, 10);
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        SendCarePopupWindow sendCarePopupWindow = new SendCarePopupWindow(this);
        sendCarePopupWindow.showAsDropDown(headBar.rightView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any playback started through AudioRecordPlayUtil when the screen is destroyed.
        AudioRecordPlayUtil.getInstance(null, this).stopPlaying();
    }

    @Override
    protected void onResume() {
        super.onResume();
        swipeRefreshLayout.setRefreshing(true);
        // Clearing the cursor and adapter makes the next successful reply rebuild the list from
        // the first page each time the activity resumes.
        lastCareTime = -1;
        careMessageAdapter = null;
        DoctorServiceRequests.getHistoryCare(careListCallback, currentUserId + "", lastCareTime, 10);

    }
}
