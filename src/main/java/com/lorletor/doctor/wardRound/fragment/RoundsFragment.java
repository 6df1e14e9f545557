/*
 * Shows one patient's ward-round records grouped by month in an expandable list. initView reads
 * the patient id from the arguments and calls loadMonths, which creates one RoundsMonthBean per
 * month string returned and loads records for the first month. loadMonthRecords stores a month's
 * total and entries on that month's bean, then calls refreshAdapter, which creates the adapter
 * once and afterwards only passes it the list. The adapter's loadGroupData hook calls back into
 * loadMonthRecords with a group position. Because the adapter is built only after monthList is
 * filled, such positions refer to existing months.
 */
package com.lorletor.doctor.wardRound.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ArchivesAssessmentRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.wardRound.adapter.RoundsAdapter;
import com.lorletor.doctor.wardRound.bean.RoundsBean;
import com.lorletor.doctor.wardRound.bean.RoundsMonthBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 档案查房表
 */
public class RoundsFragment extends BaseFragment {

    private String patientId;
    private ArrayList<RoundsMonthBean> monthList;
    private RoundsAdapter adapter;
    /**
     * 档案查房表
     */
    @ViewId(R.id.fragmentRounds_elv_rounds)
    private ExpandableListView elvRounds;
    /**
     * 无记录布局
     */
    @ViewId(R.id.fragmentRounds_rl_no_data)
    private RelativeLayout rlNoData;

    /**
     * 加载头部数据
     */
    private void loadMonths() {
        ArchivesAssessmentRequests.getWardsRoundMonth(new LoadingCallback(context) {
            @Override
            public void onError(String api, String error) {
                // Any failure of the month request shows the no-data layout.
                rlNoData.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(String data, String status, String message) {
                try {
                    // Rebuilt on each response, replacing earlier months. For two month strings,
                    // two beans are created, and only the one at index 0 gets isShow true.
                    monthList = new ArrayList<>();
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        RoundsMonthBean roundsMonthBean = new RoundsMonthBean();
                        roundsMonthBean.month = array.optString(i);
                        if (i == 0) {
                            roundsMonthBean.isShow = true;
                        }
                        monthList.add(roundsMonthBean);
                    }

                    if (monthList != null && monthList.size() > 0) {
                        // Only the first month's records are fetched here; other months are
                        // fetched when the adapter calls loadGroupData.
                        loadMonthRecords(0);
                        rlNoData.setVisibility(View.GONE);
                    } else {
                        rlNoData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rlNoData.setVisibility(View.VISIBLE);
                }
            }
        }, patientId);
    }

    /**
     * 设置适配器
     */
    private void refreshAdapter() {

        if (adapter == null) {
            // The anonymous subclass wires the adapter's group-data requests to loadMonthRecords.
            // It is created only once.
            adapter = new RoundsAdapter(context, monthList, elvRounds, patientId) {
                @Override
                public void loadGroupData(int groupPosition) {
                    loadMonthRecords(groupPosition);
                }
            };
            elvRounds.setAdapter(adapter);
        } else {
            adapter.setData(monthList);
        }
    }

    /**
     * 查询月份记录
     */
    private void loadMonthRecords(final int position) {

        ArchivesAssessmentRequests.getWardsRoundByPage(new ApiCallback() {
            @Override
            protected void onSuccess(String data, String status, String message) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The count and list are written onto the bean at this position. The list
                    // replaces that month's previous entries rather than adding to them.
                    monthList.get(position).count = jsonObject.optInt("count");
                    String listList = jsonObject.optString("list");
                    monthList.get(position).list = JsonUtils.fromJson(listList, new TypeReference<ArrayList<RoundsBean>>() {
                    });

                    // If parsing yields null, an empty list is stored instead, so the month still
                    // holds a list.
                    if (monthList.get(position).list == null) {
                        monthList.get(position).list = new ArrayList<>();
                    }
                    refreshAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, patientId, monthList.get(position).month);
    }

    @Override
    protected void initView() {
        // Removes the default expand arrow from the groups.
        elvRounds.setGroupIndicator(null);
        // Read before loadMonths because both requests send the patient id.
        patientId = getArguments().getString("patientId");
        loadMonths();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_rounds;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }


}
