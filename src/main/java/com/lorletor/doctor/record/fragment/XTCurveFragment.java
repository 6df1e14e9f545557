/*
 * Shows a patient's chart of measurements in a WebView page, filtered by a date range and,
 * optionally, by a time-period tag. initView reads the patient id and sets the range to the last
 * 14 days. It then wires the date labels, period tags, chart-type radio group and zoom button, and
 * loads the tag list and the chart. Each filter change updates the shared fields startDate,
 * endDate, testTimeId or chartType and then calls loadCurve, which rebuilds the page URL from
 * those fields. The zoom button builds a similar URL and hands it to another screen instead of
 * loading it here.
 */
package com.lorletor.doctor.record.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.IdRes;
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
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.FlowTagAdapter;
import com.lorletor.doctor.record.bean.TimeBean;
import com.lorletor.doctor.record.view.DatePickerWindow;
import com.lorletor.doctor.record.view.PickerWindow;
import com.lorletor.uimodule.view.FlowTag.FlowTagLayout;
import com.lorletor.uimodule.view.FlowTag.OnTagSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XTCurveFragment extends BaseFragment {

    /**
     * Shared work calendar: initView uses it to step back 14 days, and each date-label click
     * resets it from that label's current date before opening the picker.
     */
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    /**
     * Range bounds as yyyy-MM-dd strings that go straight into the chart URL; the millisecond
     * fields hold the same bounds and are used only to keep the start no later than the end.
     */
    private String startDate, endDate;
    private long startMillis, endMillis;
    @ViewId(R.id.fragmentBloodList_tvStart)
    private TextView tvStart;
    @ViewId(R.id.fragmentBloodList_tvEnd)
    private TextView tvEnd;
    @ViewId(R.id.wv_curve)
    private WebView wv_curve;
    private String curveUrl;
    @ViewId(R.id.iv_zoom_in)
    private ImageView iv_zoom_in;
    @ViewId(R.id.ftl_time_frame)
    private FlowTagLayout ftlTimeFrame;
    private FlowTagAdapter<TimeBean> timeTagAdapter;
    private List<TimeBean> timeTags;
    private String patientUserId;
    @ViewId(R.id.rg_type)
    private RadioGroup rg_type;
    /**
     * Chart granularity sent as the URL type when no period tag is chosen: the hour button sets
     * "2" and the day button sets "1", so the default matches the hour option.
     */
    private String chartType = "2";
    /**
     * Code of the selected period tag; it stays null until a tag is picked, and either null or
     * empty means the chart is not filtered by period.
     */
    private String testTimeId;

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            patientUserId = bundle.getString("patientUserId");
        }
        // The start is exactly 14 days before now and keeps the current time of day; for example,
        // if today is the 20th, the range begins on the 6th.
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date();
        endDate = dateFormat.format(nowDate);
        endMillis = nowDate.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -14);

        Date lastDate = calendar.getTime();
        startDate = dateFormat.format(lastDate);
        startMillis = calendar.getTimeInMillis();

        tvEnd.setText(endDate);
        tvStart.setText(startDate);

        // The fragment itself handles these clicks in onClick, which switches on the view id.
        tvEnd.setOnClickListener(this);
        tvStart.setOnClickListener(this);

        iv_zoom_in.setOnClickListener(this);

        // 时段标签
        timeTagAdapter = new FlowTagAdapter<>(context);
        // 2.界面相关设置：
        ftlTimeFrame.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        ftlTimeFrame.setAdapter(timeTagAdapter);
        // 3.数据相关设置：
        ftlTimeFrame.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onTagSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Each selected index is looked up in the adapter, its code becomes testTimeId and
                // the chart is reloaded; single-check mode is set above.
                if (selectedList != null && selectedList.size() > 0) {
                    for (int index : selectedList) {
                        TimeBean timeBean = (TimeBean) parent.getAdapter().getItem(index);
                        testTimeId = timeBean.code;//时段编号
                        loadCurve();
                    }
                } else {
                    // The empty string means "no period filter". loadCurve treats it the same as
                    // null.
                    testTimeId = "";
                    loadCurve();
                }
            }
        });
        // The tag list arrives asynchronously, and the chart load below does not wait for it.
        loadTimeTags();

        wv_curve.getSettings().setJavaScriptEnabled(true);
        // Caching is off, so each loadUrl fetches the chart again with the current parameters.
        wv_curve.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_curve.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // 证书校验失败时拒绝加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Only the two known ids change chartType, and any other id leaves the chart as it
                // is. The choice matters only while no period tag is selected, because loadCurve
                // ignores chartType otherwise.
                switch (checkedId) {
                    case R.id.rb_hour:
                        chartType = "2";
                        loadCurve();
                        break;
                    case R.id.rb_day:
                        chartType = "1";
                        loadCurve();
                        break;
                }
            }
        });
        // The first load uses the default 14-day range and chartType "2" with no period filter,
        // since testTimeId is still null.
        loadCurve();
    }

    /**
     * Builds the chart URL from the patient id, range and filter, then loads it in the WebView.
     * With a period tag the type is fixed at 2 and the radio group is hidden, since chartType
     * would not be used. Without one, the selected chartType is sent and the group is shown.
     */
    private void loadCurve() {
        if (testTimeId != null && !"".equals(testTimeId)) {
            curveUrl = ApiConfig.H5_BASE_URL
                    + "/curveChart.htm?userId=" + patientUserId
                    + "&beginDate=" + startDate
                    + "&endDate=" + endDate
                    + "&testTimeId=" + testTimeId
                    + "&type=" + 2;
            rg_type.setVisibility(View.GONE);
        } else {
            curveUrl = ApiConfig.H5_BASE_URL
                    + "/curveChart.htm?userId=" + patientUserId
                    + "&beginDate=" + startDate
                    + "&endDate=" + endDate
                    + "&type=" + chartType;
            rg_type.setVisibility(View.VISIBLE);
        }
        wv_curve.loadUrl(curveUrl);
    }

    /**
     * Requests the period list and builds timeTags. The list starts with an entry whose empty code
     * clears the period filter, followed by one entry per returned object, with its id as code and
     * its name as label.
     */
    private void loadTimeTags() {
        ApiRequests.getXyTestTimes(new ApiCallback(context) {
            @Override
            protected void onSuccess(String response, String code, String message) {
                timeTags = new ArrayList<>();
                TimeBean allBean = new TimeBean();
                allBean.code = "";
                allBean.name = "全部";
                timeTags.add(allBean);
                try {
                    JSONArray timeTagsArray = new JSONArray(response);
                    for (int index = 0; index < timeTagsArray.length(); ++index) {
                        JSONObject timeTagObject = timeTagsArray.optJSONObject(index);
                        TimeBean timeBean = new TimeBean();
                        timeBean.code = timeTagObject.optString("id");
                        timeBean.name = timeTagObject.optString("name");
                        timeTags.add(timeBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refreshTimeTags();
            }
        }, "XT");
    }

    /**
     * Hands the built list to the adapter; it is called only from loadTimeTags once the response
     * is parsed.
     */
    private void refreshTimeTags() {
        timeTagAdapter.addItems(timeTags);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_xtcurve;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragmentBloodList_tvStart:
                // Opens the picker on the current start date; if the stored text cannot be parsed,
                // the picker opens on today instead.
                try {
                    if (!TextUtils.isEmpty(startDate)) {
                        Date date = dateFormat.parse(startDate);
                        calendar.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    calendar.setTime(new Date());
                }
                DatePickerWindow datePicker = new DatePickerWindow(context,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.setBackgroundDrawable(new BitmapDrawable());
                datePicker.setOutsideTouchable(true);
                datePicker.setListener(new PickerWindow.OnPickListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNumPicked(PickerWindow pickerWindow, int year, int month, int day) {
                        ToastUtil.show(year + ", " + month + ", " + day);
                    }

                    @Override
                    public void onTimePicked(PickerWindow pickerWindow, long timeMillis) {
                        // A start later than the end is refused with a toast and leaves the range
                        // unchanged; an endMillis of 0 would skip the check.
                        if (endMillis > 0L && timeMillis > endMillis) {
                            ToastUtil.show("开始时间必须小于结束时间哦");
                            return;
                        }
                        startMillis = timeMillis;
                        startDate = DateUtils2.formatDate(timeMillis);
                        tvStart.setText(startDate);
                        // The chart reloads only when the other bound is set; both are set in
                        // initView, so this normally reloads at once.
                        if (!TextUtils.isEmpty(endDate)) {
                            loadCurve();
                        }
                    }
                });

                // The picker needs the host activity, so it is shown only while the fragment is
                // attached.
                if (isAdded()) {
                    datePicker.init(getActivity());
                    datePicker.showAtBottom(getActivity());
                }
                break;
            case R.id.fragmentBloodList_tvEnd:
                try {
                    if (!TextUtils.isEmpty(endDate)) {
                        Date date = dateFormat.parse(endDate);
                        calendar.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    calendar.setTime(new Date());
                }
                DatePickerWindow datePicker1 = new DatePickerWindow(context,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePicker1.setBackgroundDrawable(new BitmapDrawable());
                datePicker1.setOutsideTouchable(true);
                datePicker1.setListener(new PickerWindow.OnPickListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onNumPicked(PickerWindow pickerWindow, int year, int month, int day) {
                        ToastUtil.show(year + ", " + month + ", " + day);
                    }

                    @Override
                    public void onTimePicked(PickerWindow pickerWindow, long timeMillis) {
                        // Mirrors the start check: an end earlier than the start is refused and
                        // the range stays unchanged.
                        if (startMillis > 0L && startMillis > timeMillis) {
                            ToastUtil.show("结束时间必须大于开始时间哦");
                            return;
                        }
                        endMillis = timeMillis;
                        endDate = DateUtils2.formatDate(timeMillis);
                        tvEnd.setText(endDate);
                        if (!TextUtils.isEmpty(startDate)) {
                            loadCurve();
                        }
                    }
                });

                if (isAdded()) {
                    datePicker1.init(getActivity());
                    datePicker1.showAtBottom(getActivity());
                }
                break;
            case R.id.iv_zoom_in:
                // Builds the same URL as loadCurve but leaves the type value blank. With a period
                // tag, the URL goes to the large-chart screen as it is. Without one, chartType is
                // passed as a separate argument.
                if (testTimeId != null && !"".equals(testTimeId)) {
                    curveUrl = ApiConfig.H5_BASE_URL
                            + "/curveChart.htm?userId=" + patientUserId
                            + "&beginDate=" + startDate
                            + "&endDate=" + endDate
                            + "&testTimeId=" + testTimeId
                            + "&type=";
                    Navigator.startXTLargeCurve(context, curveUrl);
                } else {
                    curveUrl = ApiConfig.H5_BASE_URL
                            + "/curveChart.htm?userId=" + patientUserId
                            + "&beginDate=" + startDate
                            + "&endDate=" + endDate
                            + "&type=";
                    Navigator.startXTLargeCurveWithType(context, curveUrl, chartType);
                }

                break;
        }
    }
}
