/*
 * Loads the URL passed in the "url" extra in a WebView with JavaScript on and a bridge exposed as
 * "h5_js". It reports RESULT_OK to its caller when the page navigates to the agreed exit address.
 * A loading dialog is shown when a page starts and hidden when it finishes, and navigation stays
 * on the host of the starting URL. The head bar's left button and the back key walk back through
 * the WebView history before closing.
 */
package com.lorletor.doctor.assess.activity;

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
import com.lorletor.core.common.dialog.LoadingUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.bridge.WebJsBridge;

/**
 * 显示传入 URL 的网页容器
 */
public class WebViewActivity extends BaseActivity {
    @ViewId(R.id.webview)
    private WebView webView;
    private String url;
    private Bundle extras;
    private boolean showTitle;
    private String titleName;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        // initView reads showTitle, so this method must run before it; otherwise showTitle stays
        // false and no title is set.
        showTitle = getIntent().getBooleanExtra("showTitle", true);
        return showTitle;
    }

    @Override
    protected void initView() {
        setResult(RESULT_CANCELED);
        extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            titleName = extras.getString("titleName");
            // Overwrites the inherited userId with the extra, which becomes null when the bundle
            // has no "userId" entry.
            userId = extras.getString("userId");
        }
        if (showTitle) {
            headBar.setTitle(titleName + "");
        }
    }


    @Override
    protected void initData() {
        WebChromeClient chromeClient = new WebChromeClient();

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingUtils.dismissLoading();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingUtils.showLoading(currentActivity);
            }

            @Override
            public void onReceivedSslError(WebView v, SslErrorHandler handler,
                                           SslError error) {
                // Any SSL error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                // 约定的退出标识,关闭当前页面
                if(uri.equals("exithtml5://HTML5.exit")){
                    setResult(RESULT_OK);
                    finish();
                }else if (Uri.parse(uri).getHost() != null
                        && Uri.parse(uri).getHost().equalsIgnoreCase(Uri.parse(url).getHost())){
                    view.loadUrl(uri);
                }
                // Returning true stops the WebView from navigating on its own, so a link with no
                // host, or with a host other than the starting URL's host (compared ignoring
                // case), is not loaded at all; a same-host link loads only through the explicit
                // loadUrl above.
                return true;
            }
        };

        // 进行设置
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.addJavascriptInterface(new WebJsBridge(), "h5_js");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();

        // Nothing is loaded when the extra was absent, empty or not a URL that URLUtil accepts,
        // which leaves a blank page.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * back to parent
     */
    @Override
    protected void onHeadLeftClick() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back one page and consumes the key, while back without history
        // finishes the screen; every other key goes to super, yet the method returns false in both
        // of those last two cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听back键
            if (webView.canGoBack()) { // 而且这个页面可以返退回上一个页面
                LoadingUtils.dismissLoading(); // 在返退之前先干掉 dialog
                webView.goBack();
                return true; // 覆写这里的 back方法，并返回true，表明我们处理了，这样 activity不会再次处理
            } else {
                finish(); // 如果不能返退就退出该activity

            }
        } else {
            super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
