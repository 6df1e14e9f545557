/*
 * Shows the web page for a URL passed in the intent extras, with an optional head bar titled from
 * the extras. initData turns on JavaScript and binds the app's WebJsBridge under two names. It
 * also shows a loading indicator for each page and filters navigation to the starting host. Back,
 * from the head bar or the hardware key, steps through page history before closing the screen.
 */
package com.lorletor.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.bridge.WebJsBridge;

public class WebViewActivity extends BaseActivity {

    @ViewId(R.id.webview)
    private WebView webView;

    private String titleName;//title标题
    private String url;//url地址

    private Bundle extras;
    private boolean showTitle;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        // Head bar is shown unless the extra says otherwise; initView reads showTitle, so it
        // relies on this having run first.
        showTitle = getIntent().getBooleanExtra("showTitle", true);
        return showTitle;
    }

    @Override
    protected void initView() {
        extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            titleName = extras.getString("titleName");
            userId = extras.getString("userId");
        }
        if (showTitle) {
            // Appending an empty string means a missing title shows as the text "null" instead of
            // passing null.
            headBar.setTitle(titleName + "");
        }
    }

    @Override
    protected void initData() {
        WebChromeClient webChromeClient = new WebChromeClient();
        WebViewClient viewClient = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("exithtml5://HTML5.exit")) {
                    finish();
                    return true;
                }
                else if (Uri.parse(url).getHost() != null
                        && Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(WebViewActivity.this.url).getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading indicator spans each page load and is dismissed in onPageFinished.
                LoadingUtils.showLoading(currentActivity);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingUtils.dismissLoading();

            }
        };
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        // Always fetches from the network, never from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The same bridge class is exposed under two JavaScript names, each as its own instance.
        webView.addJavascriptInterface(new WebJsBridge(this), "h5_js");
        webView.addJavascriptInterface(new WebJsBridge(this), "HMDoctorJS");
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.requestFocus();
        // Nothing loads when the url extra is absent or malformed.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onHeadLeftClick() {
        // The head bar back button behaves like the hardware back key.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 1 reloads the current page.
        if (resultCode == RESULT_OK && requestCode == 1 && webView != null) {
            webView.reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //重写onKeyDown，当浏览网页，WebView可以后退时执行后退操作。
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // The page being left may still show the loading indicator, so it is dismissed
                // first.
                LoadingUtils.dismissLoading();
                webView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            } else {
                finish();
            }
        } else {
            super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
