/*
 * Shows a web page passed in through the launching Intent inside a WebView, under a head bar
 * titled 服务详情. initView reads the url, titleName and upId extras, and initData then configures the
 * WebView, attaches a progress-reporting chrome client and a client that decides each navigation,
 * and loads url if it is well formed. Navigations are split three ways: a fixed exit URL closes
 * the screen, tel links dial after a CALL_PHONE permission check, and links on the same host as
 * the original url extra load in place. The head-bar back button and the back key both step back
 * through WebView history before closing.
 */
package com.lorletor.doctor.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.bridge.WebJsBridge;

public class ShopDetailActivity extends BaseActivity {

    /**
     * 微信分享
     */
    private final String wechatShareType = "wechat";

    /**
     * 微信朋友圈分享
     */
    private final String friendsShareType = "friends";

    @ViewId(R.id.webview)
    private WebView       webView;

    @ViewId(R.id.pb_loading)
    private ProgressBar   progressBar;

    /**
     * Kept because shouldOverrideUrlLoading compares every link's host against the original "url"
     * extra, while the url field is overwritten on each navigation.
     */
    private Bundle        extras;

    /** 权限相关Code */
    private final int     permissionRequestCode  = 300;

    /**
     * Starts as the launching extra and is then replaced by every URL passed to
     * shouldOverrideUrlLoading; onRequestPermissionsResult dials this value, so it still holds the
     * tel link when the permission answer arrives.
     */
    private String        url;

    private String        titleName;

    private String        upId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void onHeadRightClick() {

    }

    @Override
    protected void onHeadLeftClick() {
        goBack();
    }

    @Override
    protected void initView() {
        // getExtras is null when the activity was started without extras; the fields then stay
        // null and loadUrlIfValid loads nothing.
        extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            titleName = extras.getString("titleName");
            upId = extras.getString("upId");
        }

        headBar.setTitle("服务详情");
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 100 is the full-load value, so the bar disappears once loading completes; at 40,
                // for example, it is shown with that value.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String shouldUrl) {
                // Stored before branching so that a tel link waiting on the permission dialog can
                // be dialed later from onRequestPermissionsResult.
                url = shouldUrl;
                if (shouldUrl.equals("exithtml5://HTML5.exit")) {
                    finish();
                }
                else if (shouldUrl.startsWith("tel")) {
                    // 未授予拨号权限时先申请权限
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(currentActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Dialing is deferred to onRequestPermissionsResult, which dials url only
                        // on a grant; if the user refuses, nothing is dialed.
                        android.support.v4.app.ActivityCompat.requestPermissions(currentActivity, new String[] { Manifest.permission.CALL_PHONE }, permissionRequestCode);
                    }
                    else {
                        dialPhone(shouldUrl);
                    }
                }
                else if (Uri.parse(shouldUrl).getHost() != null
                        && Uri.parse(shouldUrl).getHost().equalsIgnoreCase(Uri.parse(extras.getString("url")).getHost())) {
                    // Only links whose host matches the launching url's host (case-insensitive)
                    // reload in this WebView; a link to another host matches no branch and is
                    // dropped.
                    view.loadUrl(shouldUrl);
                }
                // Returning true stops the WebView from loading the URL itself, so a page only
                // changes through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the request, so such a page is not shown.
                handler.cancel();
            }
        };

        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setSupportZoom(true);
        // JavaScript and DOM storage are enabled for the page scripts, including the ones that
        // call the h5_js bridge.
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDomStorageEnabled(true);

        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setLoadWithOverviewMode(true);

        // Exposes the WebJsBridge object to page scripts under the global name h5_js.
        webView.addJavascriptInterface(new WebJsBridge(this), "h5_js");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(wvcc);
        webView.requestFocus();

        // Runs after both clients are attached, so the first load already updates the progress bar
        // and passes through the navigation rules.
        loadUrlIfValid(url);
    }

    /**
     * 拨打电话
     */
    private void dialPhone(String url) {
        Uri telUri = Uri.parse(url);
        String phoneNumber = "tel:" + (telUri.isOpaque() ? telUri.getSchemeSpecificPart() : telUri.getAuthority());
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private boolean isLastPathSegment(String url, String lastPathSegment) {
        Uri uri = Uri.parse(url);
        // True when the path ends with that segment, e.g. ".../info/mustInfo.htm" matches
        // "mustInfo.htm"; a URL without a path gives null and so false.
        return lastPathSegment.equals(uri.getLastPathSegment());
    }

    private void loadUrlIfValid(String url) {
        // A null, empty or malformed url is skipped and the WebView stays blank.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private boolean goBack() {
        boolean flag = false;
        if (webView.canGoBack()) {
            LoadingUtils.dismiss();
            WebBackForwardList history = webView.copyBackForwardList();
            // Reads the previous history entry before going back, so the head bar can be set for
            // the page being returned to; canGoBack guarantees the current index is at least 1.
            String backUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            webView.goBack();
            // The share icon appears only when returning to mustInfo.htm; every other page hides
            // it.
            if (isLastPathSegment(backUrl, "mustInfo.htm")) {
                headBar.setRightImageView(R.drawable.ic_share);
            }
            else {
                headBar.hideRightImageView();
            }
            flag = true;
        }
        else {
            // With no history left the screen closes and false is returned.
            finish();
        }
        return flag;
    }

    /**
     * 实现监听 webview 后退按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView went back; when goBack closed the
        // activity, false is returned. Other keys go to super, but the method still returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (goBack()) {
                return true;
            }
        }
        else {
            super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only CALL_PHONE is requested, so the first result is its answer; an empty array
            // means the request was interrupted and nothing is dialed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 拨打电话
                dialPhone(url);
            }
        }
    }
}
