/*
 * Shows a table page in a WebView and lets the user confirm it, returning the table's name and id
 * to the caller. initView reads url, titleName and surveyId from the extras, builds a URL from
 * ApiConfig.TABLE_DETAIL_URL and surveyId when no url is given, and wires the confirm button.
 * initData sets up the WebView and its JavaScript bridges, keeps navigation on the host of the
 * starting URL and loads it. Back steps through the page history before closing.
 */
package com.lorletor.doctor.healthcenter.healthplan;

import android.app.Activity;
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
import android.widget.Button;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.bridge.WebJsBridge;
import com.lorletor.doctor.common.util.ApiConfig;

public class TableDetailActivity extends BaseActivity {

    @ViewId(R.id.activityTableDetail_btnSure)
    private Button btnSure;


    @ViewId(R.id.webview)
    private WebView webView;

    private Bundle extras;
    private String url;

    private String titleName;
    private String surveyId;
    private boolean showTitle;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_tabledetail;
    }

    @Override
    protected void initView() {
        extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            titleName = extras.getString("titleName");
            surveyId = extras.getString("surveyId");
        }

        // showTitle is only assigned in isHeadBarEnabled, so this check relies on that method
        // having already run.
        if (showTitle) {
            headBar.setTitle("" + titleName);
        }
        if (TextUtils.isEmpty(url)) {
            // Example: with no url extra and surveyId "12", the page loaded is TABLE_DETAIL_URL
            // followed by "moudleId=12".
            url = ApiConfig.TABLE_DETAIL_URL + "moudleId=" + surveyId;
        }

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries "name" and "id" from the extras, not values taken from the
                // page.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("name", titleName);
                bundle.putString("id", surveyId);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                TableDetailActivity.this.finish();
            }
        });

    }


    @Override
    protected boolean isHeadBarEnabled() {
        // Defaults to true when the extra is absent; the returned value both enables the head bar
        // and decides whether initView sets its title.
        showTitle = getIntent().getBooleanExtra("showTitle", true);
        return showTitle;
    }

    @Override
    protected void initData() {

        /*
				 * 步骤2：给WebView创建WebViewClient以便在用户单击链接的时候重定向至WebView。
				 * 没有就会默认调用经过系统处理后的浏览器。
				 */
        WebChromeClient chromeClient = new WebChromeClient();
        WebViewClient wvcClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingUtils.show(currentActivity);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingUtils.dismiss();
            }

            //当SSL验证失败在访问受保护的内容时，通知应用程序错误的更新
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler,
                                           SslError error) {
                // Cancelling means a page with a certificate error is not loaded.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The special exit URL closes the screen. Other URLs are loaded only when their
                // host matches the starting URL's host, ignoring case, and because true is always
                // returned, links to other hosts do nothing. Example: starting on a.com, a link to
                // b.com is ignored.
                if (url.equals("exithtml5://HTML5.exit")) {
                    finish();
                } else if (Uri.parse(url).getHost() != null
                        && Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(TableDetailActivity.this.url).getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }


        };

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 表示加载的页面自适应手机屏幕，推荐使用
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);

        // The same bridge class is exposed to page scripts under two names, so pages can use
        // either name.
        webView.addJavascriptInterface(new WebJsBridge(this), "h5_js");
        webView.addJavascriptInterface(new WebJsBridge(this), "HMDoctorJS");
        webView.setWebViewClient(wvcClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();
        /*
                 * 步骤3：：设置能够处理的网址。如果不设置会调用系统处理后的浏览器。
                 */
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            // Nothing loads when the URL is empty or not a valid URL.
            webView.loadUrl(url);
        }

    }

    @Override
    protected void onHeadLeftClick() {
        // The header's left button first walks back through page history and closes only when
        // there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            // Reloads the page after a successful result with request code 1; other request codes
            // are ignored.
            case 1:
                if (webView != null) {
                    webView.reload();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }


    /*
     * 步骤5：调用返回键。
     * 设置WebView可以通过返回键返回上一个网页（而非直接退出浏览器），否则按返回键直接退出浏览器。
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with page history goes back one page and consumes the key. Without history the
        // screen finishes and false is returned. Other keys are passed to the superclass, but this
        // method still returns false for them.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                LoadingUtils.dismiss();
                webView.goBack();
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
