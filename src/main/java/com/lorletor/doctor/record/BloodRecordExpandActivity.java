package com.lorletor.doctor.record;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.record.view.DatePickerWindow;
import com.lorletor.doctor.record.view.PickerWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BloodRecordExpandActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Uses the "yyyy-MM-dd" pattern, which both produces the default dates and parses the date
     * strings back when a picker opens.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Shared scratch calendar: initView shifts it to build the defaults, and each picker resets it
     * to the shown date before reading year, month and day.
     */
    private Calendar calendar;
    /**
     * startMillis and endMillis are the range bounds the pickers compare against. A value of 0 or
     * less skips the opposite bound's check.
     */
    private long startMillis;
    private long endMillis;
    private String startDate;
    private String endDate;
    private String baseStatUrl;
    /**
     * Starts as "1", the same value onCheckedChanged sets for the rbAvg button.
     */
    private String statisticsType = "1";
    private String patientUserId;

    @ViewId(R.id.fragmentBloodStatistics_tvStart)
    private TextView tvStart;
    @ViewId(R.id.fragmentBloodStatistics_tvEnd)
    private TextView tvEnd;
    @ViewId(R.id.fragmentBloodStatistics_rgStatisticsTypes)
    private RadioGroup rgStatisticsTypes;
    @ViewId(R.id.fragmentBloodStatistics_webView)
    private WebView webView;
    @ViewId(R.id.fragmentBloodStatistics_ivClose)
    private ImageView ivClose;

    /**
     * 加载表格
     */
    private void loadTable() {
        WebViewClient viewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {//加载完成
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {//开始加载
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any SSL error the load is cancelled and never continued.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This URL is the page's signal to close the native screen. Every other URL loads
                // in this same WebView, and returning true keeps the system browser from taking
                // over.
                if (url.equals("exithtml5://HTML5.exit")) {
                    finish();
                } else {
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
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(viewClient);// 否则还是会跳转到手机自带的浏览器.
        webView.requestFocus();
        // Gives baseStatUrl followed by "&type=1&startDate=…&endDate=…" in yyyy-MM-dd form. The
        // other three load sites use the same format.
        String url = baseStatUrl+"&type="+statisticsType+"&startDate="+startDate+"&endDate="+endDate;
        webView.loadUrl(url);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_blood_record_expand;
    }

    @Override
    protected void initView() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            patientUserId = extras.getString("patientUserId");
        }
        // 获取当前系统的时间
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 结束的日期（昨天）
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        endDate = dateFormat.format(calendar.getTime());
        // endMillis and startMillis keep the current time of day from Calendar.getInstance, not
        // midnight.
        endMillis = calendar.getTimeInMillis();
        // 开始日期（结束日期前15天）
        calendar.add(Calendar.DAY_OF_MONTH, -15);
        startDate = dateFormat.format(calendar.getTime());
        startMillis = calendar.getTimeInMillis();
        // 初始化开始和结束时间
        tvEnd.setText(endDate);
        tvStart.setText(startDate);
        // 统计的url
        baseStatUrl = ApiConfig.BLOOD_STATISTICS_URL+"userId="+patientUserId;
        // 监听
        tvEnd.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        rgStatisticsTypes.setOnCheckedChangeListener(this);
        // 加载表格
        loadTable();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Buttons 1 to 4 map to types "1" to "4". An id that matches no case keeps the previous
        // type, but the page still reloads.
        switch (checkedId){
            case R.id.fragmentBloodStatistics_rbAvg:
                statisticsType = "1";
                break;
            case R.id.fragmentBloodStatistics_rbSDBG:
                statisticsType = "2";
                break;
            case R.id.fragmentBloodStatistics_rbPPGE:
                statisticsType = "3";
                break;
            case R.id.fragmentBloodStatistics_rbLAGE:
                statisticsType = "4";
                break;
        }
        String url = baseStatUrl+"&type="+statisticsType+"&startDate="+startDate+"&endDate="+endDate;
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragmentBloodStatistics_tvStart:
                try {
                    // The picker opens on the current start date. If parsing fails it opens on
                    // today. If startDate is empty the calendar keeps whatever date it last held.
                    if (!TextUtils.isEmpty(startDate)) {
                        Date date = dateFormat.parse(startDate);
                        calendar.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    calendar.setTime(new Date());
                }
                DatePickerWindow datePickerWindow = new DatePickerWindow(currentActivity, calendar.get(Calendar
                        .YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                datePickerWindow.setListener(new PickerWindow.OnPickListener() {
                    @Override
                    public void onNumPicked(PickerWindow menuWindow, int year, int month, int day) {
                        // This callback only shows the picked numbers in a toast. The range is
                        // changed only in onTimePicked.
                        ToastUtil.show(year + ", " + month + ", " + day);
                    }

                    @Override
                    public void onTimePicked(PickerWindow menuWindow, long time) {
                        // A start later than the current end is refused with a toast and nothing
                        // changes. Picking the same instant as the current start skips the reload.
                        if (endMillis > 0 && time > endMillis) {
                            ToastUtil.show("开始时间必须小于结束时间哦");
                        } else if (time != startMillis) {
                            startMillis = time;
                            startDate = DateUtils2.formatDate(time);
                            tvStart.setText(startDate);
                            if (!TextUtils.isEmpty(endDate)) {
                                String url = baseStatUrl+"&type="+statisticsType+"&startDate="+startDate+"&endDate="+endDate;
                                webView.loadUrl(url);
                            }
                        }
                        // The label's click listener is restored whether the pick was accepted or
                        // refused, so the label works again.
                        tvStart.setOnClickListener(BloodRecordExpandActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        tvStart.setOnClickListener(BloodRecordExpandActivity.this);
                    }
                });
                datePickerWindow.showAtBottom(currentActivity);
                // The listener is removed after the picker shows, so more taps cannot open a
                // second picker until a pick or cancel restores it.
                tvStart.setOnClickListener(null);
                break;
            case R.id.fragmentBloodStatistics_tvEnd:
                try {
                    if (!TextUtils.isEmpty(endDate)) {
                        Date date = dateFormat.parse(endDate);
                        calendar.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    calendar.setTime(new Date());
                }
                DatePickerWindow datePickerWindow1 = new DatePickerWindow(currentActivity, calendar.get(Calendar
                        .YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
                datePickerWindow1.setListener(new PickerWindow.OnPickListener() {
                    @Override
                    public void onNumPicked(PickerWindow menuWindow, int year, int month, int day) {
                        ToastUtil.show(year + ", " + month + ", " + day);
                    }

                    @Override
                    public void onTimePicked(PickerWindow menuWindow, long time) {
                        // Mirror of the start check: an end earlier than startMillis is refused,
                        // and an unchanged end does not reload.
                        if (startMillis > 0 && startMillis > time) {
                            ToastUtil.show("结束时间必须大于开始时间哦");
                        } else if (time != endMillis) {
                            endMillis = time;
                            endDate = DateUtils2.formatDate(time);
                            tvEnd.setText(endDate);
                            if (!TextUtils.isEmpty(startDate)) {
                                String url = baseStatUrl+"&type="+statisticsType+"&startDate="+startDate+"&endDate="+endDate;
                                webView.loadUrl(url);
                            }
                        }
                        tvEnd.setOnClickListener(BloodRecordExpandActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        tvEnd.setOnClickListener(BloodRecordExpandActivity.this);
                    }
                });
                datePickerWindow1.showAtBottom(currentActivity);
                tvEnd.setOnClickListener(null);
                break;
            case R.id.fragmentBloodStatistics_ivClose:
                finish();
                break;
        }
    }

}
