/*
 * Shows one chart per KpiItemBean. Each chart is a web page loaded into the row's MyWebView from a
 * URL built from the user id, the date range type and the item's kpiCode. The constructor used
 * fixes mode: the four-argument one gives mode 1 with ApiConfig.CHART_URL, and the eight-argument
 * one gives mode 2 with ApiConfig.CHART_URL_WITH_TIME, which adds a time label and a testTimeId
 * filter for the XT, XY, SSY and SZY codes. The setters change shared state and call
 * notifyDataSetChanged, so every visible row rebinds and reloads its chart. Tapping a chart opens
 * the record history for that KPI.
 */
package com.lorletor.doctor.record.adapter;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.util.DataTypeHelper;
import com.lorletor.doctor.record.bean.KpiItemBean;
import com.lorletor.doctor.widget.MyWebView;

import java.util.List;

public class KpiChartAdapter extends BaseListAdapter<KpiItemBean> {

    private String userId;
    private int dateType;

    /**
     * Set only by the constructors to 1 or 2. getView's switch has no other case, so this value
     * decides both the URL base and which kpiCode cases apply.
     */
    private int mode;

    /**
     * Time filter for the XT chart in mode 2: the id goes into the URL as testTimeId, and the text
     * is shown in the row's time label. Both are empty by default.
     */
    private String xtTestTimeId = "";
    private String xtTimeText = "";

    /**
     * The same pair for the XY, SSY and SZY charts, which all share this one filter.
     */
    private String xyTestTimeId = "";
    private String xyTimeText = "";

    /**
     * Weight (1) or BMI (2) series for TZ rows. It belongs to the adapter rather than to a row, so
     * the last radio choice is what every TZ row loads on its next bind.
     */
    private int chartType = 1;

    /**
     * Rebuilt at the start of each getView from the current mode, userId and dateType. The radio
     * listeners read this field when they fire, so they use the URL from the most recent bind.
     */
    private String chartUrl;

    public KpiChartAdapter(List<KpiItemBean> items, Context context,
                           String userId, int dateType) {
        super(items, context);
        this.context = context;
        this.userId = userId;
        this.dateType = dateType;

        this.mode = 1;
    }

    public KpiChartAdapter(List<KpiItemBean> items, Context context,
                           String userId, int dateType,
                           String xtTestTimeId, String xtTimeText,
                           String xyTestTimeId, String xyTimeText) {
        super(items, context);
        this.context = context;
        this.userId = userId;
        this.dateType = dateType;

        this.mode = 2;

        this.xtTestTimeId = xtTestTimeId;
        this.xtTimeText = xtTimeText;
        this.xyTestTimeId = xyTestTimeId;
        this.xyTimeText = xyTimeText;
    }

    /**
     * Changing the date range triggers a rebind, which rebuilds chartUrl with the new dateType and
     * reloads every visible chart.
     */
    public void setDateType(int dateType) {
        this.dateType = dateType;
        notifyDataSetChanged();
    }

    /**
     * The new id and text take effect on the next bind, which notifyDataSetChanged triggers right
     * away.
     */
    public void setXtTestInfo(String testTimeId, String timeText) {
        this.xtTestTimeId = testTimeId;
        this.xtTimeText = timeText;
        notifyDataSetChanged();
    }

    public void setXyTestInfo(String testTimeId, String timeText) {
        this.xyTestTimeId = testTimeId;
        this.xyTimeText = timeText;
        notifyDataSetChanged();
    }

    public void setTimeText(String sub_code) {}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final KpiItemBean bean = items.get(position);
        ChartViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.chart_webview, null);
            holder = new ChartViewHolder();
            holder.webView = (MyWebView) convertView.findViewById(R.id.wv_chart);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_chart);
            holder.radioGroup = (RadioGroup) convertView.findViewById(R.id.rg_weight);
            holder.timeContainer = (LinearLayout) convertView.findViewById(R.id.ll_xt_time);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_xt_time);
            convertView.setTag(holder);
        } else {
            holder = (ChartViewHolder) convertView.getTag();
        }
        // WebView settings and the client are reapplied on every bind, for fresh and recycled rows
        // alike.
        holder.webView.getSettings().setJavaScriptEnabled(true);
        holder.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // This final alias of holder is what the anonymous listeners below capture, so each
        // callback acts on this row's views.
        final ChartViewHolder capturedHolder = holder;
        // Resetting to transparent first removes an error placeholder that an earlier failed load
        // left on a recycled row.
        holder.container.setBackgroundResource(android.R.color.transparent);
        holder.webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the row shows a placeholder background. It stays until the row
                // is bound again or a weight/BMI choice resets the background to transparent.
                capturedHolder.container.setBackgroundResource(R.drawable.bg_biaoge);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of letting it proceed.
                handler.cancel();
            }
        });

        switch (mode) {
            case 1:
                // For example, userId u and dateType 2 with a kpiCode of XT give CHART_URL +
                // "userId=u&dateType=2&kpiCode=XT" in the default branch below.
                chartUrl = ApiConfig.CHART_URL + "userId=" + userId + "&dateType=" + dateType + "&kpiCode=";
                switch (bean.kpiCode) {
                    case "TZ":
                        holder.radioGroup.setVisibility(View.VISIBLE);
                        holder.timeContainer.setVisibility(View.GONE);
                        // A new listener is set on each bind, replacing the one left on a recycled
                        // group, so a check change reloads this row's WebView.
                        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                    case R.id.rb_weight:
                                        chartType = 1;
                                        capturedHolder.container.setBackgroundResource(android.R.color.transparent);
                                        capturedHolder.webView.loadUrl(chartUrl + "TZ&islegend=1&childKpiCode=TZ_SUB");
                                        break;
                                    case R.id.rb_bmi:
                                        chartType = 2;
                                        capturedHolder.container.setBackgroundResource(android.R.color.transparent);
                                        capturedHolder.webView.loadUrl(chartUrl + "TZ&islegend=1&childKpiCode=TZ_BMI");
                                        break;
                                }
                            }
                        });
                        // Loads the series that matches the current chartType, so a rebind shows
                        // the last choice; chartType only ever holds 1 or 2.
                        switch (chartType) {
                            case 1:
                                holder.webView.loadUrl(chartUrl + "TZ&islegend=1&childKpiCode=TZ_SUB");
                                break;
                            case 2:
                                holder.webView.loadUrl(chartUrl + "TZ&islegend=1&childKpiCode=TZ_BMI");
                                break;
                        }
                        break;
                    default:
                        holder.radioGroup.setVisibility(View.GONE);
                        holder.timeContainer.setVisibility(View.GONE);
                        holder.webView.loadUrl(chartUrl + bean.kpiCode);
                        break;
                }
                break;
            case 2:
                // Mode 2 base URL. Apart from TZ and the default case, the codes below append a
                // testTimeId taken from the matching filter field.
                chartUrl = ApiConfig.CHART_URL_WITH_TIME + "userId=" + userId + "&dateType=" + dateType + "&kpiCode=";
                switch (bean.kpiCode) {
                    case "TZ":
                        holder.radioGroup.setVisibility(View.VISIBLE);
                        holder.timeContainer.setVisibility(View.GONE);
                        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (checkedId) {
                                    case R.id.rb_weight:
                                        chartType = 1;
                                        capturedHolder.container.setBackgroundResource(android.R.color.transparent);
                                        capturedHolder.webView.loadUrl(chartUrl + "TZ&islegend=1&childKpiCode=TZ_SUB");
                                        break;
                                    case R.id.rb_bmi:
                                        chartType = 2;
                                        capturedHolder.container.setBackgroundResource(android.R.color.transparent);
                                        capturedHolder.webView.loadUrl(chartUrl + "TZ&islegend=1&childKpiCode=TZ_BMI");
                                        break;
                                }
                            }
                        });
                        switch (chartType) {
                            case 1:
                                holder.webView.loadUrl(chartUrl + "TZ&islegend=1&childKpiCode=TZ_SUB");
                                break;
                            case 2:
                                holder.webView.loadUrl(chartUrl + "TZ&islegend=1&childKpiCode=TZ_BMI");
                                break;
                        }
                        break;
                    case "XT":
                        // A null time text leaves the label as it was.
                        if (xtTimeText != null) {
                            holder.timeText.setText(xtTimeText);
                        }
                        holder.radioGroup.setVisibility(View.GONE);
                        holder.timeContainer.setVisibility(View.VISIBLE);
                        holder.timeContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setTimeText(bean.kpiCode);
                            }
                        });
                        // For example, with xtTestTimeId t the XT row loads
                        // ...kpiCode=XT&islegend=1&testTimeId=t.
                        holder.webView.loadUrl(chartUrl + "XT&islegend=1&testTimeId=" + xtTestTimeId);
                        break;
                    case "XY":
                        if (xyTimeText != null) {
                            holder.timeText.setText(xyTimeText);
                        }
                        holder.radioGroup.setVisibility(View.GONE);
                        holder.timeContainer.setVisibility(View.VISIBLE);
                        holder.timeContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setTimeText(bean.kpiCode);
                            }
                        });
                        // XY rows append only the XY filter id, without islegend.
                        holder.webView.loadUrl(chartUrl + bean.kpiCode + "&testTimeId=" + xyTestTimeId);
                        break;
                    case "SSY":
                    case "SZY":
                        if (xyTimeText != null) {
                            holder.timeText.setText(xyTimeText);
                        }
                        holder.radioGroup.setVisibility(View.GONE);
                        holder.timeContainer.setVisibility(View.VISIBLE);
                        holder.timeContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setTimeText(bean.kpiCode);
                            }
                        });
                        // SSY and SZY load the XY chart with their own code as childKpiCode; for
                        // example, SSY gives ...kpiCode=XY&childKpiCode=SSY&testTimeId= followed
                        // by xyTestTimeId.
                        holder.webView.loadUrl(chartUrl + "XY&childKpiCode=" + bean.kpiCode + "&testTimeId=" + xyTestTimeId);
                        break;
                    default:
                        holder.radioGroup.setVisibility(View.GONE);
                        holder.timeContainer.setVisibility(View.GONE);
                        holder.webView.loadUrl(chartUrl + bean.kpiCode);
                        break;
                }
                break;
        }

        // The whole chart container opens the history screen, using the data type that
        // DataTypeHelper maps from this row's kpiCode. The bean is final, so the listener keeps
        // this row's item.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startRecordHistory(context, userId, DataTypeHelper.getDataType(bean.kpiCode));
            }
        });
        return convertView;
    }

    /**
     * Views of one chart row, looked up once when the row is inflated and stored as its tag.
     */
    public class ChartViewHolder {
        public MyWebView webView;
        public LinearLayout container;
        public RadioGroup radioGroup;
        public LinearLayout timeContainer;
        public TextView timeText;
    }

}
