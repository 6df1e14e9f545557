/*
 * Shows a patient's assessments grouped by month in an expandable list. initView reads the patient
 * id and requests the list of months. Each month becomes a group, and the first group is marked
 * shown and loaded at once. Each month's reply is written into its own entry of monthList by
 * position, and then the adapter is refreshed. The adapter is built on the first such reply. It
 * calls loadMonthData back into this fragment when a further month needs its data, so monthList is
 * the shared state for both paths.
 */
package com.lorletor.doctor.record.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.AssessExpandableAdapter;
import com.lorletor.doctor.record.bean.AssessBean;
import com.lorletor.doctor.record.bean.AssessMonthBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评估数据
 */
public class AssessFragment extends BaseFragment {

    @ViewId(R.id.fragmentAssess_elv_assess)
    private ExpandableListView elvAssess;

    @ViewId(R.id.fragmentAssess_rl_no_data)
    private RelativeLayout rlNoData;

    private AssessExpandableAdapter assessAdapter;

    private String patientId;//病人id
    private List<AssessMonthBean> monthList;//月份列表


    /**
     * 解析评估数据
     */
    private void parseAssessData(String json, int position) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing count reads as 0 through optInt; with {"count":3,"list":[…]} the month's
            // count becomes 3.
            monthList.get(position).count = object.optInt("count");
            String assessList = object.optString("list");
            monthList.get(position).list = JsonUtils.fromJson(assessList, new TypeReference<ArrayList<AssessBean>>() {
            });
            // A null result from fromJson becomes an empty list, so the adapter always gets a list
            // for a month that has replied.
            if (monthList.get(position).list == null) {
                monthList.get(position).list = new ArrayList<>();
            }

            // The adapter is first built here, so it does not exist until at least one month's
            // data has arrived.
            refreshAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载月份列表
     */
    private void loadMonths() {
        //获取可以查看评估表的所有年月
        ApiRequests.getUserAssessmentMonth(new LoadingCallback(context) {
            @Override
            public void onError(String data, String message, String total) {
                // The three-argument callback treats data as a JSON array of month strings; each
                // string becomes one group, in order.
                try {
                    // Each reply builds a new list, which replaces any earlier one.
                    monthList = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AssessMonthBean bean = new AssessMonthBean();
                        bean.month = jsonArray.optString(i);
                        if (i == 0) {
                            bean.isShow = true;
                        }
                        monthList.add(bean);
                    }

                    if (monthList != null && monthList.size() > 0) {
                        // Only the first month is requested here; other months load when the
                        // adapter asks through loadMonthData.
                        loadAssessByMonth(0);
                        rlNoData.setVisibility(View.GONE);
                    } else {
                        rlNoData.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not a JSON array shows the empty view and leaves monthList
                    // empty.
                    rlNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String code, String message) {
               // A failed request shows the empty view without touching monthList.
               rlNoData.setVisibility(View.VISIBLE);
            }
        }, patientId);
    }

    private void refreshAdapter() {
        if (assessAdapter == null) {
            // The anonymous subclass routes the adapter's request for a month back to
            // loadAssessByMonth with that group's position.
            assessAdapter = new AssessExpandableAdapter(context, monthList, elvAssess, patientId) {
                @Override
                public void loadMonthData(int position) {
                    loadAssessByMonth(position);
                }
            };
            elvAssess.setAdapter(assessAdapter);
        } else {
            assessAdapter.setMonthList(monthList);
        }
    }

    private void loadAssessByMonth(final int position) {
        // Position is captured final, so each reply is stored in the month it was asked for even
        // when several requests overlap.
        ApiRequests.getUserAssessmentByPage(new ApiCallback() {
            @Override
            protected void onSuccess(String data, String msg, String total) {
                parseAssessData(data, position);
            }
        }, patientId, monthList.get(position).month);
    }


    @Override
    protected void initView() {
        elvAssess.setGroupIndicator(null);//去掉默认的图片
        // This must be read before loadMonths, because every request in this fragment sends
        // patientId.
        patientId = getArguments().getString("patientId");

        loadMonths();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_assess;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

}
