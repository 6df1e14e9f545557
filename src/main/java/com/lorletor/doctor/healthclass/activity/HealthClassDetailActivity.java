/*
 * Displays one health class in a WebView and lets the user collect it or forward it. initView
 * reads classId from the intent, asks the server whether the class is already collected and builds
 * pageUrl. initData then configures the WebView and loads that URL, so both steps do nothing when
 * classId is absent. collectedFlag holds the server's answer ("Y" when collected) and decides
 * whether the favourite button adds or cancels; each request updates the flag and the icon only on
 * success. The WebView is paused and resumed with the activity and destroyed with it.
 */
package com.lorletor.doctor.healthclass.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.bridge.WebJsBridge;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.synergy.gallery.SelectPopup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthClassDetailActivity extends BaseActivity {

    @ViewId(R.id.activityHealthClassDetail_iv_back)
    private ImageView ivBack;
    @ViewId(R.id.activityHealthClassDetail_tv_title)
    private TextView  tvTitle;
    @ViewId(R.id.activityHealthClassDetail_webview)
    private WebView   webView;
    @ViewId(R.id.activityHealthClassDetail_iv_favor)
    private ImageView ivFavor;
    @ViewId(R.id.activityHealthClassDetail_iv_forward)
    private ImageView ivForward;

    /**
     * Taken from the "classId" intent extra; null skips the collected check, the URL build and the
     * page load.
     */
    private String classId;

    private String pageUrl;

    /**
     * "Y" means collected; any other value, including null before the check returns, means not
     * collected, so a tap before the check answers tries to add.
     */
    private String collectedFlag;

    /**
     * Set only after onPause really paused the WebView, so onResume resumes only a view that was
     * paused.
     */
    private boolean webPaused = false;

    /**
     * Removes the collection on the server; on success it clears the flag so the next tap collects
     * again.
     */
    private void cancelCollect() {
        DoctorServiceRequests.cancelCollect(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String resultData, String resultEncryptData, String message) {
                ToastUtil.show("取消收藏");
                collectedFlag = "";
                ivFavor.setImageResource(R.drawable.ic_shoucang2_up);
            }
        }, userId, classId);
    }

    private void collect() {
        DoctorServiceRequests.addCollect(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String resultData, String resultEncryptData, String message) {
                ToastUtil.show("收藏成功");
                collectedFlag = "Y";
                ivFavor.setImageResource(R.drawable.ic_shoucang2_down);
            }
        }, userId, classId);
    }

    /**
     * Reads the "collected" field of the reply; optString gives an empty string when the field is
     * missing, which shows the uncollected icon.
     */
    private void checkCollected() {
        DoctorServiceRequests.checkUserClassHasCollect(new ApiCallback() {
            @Override
            protected void onSuccess(String resultData, String resultEncryptData, String message) {
                try {
                    JSONObject jsonObject = new JSONObject(resultData);
                    collectedFlag = jsonObject.optString("collected");
                    if ("Y".equals(collectedFlag)) {
                        ivFavor.setImageResource(R.drawable.ic_shoucang2_down);
                    } else {
                        ivFavor.setImageResource(R.drawable.ic_shoucang2_up);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, userId, classId);
    }

    /**
     * Opens a full-screen, focusable popup anchored at the bottom with two forward choices; each
     * choice, the cancel button and a tap on the outer area dismiss it.
     */
    private void showForwardPopup() {
        View contentView = View.inflate(currentActivity, R.layout.pop_choosepatient, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);

        View llYihuan = contentView.findViewById(R.id.ll_yihuan);
        llYihuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startPatientContactSelectClass(currentActivity, classId);
                popupWindow.dismiss();
            }
        });

        View llGuanhuai = contentView.findViewById(R.id.ll_guanhuai);
        llGuanhuai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The care-message choice opens a second popup whose list index becomes the mode
                // passed on: position 0 sends by person and 1 sends by group, matching the order
                // of the two items added below.
                SelectPopup selectPopup = new SelectPopup(currentActivity);
                List<String> items = new ArrayList<>();
                items.add("按人发送");
                items.add("按组发送");
                selectPopup.setItems(items);
                selectPopup.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            Navigator.startSetCareMessageById(HealthClassDetailActivity.this,classId,0);
                        }else if( position == 1 ){
                            Navigator.startSetCareMessageById(HealthClassDetailActivity.this,classId,1);
                        }
                        selectPopup.dismiss();
                    }
                });
                selectPopup.showCenter();
                // The first popup closes at once, leaving only the second one on screen.
                popupWindow.dismiss();
            }
        });

        final TextView tvCancel = (TextView) contentView.findViewById(R.id.popChoosePatient_tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.popChoosePatient_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(ivForward, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_health_class_detail;
    }

    @Override
    protected void initView() {
        tvTitle.setText("健康课堂-详情");

        ivBack.setOnClickListener(this);
        ivFavor.setOnClickListener(this);
        ivForward.setOnClickListener(this);

        classId = getIntent().getStringExtra("classId");
        if (classId != null) {
            checkCollected();
            // Example: with userId "u1" and classId "12", the URL is HEALTH_CLASS_DETAIL_URL
            // followed by "userId=u1&classId=12". Its host later becomes the only host allowed for
            // in-page navigation.
            pageUrl = ApiConfig.HEALTH_CLASS_DETAIL_URL + "userId=" + userId + "&classId=" + classId;

        }


    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        // Depends on classId and pageUrl set in initView, so initView must run first.
        if (classId != null) {
            WebChromeClient webChromeClient = new WebChromeClient();

            WebViewClient webViewClient = new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LoadingUtils.dismiss();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LoadingUtils.show(currentActivity);
                }

                // Any SSL error cancels the load, so a page with a certificate problem is not
                // shown at all.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }

                // Returns true for every URL, so the WebView never navigates on its own. The exit
                // URL closes the activity. Other URLs load in place only when they are http or
                // https and share pageUrl's host, compared case-insensitively; all others are
                // ignored.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.equals("exithtml5://HTML5.exit")) {
                        HealthClassDetailActivity.this.finish();
                    } else {
                        String host = Uri.parse(url).getHost();
                        if (URLUtil.isNetworkUrl(url) && host != null
                                && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
                            view.loadUrl(url);
                        }
                    }
                    return true;
                }
            };

            WebSettings websettings = webView.getSettings();
            // The page's scripts run with JavaScript and auto-opened windows enabled, and they can
            // reach a WebJsBridge bound to this activity under the name "h5_js".
            websettings.setJavaScriptEnabled(true);
            websettings.setJavaScriptCanOpenWindowsAutomatically(true);

            websettings.setSupportZoom(true);
//缩放至屏幕的大小（把网页按照手机屏幕缩放，会有缩放结果最小就是手机屏幕大小不出现横向滚动条）
            websettings.setUseWideViewPort(true);
//自适应屏幕（解决网页太宽，webView太窄，网页部分区域无法显示的问题）
            websettings.setLoadWithOverviewMode(true);
            //注册JS代码
            webView.addJavascriptInterface(new WebJsBridge(this), "h5_js");
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            webView.requestFocus(); // 支持获取手势焦点
            // Loads only when pageUrl is non-empty and URLUtil accepts it as valid.
            if (!TextUtils.isEmpty(pageUrl) && URLUtil.isValidUrl(pageUrl)) {
                webView.loadUrl(pageUrl);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityHealthClassDetail_iv_back:
                finish();
                break;
            case R.id.activityHealthClassDetail_iv_favor:
                // The same button toggles: "Y" cancels and anything else collects. The stats event
                // is logged on every tap, before the request finishes and whatever its result.
                if ("Y".equals(collectedFlag)) {
                    cancelCollect();
                } else {
                    collect();
                }
                ActionStats.collectEvent("1", "健康课堂_详情_收藏");
                break;
            case R.id.activityHealthClassDetail_iv_forward:
                showForwardPopup();
                ActionStats.collectEvent("1", "健康课堂_详情_转发");
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is hidden, destroyed and set to null, so any later onPause or onResume sees
        // null and skips it.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        webPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if( webView != null ){
                // onPause is looked up and invoked by reflection; any failure is printed and
                // leaves webPaused false.
                Method method = webView.getClass().getMethod("onPause");// hide()隐藏webview，OnPause()暂停webview。他们是两个不同的方法。
                method.invoke(webView, (Object[]) null);// 暂停网页中正在播放的视频。
                webPaused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The flag is cleared even when webView is null, so at most one resume follows each
            // pause.
            if( webPaused ) {
                if( webView != null ) {
                    Method method = webView.getClass().getMethod("onResume");
                    method.invoke(webView, (Object[]) null);
                }
                webPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
