/*
 * Shows a web page with its own title bar, holding a back arrow and a close button, and loads a
 * URL taken from the intent extras. Unlike WebViewActivity, it enables DOM storage and a database
 * in the app cache directory, and it prefers cached content. Its WebJsBridge gets a Handler
 * through which the page can replace the title. Back steps through page history, close leaves at
 * once, and the WebView cache is cleared when the screen is destroyed.
 */
package com.lorletor.doctor.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.bridge.WebJsBridge;

public class WebViewWithCloseActivity extends BaseActivity {

    @ViewId(R.id.webViewClose_webview)
    WebView mWebView;
    @ViewId(R.id.webViewClose_tvTitle)
    TextView tvTitle;
    @ViewId(R.id.webViewClose_ivBack)
    ImageView ivBack;
    @ViewId(R.id.webViewClose_tvClose)
    TextView tvClose;
    private String mTitleName;//title标题
    private String mUrl;//url地址
    private Bundle mExtras;
    /**
     * Created with the activity on the main thread, so bridge messages are handled there and may
     * touch views; what 1 carries the new title string in obj, and other codes are ignored.
     */
    private Handler mJsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String title = (String) msg.obj;
                tvTitle.setText(title);
            }
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_webview_with_close;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        mExtras = getIntent().getExtras();
        if (mExtras != null) {
            mUrl = mExtras.getString("url");
            mTitleName = mExtras.getString("titleName");
            userId = mExtras.getString("userId");
        }
        // The title from the extras stays until a message on mJsHandler replaces it.
        tvTitle.setText(mTitleName);
        ivBack.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        WebChromeClient webChromeClient = new WebChromeClient();
        WebViewClient viewClient = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors cancel the load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("exithtml5://HTML5.exit")) {
                    finish();
                    return true;
                }
                else if (Uri.parse(url).getHost() != null
                        && Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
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
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);

        // Cached content is used when present, even if expired, and the network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(true);//会启用DOM Storage API
        settings.setDatabaseEnabled(true);//启用数据库存储
        // Web database files are kept under the app cache directory.
        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setDatabasePath(cacheDirPath);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Only this bridge name is exposed here, and the bridge receives mJsHandler for title
        // messages.
        mWebView.addJavascriptInterface(new WebJsBridge(this, mJsHandler), "HMDoctorJS");
        mWebView.setWebViewClient(viewClient);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.requestFocus();

        // Nothing loads when the url extra is absent or malformed.
        if (!TextUtils.isEmpty(mUrl) && URLUtil.isValidUrl(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onClick(View view) {
        // Close finishes at once; back steps through history first and finishes only when none is
        // left.
        switch (view.getId()) {
            case R.id.webViewClose_tvClose:
                finish();
                break;
            case R.id.webViewClose_ivBack:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                else {
                    finish();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //重写onKeyDown，当浏览网页，WebView可以后退时执行后退操作。
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                LoadingUtils.dismissLoading();
                mWebView.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            } else {
                finish();
            }
        } else {
            super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // 清除WebView缓存
        mWebView.clearCache(true);
        super.onDestroy();
    }
}
