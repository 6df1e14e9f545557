/*
 * Shows a patient's blood sugar statistics for a chosen date range in three ways: a pie chart with
 * counts and percentages, a row of bars with one bar per test time, and a web page whose
 * statistics type is picked with a radio group. initView reads the patient id from the arguments
 * and sets the default range to the fourteen days ending yesterday. It then builds the page
 * address and loads the web view, and initData requests the bar and pie data. The start and end
 * text views open date pickers; an accepted pick updates the date strings and their millisecond
 * values and reloads all three views, while the radio group reloads only the web page. Both
 * network callbacks check isAdded before touching views, and parsePercent turns the server's
 * percent strings into fractions for the charts.
 */
package com.lorletor.doctor.record.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.bridge.WebJsBridge;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.bean.BarCountDet;
import com.lorletor.doctor.record.view.BarChart;
import com.lorletor.doctor.record.view.BarDetailWindow;
import com.lorletor.doctor.record.view.DatePickerWindow;
import com.lorletor.doctor.record.view.PickerWindow;
import com.lorletor.doctor.record.view.PieChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖统计页面
 */
public class BloodStatisticsRecordFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener {
    @ViewId(R.id.fragmentBloodStatistics_ivHelp)
    private ImageView ivHelp;
    @ViewId(R.id.fragmentBloodStatistics_tvStart)
    private TextView tvStart;
    @ViewId(R.id.fragmentBloodStatistics_tvEnd)
    private TextView tvEnd;
    @ViewId(R.id.fragmentBloodStatistics_ivExpand)
    private ImageView ivExpand;

    @ViewId(R.id.scrollView)
    private ScrollView scrollView;

    // pie chart realted
    @ViewId(R.id.fragmentBloodStatistics_pieChart)
    private PieChart pieChart;
    @ViewId(R.id.fragmentBloodStatistics_tvShouldTestCount)
    private TextView tvShouldTestCount;
    @ViewId(R.id.fragmentBloodStatistics_tvTestCount)
    private TextView tvTestCount;
    @ViewId(R.id.fragmentBloodStatistics_tvHighPercent)
    private TextView tvHighPercent;
    @ViewId(R.id.fragmentBloodStatistics_tvLowPercent)
    private TextView tvLowPercent;
    @ViewId(R.id.fragmentBloodStatistics_tvNormalPercent)
    private TextView tvNormalPercent;
    @ViewId(R.id.fragmentBloodStatistics_tvHighCount)
    private TextView tvHighCount;
    @ViewId(R.id.fragmentBloodStatistics_tvLowCount)
    private TextView tvLowCount;
    @ViewId(R.id.fragmentBloodStatistics_tvNormalCount)
    private TextView tvNormalCount;

    // bar chart related
    @ViewId(R.id.fragmentBloodStatistics_llBars)
    private LinearLayout llBars;
    @ViewId(R.id.fragmentBloodStatistics_llLables)
    private LinearLayout llLables;

    @ViewId(R.id.fragmentBloodStatistics_rgStatisticsTypes)
    private RadioGroup rgStatisticsTypes;

    @ViewId(R.id.fragmentBloodStatistics_webView)
    private WebView webView;

    /**
     * Set in initView to this moment minus one day; any picked time later than it is refused, so
     * yesterday is the latest usable day.
     */
    private Calendar todayCalendar;
    private String patientId;
    /**
     * Pattern "yyyy-MM-dd" used to build the default startDate and endDate, and to parse the shown
     * dates back when a picker opens.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Range bounds as text; they are sent with every data request and appended to the web page
     * query, and each pick keeps them in step with startMillis and endMillis.
     */
    private String startDate;
    private String endDate;
    /**
     * Shared working calendar: initView steps it back to compute the default range, and onClick
     * resets it from the current date text to seed each picker.
     */
    private Calendar calendar;
    /**
     * Kept in fields so that onPause can dismiss a picker that is still on screen.
     */
    private DatePickerWindow startPicker;
    private DatePickerWindow endPicker;
    /**
     * Range bounds in milliseconds, compared against each new pick; a value of 0 for the other end
     * skips the order check.
     */
    private long startMillis;
    private long endMillis;
    /**
     * Web statistics type, "1" to "4", set from the checked radio button in onCheckedChanged; "1"
     * is used until the user picks one.
     */
    private String statisticsType = "1";

    /**
     * Statistics page address with the patient id already in its query; the type and date
     * parameters are appended after it with "&" on every load.
     */
    private String baseUrl;

    /**
     * 初始化统计网页
     */
    private void initWebView() {
        // Configures the web view and loads the page for the current type and range; baseUrl,
        // startDate and endDate must already be set, which initView does before calling this.
        WebViewClient client = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled rather than continued, so such a
                // page is not shown.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The fixed exit address is never loaded; it closes the hosting activity instead.
                if (url.equals("exithtml5://HTML5.exit")) {
                    // 加载关闭html5的事件
                    getActivity().finish();
                } else if (Uri.parse(url).getHost() != null
                        && Uri.parse(url).getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost())) {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView's own handling. The loadUrl above keeps
                // navigation in this view, for links on the page's own host only.
                return true;
            }
        };
        WebSettings settings = webView.getSettings();
        // Script is enabled so the page can run and call back into the app through the two bridges
        // added below.
        settings.setJavaScriptEnabled(true);// 支持JS
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);// 支持缩放
        // With no cache, every load, including one after a type or range change, is fetched again
        // from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// kill cache
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, the page is laid out at its own width and zoomed out to
        // fit the view.
        settings.setLoadWithOverviewMode(true);
        // The same bridge class is exposed under two names, each as a separate instance, so page
        // script can reach it through either name.
        webView.addJavascriptInterface(new WebJsBridge(getActivity()), "h5_js");
        webView.addJavascriptInterface(new WebJsBridge(getActivity()), "HMDoctorJS");
        webView.setWebViewClient(client);
        webView.requestFocus();
        // For type "1" this gives baseUrl + "&type=1&startDate=" + start + "&endDate=" + end;
        // onCheckedChanged and both pick handlers build the same string.
        String url = this.baseUrl + "&type=" + statisticsType + "&startDate=" + startDate + "&endDate=" + endDate;
        webView.loadUrl(url);
    }

    /**
     * 加载数量统计数据
     */
    private void loadCountStatistics() {
        // Requests pie data for patientId and the current range; the fields of the response fill
        // the count and percent labels and the pie chart.
        ApiRequests.getBloodSugarPieData(new ApiCallback(context) {

            @Override
            protected void onSuccess(String data, String status, String message) {
                JSONObject obj;
                try {
                    // The response can arrive after the fragment is detached, when getString and
                    // the views are no longer usable, so nothing is updated then.
                    if (isAdded()) {
                        obj = new JSONObject(data);
                        // optString returns an empty string for a missing key, so an absent field
                        // shows as blank text and parses to 0 below.
                        String highCount = obj.optString("highCount");
                        String lowCount = obj.optString("lowCount");
                        String normalCount = obj
                                .optString("nomalCount");
                        String realTestCount = obj
                                .optString("realTestCount");
                        String mustTestCount = obj.optString("mustTestCount");

                        tvHighCount.setText(highCount);
                        tvLowCount.setText(lowCount);
                        tvNormalCount.setText(normalCount);
                        // The string resources are format strings with one argument, filled with
                        // the required and the actual test counts.
                        tvShouldTestCount.setText(getString(
                                R.string.bloodrecord_shouldtest, mustTestCount));
                        tvTestCount.setText(getString(R.string.bloodrecord_test, realTestCount));

                        // 百分比的显示
                        String highPercent = obj.optString("highPercent");
                        String lowPercent = obj.optString("lowPercent");
                        String normalpercent = obj
                                .optString("nomalPercent");

                        tvHighPercent.setText(highPercent);
                        tvLowPercent.setText(lowPercent);
                        tvNormalPercent.setText(normalpercent);

                        // Each text becomes a fraction, e.g. "25%" gives 0.25; text that is
                        // missing or cannot be parsed gives 0.
                        float highPercentVal = parsePercent(highPercent);
                        float lowPercentVal = parsePercent(lowPercent);
                        float normalPercentVal = parsePercent(normalpercent);
                        tvHighCount.setText(highCount);
                        // The pie takes its values in the order low, normal, high, which differs
                        // from the order the labels are filled in above.
                        pieChart.setPercents(lowPercentVal, normalPercentVal,
                                highPercentVal);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, and the views keep what they
                    // showed before.
                    e.printStackTrace();
                }
            }
        }, this.patientId, this.startDate, this.endDate);
    }

    /**
     * 加载柱状图显示
     */
    private void loadBarChart() {
        // Requests per-test-time bar data for the same patient and range; each array entry
        // produces one label and one bar.
        ApiRequests.getBloodSugarBarData(new ApiCallback(context) {

            @Override
            protected void onSuccess(String data, String status, String message) {
                JSONObject obj;
                try {
                    if (!isAdded()) {
                        return;
                    }
                    obj = new JSONObject(data);
                    JSONArray array = obj.optJSONArray("data");
                    // Old bars and labels are removed only when the new array has entries; an
                    // empty or missing "data" array leaves the previous chart on screen.
                    if (array != null && array.length() > 0) {
                        llBars.removeAllViews();
                        llLables.removeAllViews();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            // countDet holds a nested JSON string, which JsonUtils turns into a
                            // BarCountDet with the percent fields used below.
                            String countDet = item.optString("countDet");
                            final String testTimeName = item.optString("testTimeName");
                            final BarCountDet det = JsonUtils.fromJson(countDet,
                                    BarCountDet.class);

                            // add a label for it
                            TextView tvTestType = new TextView(context);
                            // Labels and bars are both 50 dp wide and added in the same loop, so
                            // label i stays aligned with bar i across the two rows.
                            LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(AppUtils
                                    .dpToPx(50), LinearLayout.LayoutParams.WRAP_CONTENT);
                            labelParam.gravity = Gravity.CENTER_HORIZONTAL;
                            tvTestType.setGravity(Gravity.CENTER);
                            tvTestType
                                    .setTextColor(getResources().getColor(R.color.gray_6));
                            tvTestType.setTextSize(12);
                            tvTestType.setText(testTimeName);
                            llLables.addView(tvTestType, labelParam);

                            // add a bar
                            final BarChart barChart = new BarChart(context);
                            // The bar takes the full height of llBars, so its drawn proportions
                            // depend on that row's height.
                            LinearLayout.LayoutParams chartParam = new LinearLayout.LayoutParams(AppUtils
                                    .dpToPx(50), LinearLayout.LayoutParams.MATCH_PARENT);
                            labelParam.gravity = Gravity.CENTER_HORIZONTAL;
                            llBars.addView(barChart, chartParam);
                            // The final locals det and testTimeName are captured per iteration, so
                            // each bar's tap shows the details of its own test time.
                            barChart.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    BarDetailWindow window = new BarDetailWindow(
                                            context);
                                    window.bindData(det, testTimeName);
                                    // A tap can still arrive after the fragment is detached; the
                                    // window is shown only while the fragment is attached.
                                    if (isAdded()) {
                                        window.showAtLocation(barChart,
                                                Gravity.CENTER, 0, 0);
                                    }
                                }
                            });

                            // set it from value up to down
                            barChart.setValues(parsePercent(det.highPercent),
                                    parsePercent(det.lowPercent),
                                    parsePercent(det.nomalPercent));
                        }
                    }
                } catch (JSONException e) {
                    // Invalid JSON is only logged, leaving the bars from the previous load
                    // unchanged.
                    e.printStackTrace();
                }
            }
        }, this.patientId, this.startDate, this.endDate);
    }

    @Override
    protected void initView() {

        // 初始化数据
        Bundle bundle = getArguments();
        if (bundle != null) {
            patientId = bundle.getString("patientUserId");
        }

        // Both calendars start at the current time and step back one day, so todayCalendar and the
        // default end are both yesterday at this time of day.
        calendar = Calendar.getInstance();
        todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.DATE, -1);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar.add(Calendar.DATE, -1);
        // The end is yesterday; stepping back 13 more days gives the start, so the default range
        // covers 14 days counting both ends.
        endDate = dateFormat.format(calendar.getTime());
        endMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, -13);
        startDate = dateFormat.format(calendar.getTime());
        startMillis = calendar.getTimeInMillis();
        tvEnd.setText(endDate);
        tvStart.setText(startDate);

        // 统计网页地址
        baseUrl = ApiConfig.BLOOD_STATISTICS_URL
                + "userId="
                + patientId;
        // All four views send their clicks to this fragment's onClick, which tells them apart by
        // view id.
        tvEnd.setOnClickListener(this);
        tvStart.setOnClickListener(this);
        ivHelp.setOnClickListener(this);
        ivExpand.setOnClickListener(this);

        rgStatisticsTypes.setOnCheckedChangeListener(this);
        // initWebView reads baseUrl and both dates, so it has to run after they are assigned
        // above.
        initWebView();
        // Scrolls the page back to its top once the web view has been configured and given focus.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Only the bar and pie data are fetched here, because the web page was already loaded in
     * initView.
     */
    @Override
    protected void initData() {
        // 获取数据
        loadBarChart();
        loadCountStatistics();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_bloodrecord_statistics;
    }

    /**
     * Closes any picker window still showing when the fragment pauses; a picker that was never
     * opened is still null and is skipped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (startPicker != null && startPicker.isShowing()) {
            startPicker.dismiss();
        }

        if (endPicker != null && endPicker.isShowing()) {
            endPicker.dismiss();
        }
    }

    /**
     * Maps the checked button to a type and reloads only the web page, since the bar and pie
     * requests do not take the type; an id outside the four cases keeps the old type but still
     * reloads.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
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
        String url = this.baseUrl + "&type=" + statisticsType + "&startDate=" + startDate + "&endDate=" + endDate;
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentBloodStatistics_tvStart:
                // The picker opens at the shown start date; if that text cannot be parsed it opens
                // at the current date instead.
                try {
                    if (!TextUtils.isEmpty(startDate)) {
                        Date date = dateFormat.parse(startDate);
                        calendar.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    calendar.setTime(new Date());
                }

                // Calendar.MONTH counts from 0, so 1 is added before passing it on, e.g. a MONTH
                // of 0 is passed as 1.
                startPicker = new DatePickerWindow(context,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE));
                startPicker.setListener(new PickerWindow.OnPickListener() {

                    @Override
                    public void onTimePicked(PickerWindow who, long timeMillis) {

                        // A start later than the current end is refused with a toast; an equal
                        // time passes this check.
                        if (endMillis > 0 && timeMillis > endMillis) {
                            ToastUtil.show("开始时间必须小于结束时间哦");
                        } else if (timeMillis != startMillis) {
                            // The local calendar shadows the field, so the shared calendar used to
                            // seed pickers is left alone.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(timeMillis);
                            if (calendar.getTimeInMillis() > todayCalendar.getTimeInMillis()) {
                                ToastUtil.show("目前只能查看今天以前的统计数据哦");
                            } else {
                                startMillis = timeMillis;
                                // The new start text comes from DateUtils2.formatDate, while the
                                // next picker opening parses it back with dateFormat.
                                startDate = DateUtils2.formatDate(timeMillis);
                                tvStart.setText(startDate);
                                // All three views reload only when the other end of the range has
                                // text, which initView sets at start-up.
                                if (!TextUtils.isEmpty(endDate)) {
                                    loadBarChart();
                                    loadCountStatistics();
                                    String url = baseUrl + "&type=" + statisticsType + "&startDate=" + startDate + "&endDate=" + endDate;
                                    webView.loadUrl(url);
                                }
                            }
                        }
                        // Taps on tvStart were switched off while the picker was open; they are
                        // switched back on after every pick, accepted or refused, and in onCancel.
                        tvStart.setOnClickListener(BloodStatisticsRecordFragment.this);
                    }

                    @Override
                    public void onNumPicked(PickerWindow who, int firstNum,
                                            int secondNum, int thirdNum) {
                        // Number picks are not used by this page and only echo the three values in
                        // a toast.
                        ToastUtil.show(firstNum + ", " + secondNum + ", "
                                + thirdNum);
                    }

                    @Override
                    public void onCancel() {
                        tvStart.setOnClickListener(BloodStatisticsRecordFragment.this);
                    }
                });

                // The picker is shown, and taps on tvStart turned off so a second window cannot
                // open on top, only while the fragment is attached.
                if (isAdded()) {
                    startPicker.init(getActivity());
                    startPicker.showAtBottom(getActivity());
                    tvStart.setOnClickListener(null);
                }
                break;
            case R.id.fragmentBloodStatistics_tvEnd:
                // Mirrors the start branch: the picker opens at the shown end date, or at the
                // current date if that text cannot be parsed.
                try {
                    if (!TextUtils.isEmpty(endDate)) {
                        Date date = dateFormat.parse(endDate);
                        calendar.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    calendar.setTime(new Date());
                }
                endPicker = new DatePickerWindow(context,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE));
                endPicker.setListener(new PickerWindow.OnPickListener() {

                    @Override
                    public void onTimePicked(PickerWindow who, long timeMillis) {
                        // An end earlier than the current start is refused; an equal time is
                        // accepted.
                        if (startMillis > 0 && startMillis > timeMillis) {
                            ToastUtil.show("结束时间必须大于开始时间哦");
                        } else if (timeMillis != endMillis) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(timeMillis);
                            if (calendar.getTimeInMillis() > todayCalendar.getTimeInMillis()) {
                                ToastUtil.show("目前只能查看今天以前的统计数据哦");
                            } else {
                                endMillis = timeMillis;
                                endDate = DateUtils2.formatDate(endMillis);
                                tvEnd.setText(endDate);
                                if (!TextUtils.isEmpty(startDate)) {
                                    loadBarChart();
                                    loadCountStatistics();
                                    String url = baseUrl + "&type=" + statisticsType + "&startDate=" + startDate + "&endDate=" + endDate;
                                    webView.loadUrl(url);
                                }
                            }
                        }
                        // Restores taps on tvEnd after any pick, just as onCancel does.
                        tvEnd.setOnClickListener(BloodStatisticsRecordFragment.this);
                    }

                    @Override
                    public void onNumPicked(PickerWindow who, int firstNum,
                                            int secondNum, int thirdNum) {
                        ToastUtil.show(firstNum + ", " + secondNum + ", "
                                + thirdNum);
                    }

                    @Override
                    public void onCancel() {
                        tvEnd.setOnClickListener(BloodStatisticsRecordFragment.this);
                    }
                });
                if (isAdded()) {
                    endPicker.init(getActivity());
                    endPicker.showAtBottom(getActivity());
                    tvEnd.setOnClickListener(null);
                }
                break;
            // The help icon and the expand icon each open another screen; the expand screen is
            // given the patient id.
            case R.id.fragmentBloodStatistics_ivHelp:
                Navigator.startBloodStatisticsExplain(context);
                break;
            case R.id.fragmentBloodStatistics_ivExpand:
                Navigator.startBloodRecordExpand(context, patientId);
                break;
            default:
                break;
        }
    }

    // 将形如 "12.5%" 的文本转换为 0~1 之间的小数
    private float parsePercent(String percentStr) {
        // Null or empty text returns 0.
        float res = 0;
        if (!TextUtils.isEmpty(percentStr)) {
            // Text without a "%" is never parsed, so it gives 0 even if it holds a number.
            int index = percentStr.indexOf("%");
            if (index != -1) {
                percentStr = percentStr.substring(0, index);
                try {
                    // E.g. "12.5%" is cut to "12.5", parsed as 12.5 and divided below to 0.125.
                    res = Float.parseFloat(percentStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // A value that failed to parse is still 0 here, so the result is 0.
            res = res / 100;
        }
        return res;
    }

}
