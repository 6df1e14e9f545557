/*
 * Shows the patient's lifestyle page in a WebView. initView reads "userId" from the arguments,
 * builds the URL from LIFE_URL, configures the WebView and starts the load; initData and onClick
 * do nothing. A loading indicator is shown each time a page starts and dismissed each time a page
 * finishes.
 */
package com.lorletor.doctor.record.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.ApiConfig;

/**
 * 生活方式
 */
public class LifeFragment extends BaseFragment {

    private String patientUserId;

    private String url;
    @ViewId(R.id.wv_life)
    private WebView wv_life;

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_life;
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle!=null){
            patientUserId = bundle.getString("userId","");
        }
        // LIFE_URL is followed directly by "userId=" with no separator added here, and a missing
        // id gives a URL ending in "userId=".
        url = ApiConfig.LIFE_URL+ "userId=" + patientUserId;
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the app handles the link. Since nothing
                // else happens, links clicked inside the page do not navigate.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingUtils.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingUtils.show(context);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load when the certificate check fails.
                handler.cancel();
            }

        };
        WebSettings settings = wv_life.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // Every load bypasses the cache, so the page always comes from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setNeedInitialFocus(false);
        settings.setSupportMultipleWindows(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // With the wide viewport on, overview mode zooms out so the page fits the screen width.
        settings.setLoadWithOverviewMode(true);
        wv_life.setWebViewClient(webViewClient);
        // The page loads only if the built string is a valid URL according to URLUtil. Otherwise
        // the WebView stays blank and no loading indicator appears.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            wv_life.loadUrl(url);
        }
    }

    @Override
    protected void initData() {

    }



    @Override
    public void onClick(View view) {

    }
}
