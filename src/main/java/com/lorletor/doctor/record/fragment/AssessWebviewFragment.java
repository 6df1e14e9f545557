/*
 * Shows one web page, given by the "url" argument, inside a WebView. initView configures the
 * view's settings and a WebViewClient before loading anything. The client shows a loading
 * indicator when a page starts and dismisses it when the page finishes. Links open in the same
 * view, and pages with certificate errors are not loaded. If the url is empty or invalid, nothing
 * is loaded.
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

/**
 * 评估数据--webview
 */
public class AssessWebviewFragment extends BaseFragment {

    @ViewId(R.id.fragmentAssessWebview_wv)
    private WebView webView;

    private Bundle arguments;
    private String url;

    @Override
    protected void initView() {
        arguments = getArguments();
        // getArguments must not be null here, or the call throws; the fragment needs a "url"
        // argument.
        url = arguments.getString("url");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingUtils.dismissLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingUtils.showLoading(context);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link itself and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        };
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);//不显示缩放按钮
        // No cache is used, so each load fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //窄列布局
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setNeedInitialFocus(false);//调用requestFocus时不设置初始焦点节点
        webSettings.setSupportMultipleWindows(true);//设置支持多窗口
        webSettings.setDomStorageEnabled(true);//启用DOM存储
        webSettings.setUseWideViewPort(true);//大视图
        webSettings.setLoadWithOverviewMode(true);//概览模式

        // The client must be set before loadUrl below so the first page also drives the loading
        // indicator.
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();

        // When the check fails nothing loads, the view stays blank and no loading indicator is
        // shown.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_assess_webview;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

}
