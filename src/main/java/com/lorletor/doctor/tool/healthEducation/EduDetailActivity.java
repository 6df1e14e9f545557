/*
 * Shows the web page named by the url extra and lets the user share it: initView loads the page,
 * and the head bar's right button opens a SharePopup filled with the url, picture url, title and
 * description taken from the launching intent.
 */
package com.lorletor.doctor.tool.healthEducation;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.ixrelor.imkit.entity.ArticlesEntity;

public class EduDetailActivity extends BaseActivity {

    @ViewId(R.id.wv_health_detail)
    private WebView webView;
    private String url;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_note_detail;
    }

    @Override
    protected void initView() {
        headBar.setTitle("健康课堂详情");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages whose certificate cannot be verified
                handler.cancel();
            }
        });

        url = getIntent().getStringExtra("url");
        // An absent or malformed url shows an error toast and leaves the WebView blank; the same
        // url is still handed on when sharing.
        if (URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        } else {
            ToastUtil.show("error");
        }
        headBar.setRightImageView(R.drawable.ic_share);

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        // The reload is issued before super.onPause, while the activity is still in its resumed
        // state.
        webView.reload();
        super.onPause();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // A fresh popup and article are built on each tap, so the shared data always reflects the
        // current url and intent extras.
        SharePopup popup = new SharePopup(this);
        ArticlesEntity articles = new ArticlesEntity();
        articles.setUrl(url);
        articles.setPicUrl(getIntent().getStringExtra("picUrl"));
        articles.setTitle(getIntent().getStringExtra("title"));
        articles.setDescription(getIntent().getStringExtra("description"));
        popup.setArticle(articles);
        popup.showCenter();
    }
}
