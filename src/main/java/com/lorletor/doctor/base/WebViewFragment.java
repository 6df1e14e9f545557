/*
 * Fragment that reads a "url" argument and shows that page in a WebView with JavaScript on, a
 * JavaScript bridge, and a loading indicator around each page load. initView reads the argument
 * and initData sets up the view and loads the page, so the url field must be set before initData
 * runs.
 */
package com.lorletor.doctor.base;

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
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.bridge.WebJsBridge;

public class WebViewFragment extends BaseFragment {

    @ViewId(R.id.webview)
    private WebView webView;

    private String url;

    private Bundle arguments;

    @Override
    protected void initView() {
        // With no arguments the url stays null, and initData then only shows the warning toast.
        arguments = getArguments();
        if (arguments != null) {
            this.url = arguments.getString("url");
        }
    }

    @Override
    protected void initData() {
        // Each page start shows the shared loading indicator and each page finish dismisses it, so
        // a redirect shows and hides it again.
        WebViewClient client = new WebViewClient() {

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
                // Do not load pages whose certificate could not be verified
                handler.cancel();
            }

        };
        WebSettings settings = webView.getSettings();
        // JavaScript has to be on for page script to call the bridge, which the call below
        // registers under the global name h5_js.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //为webview绑定Javascript接口
        webView.addJavascriptInterface(new WebJsBridge(getActivity()), "h5_js");
        webView.setWebViewClient(client);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.requestFocus();
        // Only a non-empty string that URLUtil accepts as a URL is loaded. Anything else leaves
        // the view blank and shows a toast asking the user to check the address.
        if(!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)){
            webView.loadUrl(url);
        }else{
            ToastUtil.show("请确认网址是否正确");
        }

    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

}
