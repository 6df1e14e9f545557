/*
 * Shows a patient's chart page in a WebView and, below it, a list of diary records fetched from
 * the server. initView reads the patient id from the arguments and, only when it is present,
 * configures and loads the chart and then requests the records. The two failure paths differ. A
 * page load error hides the WebView and shows a background image on its container. A failed or
 * empty records response hides the list and shows the no-data text.
 */
package com.lorletor.doctor.record.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.record.adapter.SymptomAdapter;
import com.lorletor.doctor.record.bean.XcrjBean;

import java.util.ArrayList;

public class XcrjFragment extends BaseFragment {
    private String patientUserId;
    @ViewId(R.id.ll)
    private LinearLayout ll;
    @ViewId(R.id.wv_h5)
    private WebView wv_h5;
    private String h5Url;
    @ViewId(R.id.lv_xcrj_table)
    private ListView lv_xcrj_table;
    private SymptomAdapter recordAdapter;

    @ViewId(R.id.tv_no_data)
    private TextView tv_no_data;
    private ArrayList<XcrjBean> records;

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        // The argument key here is "userId", unlike the "patientUserId" key that XTCurveFragment
        // reads.
        patientUserId = bundle.getString("userId");
        if (patientUserId != null) {
            h5Url = ApiConfig.KPI_CHART_URL
                    + "userId=" + patientUserId + "&dateType=3&kpiCode=FLSZ";
            wv_h5.getSettings().setJavaScriptEnabled(true);
            // Caching is off, so each visit fetches the chart again instead of showing a stored
            // copy.
            wv_h5.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wv_h5.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // INVISIBLE keeps the WebView's space in the layout, so the container's
                    // background image shows through in the chart area.
                    wv_h5.setVisibility(View.INVISIBLE);
                    ll.setBackgroundResource(R.drawable.bg_biaoge);
                }

                // 证书校验失败时拒绝加载
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler,
                        SslError error) {
                    handler.cancel();
                }
            });
            wv_h5.loadUrl(h5Url);
            // The record list is requested only after the chart load has started, and it only
            // happens when patientUserId is set.
            loadDiary();
        }
    }

    /**
     * Fetches the records for patientUserId. On success, the JSON array is parsed into XcrjBean
     * objects and shown through a new SymptomAdapter. On error, the list is hidden and the no-data
     * text is shown.
     */
    private void loadDiary() {
        ApiRequests.getAsthmaDiary(new LoadingCallback() {
            @Override
            public void onError(String response, String exception) {
                lv_xcrj_table.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String response, String code, String message) {
                records = JsonUtils.fromJson(response,
                        new TypeReference<ArrayList<XcrjBean>>() {
                        });
                // A null result or an empty list both fall back to the no-data text, the same as a
                // request error.
                if (records != null && records.size() > 0) {
                    lv_xcrj_table.setVisibility(View.VISIBLE);
                    tv_no_data.setVisibility(View.GONE);
                    recordAdapter = new SymptomAdapter(records, XcrjFragment.this.context);
                    lv_xcrj_table.setAdapter(recordAdapter);
                } else {
                    lv_xcrj_table.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                }
            }
        }, patientUserId);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_xcrj;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }
}
