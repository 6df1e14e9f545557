/*
 * Shows a health news item's page in a WebView and manages its favourite state. initData parses
 * the item from the newsMessage JSON extra, builds the page url from ApiConfig.CLASS_DETAIL_URL,
 * the user id and classId, loads it and asks the server whether the item is collected.
 * collectedFlag, set by that check and by the collect and cancel calls, decides which request the
 * head bar's more button sends and which icon shows. The right button passes classId to
 * Navigator.startPatientContactSelectClass, and page scripts reach the app through h5_js.
 */
package com.lorletor.doctor.tool.healthEducation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.bridge.WebJsBridge;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.tool.model.HealthNewsBean;
import com.ixrelor.imkit.util.TTJSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EduNewsDetailActivity extends BaseActivity {

    @ViewId(R.id.wv_health_detail)
    private WebView webView;
    private String url;

    private String collectedFlag, classId;
    private HealthNewsBean newsBean;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_note_detail;
    }

    @Override
    protected void initView() {
        headBar.setTitle("健康课堂详情");
        headBar.setRightImageView(R.drawable.ic_share);

        WebChromeClient wvcc = new WebChromeClient();
        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingUtils.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading indicator is shown on every page start and dismissed on finish,
                // including navigations triggered from inside the page.
                LoadingUtils.show(currentActivity);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages whose certificate cannot be verified
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Navigating to this fixed address closes the activity instead of loading
                // anything.
                String exitURL = "exithtml5://HTML5.exit";
                if (url.equals(exitURL)) {
                    finish();
                } else if (isTrustedHost(url)) {
                    view.loadUrl(url);
                }

                // Returning true for every url means the WebView never navigates on its own; only
                // the explicit loadUrl above moves it.
                return true;
            }
        };

        // 获取webView设置对象
        WebSettings settings = webView.getSettings();
        // 支持JavaScript
        settings.setJavaScriptEnabled(true);
        // 允许js弹出新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置可以支持缩放
        settings.setSupportZoom(true);
        // 设置自适应屏幕，两者合用
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // Page scripts see a WebJsBridge as the global object h5_js; JavaScript is enabled above
        // so they can call it.
        webView.addJavascriptInterface(new WebJsBridge(this), "h5_js");
        webView.setWebViewClient(wvc);
        webView.setWebChromeClient(wvcc);
        // WebView获得焦点
        webView.requestFocus();

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    private boolean isTrustedHost(String link) {
        String host = Uri.parse(link).getHost();
        // getHost returns null for links without an authority, so those count as untrusted; only
        // the host is compared, path and query are ignored.
        return host != null && host.equalsIgnoreCase(Uri.parse(ApiConfig.CLASS_DETAIL_URL).getHost());
    }

    @Override
    protected void onPause() {
        webView.reload();
        super.onPause();
    }

    @Override
    protected void initData() {
        String newsMessage = getIntent().getStringExtra("newsMessage");
        newsBean = TTJSONUtil.convertJsonToCommonObj(newsMessage, HealthNewsBean.class);
        classId = newsBean.classId;
        // Without a classId no check runs and url stays unset, so the validity test below shows
        // the error toast.
        if (classId != null) {
            checkCollected();
            // Parameters are appended as is, so CLASS_DETAIL_URL must already end with a separator
            // such as ? or &, and the values are not URL-encoded.
            url = ApiConfig.CLASS_DETAIL_URL + "userId=" + userId + "&classId=" + classId;
        }
        if (URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        } else {
            ToastUtil.show("error");
        }

    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        Navigator.startPatientContactSelectClass(this, classId);
    }

    @Override
    protected void onHeadMoreClick() {
        super.onHeadMoreClick();
        // Any flag other than Y, including the null state before the check returns, sends an add
        // request.
        if (TextUtils.equals("Y", collectedFlag)) {
            cancelCollect();
        } else {
            collect();
        }
    }

    //刚进来就知道是否需要收藏
    private void checkCollected() {
        // Until this response arrives the more icon is unset and collectedFlag is null; a
        // malformed response leaves both that way.
        DoctorServiceRequests.checkUserClassHasCollect(new ApiCallback() {

            @Override
            protected void onSuccess(String rspData, String resultCode, String resultMsg) {
                try {
                    JSONObject jsonObject = new JSONObject(rspData);
                    collectedFlag = jsonObject.optString("collected");
                    if ("Y".equals(collectedFlag)) {
                        headBar.setMoreImageView(R.drawable.ic_shoucang2_down);
                    } else {
                        headBar.setMoreImageView(R.drawable.ic_shoucang2_up);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, userId, classId);
    }

    private void cancelCollect() {
        DoctorServiceRequests.cancelCollect(new ApiCallback(currentActivity) {

            @Override
            protected void onSuccess(String rspData, String resultCode, String resultMsg) {
                ToastUtil.show("取消收藏");
                // Cleared to empty rather than to another value; onHeadMoreClick treats anything
                // but Y as not collected.
                collectedFlag = "";
                headBar.setMoreImageView(R.drawable.ic_shoucang2_up);
            }
        }, userId, classId);
    }

    private void collect() {
        DoctorServiceRequests.addCollect(new ApiCallback(currentActivity) {

            @Override
            protected void onSuccess(String rspData, String resultCode, String resultMsg) {
                ToastUtil.show("收藏成功");
                collectedFlag = "Y";
                headBar.setMoreImageView(R.drawable.ic_shoucang2_down);
            }
        }, userId, classId);
    }
}
