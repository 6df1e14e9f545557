/*
 * Shows the all-data view for one patient: a list of KPI charts backed by KpiChartAdapter, plus a
 * web chart loaded from ApiConfig.KPI_CHART_URL when the server reports such data. initView reads
 * the patient id, configures the WebView, then starts two requests; one fills kpiItems and the
 * adapter, the other sets hasYqtzData. Both lead to refreshCharts, which also runs when the parent
 * calls setDateType and on later calls to onVisible. dateType uses 1 for day, 2 for week and 3 for
 * month, and the same value is passed to the adapter.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.KpiChartAdapter;
import com.lorletor.doctor.record.bean.KpiItemBean;
import com.lorletor.doctor.widget.MyListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 档案H5化--数据--全部
 */
public class DataH5AllFragment extends BaseFragment {

    @ViewId(R.id.rl_yqtz)
    private RelativeLayout rl_yqtz;//与气体重相关
    @ViewId(R.id.wv_yqtz)
    private WebView wv_yqtz;//气体重数值
    @ViewId(R.id.ll_yqtz)
    private LinearLayout ll_yqtz;//气体重按钮

    @ViewId(R.id.mlv_chart)
    private MyListView mlv_chart;//折线

    private Context activityContext;
    /**
     * Set to "" when there are no arguments, and used in both requests, the chart URL and
     * navigation.
     */
    private String patientUserId;

    /**
     * This flag is only ever set to true, so once set, the web chart stays eligible for the life
     * of the fragment.
     */
    private boolean hasYqtzData = false;
    private ArrayList<KpiItemBean> kpiItems;
    private KpiChartAdapter adapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_data_h5_all;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        activityContext = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            patientUserId = bundle.getString("userId");
        } else {
            patientUserId = "";
        }

        ll_yqtz.setOnClickListener(this);
        wv_yqtz.getSettings().setJavaScriptEnabled(true);
        // With no cache, each loadUrl fetches the page again.
        wv_yqtz.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_yqtz.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // When a page fails to load, the button row gets the bg_biaoge background.
                ll_yqtz.setBackgroundResource(R.drawable.bg_biaoge);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is cancelled on any certificate error, so that page does not show.
                handler.cancel();
            }
        });

        // Both requests are asynchronous and may finish in either order. Whichever path reaches
        // refreshCharts first creates the adapter, possibly while kpiItems is still null, and the
        // list callback always replaces it later.
        loadYqtzStatus();
        loadKpiItems();
    }

    /**
     * 初始化"全部"
     */
    @Override
    public void initData() {

    }

    //加载列表数据
    private void loadKpiItems() {
        ApiCallback callback = new ApiCallback() {
            @Override
            protected void onSuccess(String json, String resultObj, String resultMsg) {
                // A null or empty body leaves kpiItems and any existing adapter unchanged.
                if (json != null && json.length() > 0) {
                    kpiItems = JsonUtils.fromJson(json, new TypeReference<ArrayList<KpiItemBean>>(){});
                    // The new adapter takes the current dateType, so a change made before the
                    // reply arrives is kept.
                    adapter = new KpiChartAdapter(kpiItems, DataH5AllFragment.this.context, patientUserId, dateType);
                    mlv_chart.setAdapter(adapter);
                }
            }
        };
        ApiRequests.getUserArchivesTest(callback, patientUserId, "1");
    }

    // 加载是否有气体重数据
    private void loadYqtzStatus() {

        LoadingCallback callback = new LoadingCallback(activityContext) {
            @Override
            public void onError(String errorCode, String errorMsg) {
                // A failed request still refreshes, so the list shows; hasYqtzData stays false and
                // the web chart stays hidden.
                refreshCharts();
            }

            @Override
            public void onError(String data, String code, String msg) {
                // Every reply ends here (LoadingCallback.onSuccess hands it on). Only a SUCCESS
                // reply's data is read as JSON; a missing num gives -1, which counts as no data.
                try {
                    if ("SUCCESS".equals(code)) {
                        JSONObject jsonObject = new JSONObject(data);
                        int num = jsonObject.optInt("num", -1);
                        if (num > 0)
                            hasYqtzData = true;
                    }
                    refreshCharts();
                } catch (JSONException e) {
                    // Data that is not valid JSON leaves hasYqtzData unchanged, but the charts are
                    // still refreshed.
                    e.printStackTrace();
                    refreshCharts();
                }
            }
        };
        ApiRequests.checkWeightService(callback, patientUserId, "YQTIZZ");
    }

    /**
     * Starts at week, the same button the parent checks after it creates this fragment.
     */
    private int dateType = 2;

    //初始化页面数据
    protected void refreshCharts() {
        // An existing adapter only receives the new date type; the list data is not fetched again
        // here.
        if (adapter != null)
            adapter.setDateType(dateType);
        else {
            adapter = new KpiChartAdapter(kpiItems, context, patientUserId, dateType);
            mlv_chart.setAdapter(adapter);
        }
        // The web chart is shown only for week (2) and month (3), and it is reloaded on every
        // call. For example, with patientUserId "u1" the URL ends in "userId=u1&kpiCode=YQBMI".
        if (hasYqtzData && dateType != 1) {
            String url = ApiConfig.KPI_CHART_URL + "userId=" + patientUserId + "&kpiCode=YQBMI";
            wv_yqtz.loadUrl(url);
            rl_yqtz.setVisibility(View.VISIBLE);
        } else
            rl_yqtz.setVisibility(View.GONE);
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
        // Called from the parent's day/week/month listener with 1, 2 or 3.
        refreshCharts();
    }

    /**
     * 是否为首次加载
     */
    private boolean firstLoad = true;

    /**
     * 该fragment滑动到该页面时
     */
    public void onVisible() {
        // The first visit is skipped because initView has already started loading. Later visits
        // rerun refreshCharts, which also reloads the web chart.
        if (firstLoad) {
            firstLoad = !firstLoad;
        } else {
            refreshCharts();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_yqtz:
                // Opens the record history for this patient with the fixed argument 5.
                Navigator.startRecordHistory(context, patientUserId, 5);
                break;
        }
    }

}
