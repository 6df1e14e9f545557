/*
 * Shows one health document in a WebView. initView reads the document identifiers from the intent,
 * builds detailUrl from ApiConfig.HEALTH_DETAIL_URL and sets the head-bar title to the document
 * type. initData turns on JavaScript, installs a client that shows a loading indicator while a
 * page loads and hides it when the page finishes, and then loads detailUrl. It therefore depends
 * on initView having already set detailUrl.
 */
package com.lorletor.doctor.record;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.ApiConfig;

public class HealthDetailActivity extends BaseActivity {
    @ViewId(R.id.wv_detail)
    private WebView wv_detail;
    private String detailUrl;
    private String docuType;
    private String docuRegId;
    private String storageId;
    private String visitOrgName;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_health_detail;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        docuType = getIntent().getStringExtra("docuType");
        // Extra keys are case-sensitive: these use "ID" while the field names use "Id".
        docuRegId = getIntent().getStringExtra("docuRegID");
        storageId = getIntent().getStringExtra("storageID");
        visitOrgName = getIntent().getStringExtra("visitOrgTitle");

        // Every value is passed through Uri.encode, so "a b" becomes "a%20b". The parameters start
        // with "&", so they are appended to a query the base URL already carries.
        detailUrl = ApiConfig.HEALTH_DETAIL_URL + "&docuRegId=" + Uri.encode(docuRegId) + "&docuType=" + Uri.encode(docuType) +
                "&storageId=" + Uri.encode(storageId) + "&orgName=" + Uri.encode(visitOrgName);

        headBar.setTitle(docuType);
    }

    @Override
    protected void initData() {
        WebSettings ws = wv_detail.getSettings();
        ws.setJavaScriptEnabled(true);
        wv_detail.setWebViewClient(new WebViewClient() {
            // Every page start, including redirects, shows the indicator, and the matching finish
            // dismisses it.
            public void onPageFinished(WebView view, final String url) {
                LoadingUtils.dismiss();
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LoadingUtils.show(HealthDetailActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  //证书校验失败时取消加载
            }
        });
        // Runs after the client is installed, so the first page load already triggers the loading
        // callbacks.
        wv_detail.loadUrl(detailUrl);
    }

    @Override
    public void onClick(View v) {

    }

}
