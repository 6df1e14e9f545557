/*
 * Shows one patient's measurement history for a single record kind (blood pressure, heart rate,
 * blood sugar, lipids, weight, urine volume, blood oxygen, breathing, temperature or peak flow),
 * chosen by the "type" extra: a WebView chart page on top and a paged, pull-to-refresh list below.
 * initView reads the type and userId, sets the title, the visible widgets and the chart URL, and
 * configures the list and filter controls; it must run before onResume, which uses those fields.
 * onResume loads the chart and restarts the list from row 0. fetchRecords requests the next page
 * of 20 rows, parseRecords turns the JSON into beans in the matching list and advances the paging
 * counters, and updateAdapter pushes that list to the ListView. Only the list and adapter that
 * match recordType are ever filled.
 */
package com.lorletor.doctor.record;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.record.adapter.BreathAdapter;
import com.lorletor.doctor.record.adapter.BloodOxygenAdapter;
import com.lorletor.doctor.record.adapter.DataListAdapter;
import com.lorletor.doctor.record.adapter.FlszAdapter;
import com.lorletor.doctor.record.adapter.LipidAdapter;
import com.lorletor.doctor.record.adapter.TemperatureAdapter;
import com.lorletor.doctor.record.adapter.UrineAdapter;
import com.lorletor.doctor.record.adapter.WeightListAdapter;
import com.lorletor.doctor.record.adapter.XlListAdapter;
import com.lorletor.doctor.record.util.DataTypeHelper;
import com.lorletor.doctor.record.util.ViewMeasureHelper;
import com.lorletor.doctor.record.bean.BreathBean;
import com.lorletor.doctor.record.bean.FlszBean;
import com.lorletor.doctor.record.bean.NLBean;
import com.lorletor.doctor.record.bean.TemperatureBean;
import com.lorletor.doctor.record.bean.WeightBean;
import com.lorletor.doctor.record.bean.XLBean;
import com.lorletor.doctor.record.bean.XTBean;
import com.lorletor.doctor.record.bean.XYBean;
import com.lorletor.doctor.record.bean.XYangBean;
import com.lorletor.doctor.record.bean.XZBean;
import com.lorletor.doctor.widget.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录(血压、心率、血糖、血脂，体重，血氧，呼吸，体温，尿量，峰流速值记录)
 */
public class RecordHistoryActivity extends BaseActivity {

    /**
     * Container behind the chart; it gets the bg_biaoge background when the chart page fails to
     * load, and is made transparent again when the weight/BMI choice changes.
     */
    @ViewId(R.id.ll)
    private LinearLayout ll;
    /**
     * Shows the chart page at requestUrl, reloaded on every onResume and on each weight/BMI
     * switch.
     */
    @ViewId(R.id.wv_h5)
    private WebView wv_h5;
    /**
     * All-records versus alert-only switch; its listener sets alertFilter and restarts the list.
     */
    @ViewId(R.id.rg_data)
    private RadioGroup rg_data;
    /**
     * Hidden for lipids (type 4), where ll_xz_table_head takes its place.
     */
    @ViewId(R.id.rl_data)
    private RelativeLayout rl_data;
    /**
     * Weight/BMI chart choice, visible only for type 5 and hidden for every other type that
     * initView handles.
     */
    @ViewId(R.id.rg_weight)
    private RadioGroup rg_weight;

    /**
     * Column header row of the lipid table, made visible only for type 4.
     */
    @ViewId(R.id.ll_xz_table_head)
    private LinearLayout ll_xz_table_head;
    /**
     * Lipid column header cells (this one and the three below); initView wires them to onClick,
     * which opens a popup naming the lipid measure.
     */
    @ViewId(R.id.rl_tc)
    private RelativeLayout rl_tc;
    @ViewId(R.id.rl_tg)
    private RelativeLayout rl_tg;
    @ViewId(R.id.rl_hdl_c)
    private RelativeLayout rl_hdl_c;
    @ViewId(R.id.rl_ldl_c)
    private RelativeLayout rl_ldl_c;

    /**
     * Hidden for urine volume (6) and peak flow (10), where tv_all_data is shown instead.
     */
    @ViewId(R.id.ll_data)
    private LinearLayout ll_data;
    @ViewId(R.id.tv_all_data)
    private TextView tv_all_data;

    /**
     * Found in initView; its inner ListView is kept in listView and receives the adapters.
     */
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private boolean isFirstLoad = true;
    /**
     * Record kind, 1 to 10, read from the "type" extra in initView; -1 until then. It selects the
     * title, the chart kpiCode, the JSON fields parsed and the adapter used.
     */
    private int recordType = -1;
    /**
     * Total row count the server reports in the page body's "count" field for the current filter;
     * compared with loadedCount to decide hasMoreData.
     */
    private int totalCount = 0;
    /**
     * Number of rows appended so far, sent as startRow so each request continues after the last
     * page; clearRecords resets it to 0.
     */
    private int loadedCount = 0;

    /**
     * One list per record kind; only the list matching recordType is filled by parseRecords, and
     * all of them are emptied together in clearRecords.
     */
    private List<XYBean> xyList = new ArrayList<>();
    private List<XLBean> ecgList = new ArrayList<>();
    private List<XTBean> xtList = new ArrayList<>();
    private List<WeightBean> weightList = new ArrayList<>();
    private List<XZBean> xzList = new ArrayList<>();
    private List<NLBean> nlList = new ArrayList<>();
    private List<XYangBean> oxygenList = new ArrayList<>();
    private List<BreathBean> breathList = new ArrayList<>();
    private List<TemperatureBean> temperatureList = new ArrayList<>();
    private List<FlszBean> flszList = new ArrayList<>();

    /**
     * Holds the adapter for every kind except breathing (8), which uses breathAdapter instead.
     */
    private BaseAdapter adapter;

    /**
     * Written by parseRecords only when a page holds at least one row, and handed to the list
     * footer in finishRefresh.
     */
    private boolean hasMoreData = true;
    private int pageIndex = 0;
    private int weightMode = 1; //1是体重2是bmi
    /**
     * Sent as isAlertValue: "N" for all records, "Y" for alert records only, as set by the rg_data
     * buttons.
     */
    private String alertFilter = "N";

    @Override
    protected void initData() {

    }

    /**
     * Shows a small hint bubble with hintText near the given lipid column header. The popup is
     * focusable, and its touch interceptor dismisses it on the first touch and returns false, so
     * that touch still reaches the popup normally. Offsets are relative to the anchor's lower-left
     * corner: with a 1080 px wide window and a 300 px wide hint, x = -300 + 1080/5 = -84; with a
     * 100 px tall hint and dpToPx(55) giving 165, y = -100 - 165 = -265, which places the bubble
     * above the anchor.
     */
    private void showHintPopup(View anchor, String hintText) {
        // Inflated with a null parent, so the layout's root parameters are not applied; the popup
        // is sized by WRAP_CONTENT below.
        View hintView = LayoutInflater.from(currentActivity).inflate(R.layout
                .layout_xz_hint, null);
        TextView hintTextView = (TextView) hintView.findViewById(R.id.tv_xz_hint);
        hintTextView.setText(hintText);

        final PopupWindow popupWindow = new PopupWindow(hintView, ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });

        // Setting a background drawable is what lets the popup draw its bubble shape behind the
        // text.
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.bg_xz_hint);
        popupWindow.setBackgroundDrawable(backgroundDrawable);

        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();

        int xOffSet = -ViewMeasureHelper.measureWidth(hintView) + windowWidth / 5;
        int yOffSet = -ViewMeasureHelper.measureHeight(hintView) - AppUtils.dpToPx(55);
        popupWindow.showAsDropDown(anchor, xOffSet, yOffSet);
    }

    /**
     * Fetches the next page without clearing, so new rows are appended after loadedCount.
     */
    private void reloadRecords() {
        fetchRecords();
    }

    /**
     * Empties every record list and pushes the empty list to the current adapter so the ListView
     * shows nothing until the new first page arrives. Resetting loadedCount and totalCount to 0
     * makes the following fetchRecords start again at row 0. Callers always follow it with
     * fetchRecords.
     */
    private void clearRecords() {
        xyList.clear();
        ecgList.clear();
        xtList.clear();
        weightList.clear();
        xzList.clear();
        nlList.clear();
        oxygenList.clear();
        breathList.clear();
        temperatureList.clear();
        flszList.clear();

        // Nothing to refresh before the first page has created an adapter; the lists are still
        // emptied.
        if (adapter != null) {
            switch (recordType) {
                // Types 1 and 3 share DataListAdapter, which takes both the blood pressure and
                // blood sugar lists.
                case 1:
                case 3:
                    ((DataListAdapter) adapter).setData(xyList, xtList);
                    break;
                case 2:
                    ((XlListAdapter) adapter).replaceItems(ecgList);
                    break;
                case 4:
                    ((LipidAdapter) adapter).setItems(xzList);
                    break;
                case 5:
                    ((WeightListAdapter) adapter).replaceWeights(weightList);
                    break;
                case 6:
                    ((UrineAdapter) adapter).setItems(nlList);
                    break;
                case 7:
                    ((BloodOxygenAdapter) adapter).setItems(oxygenList);
                    break;
                case 8:
                    breathAdapter.setItems(breathList);
                    break;
                case 9:
                    ((TemperatureAdapter) adapter).setItems(temperatureList);
                    break;
                case 10:
                    ((FlszAdapter) adapter).setItems(flszList);
                    break;
            }
        }

        loadedCount = 0;
        totalCount = 0;
    }

    private String requestUrl;
    private String baseUrl;
    private String userId;

    /**
     * Sends one page request for the current recordType, filter and offset. The reply arrives
     * later through the callback, which parses it into the lists and then closes the refresh
     * indicators; a transport failure only closes them. Because startRow is read from loadedCount
     * when the request is built, a pull-up fetch continues after the rows already shown, while
     * callers that want page one must call clearRecords first.
     */
    private void fetchRecords() {
        LoadingCallback callback = new LoadingCallback(currentActivity) {

            // Failure path without a server reply: no rows change, the indicators just stop
            // spinning.
            @Override
            public void onError(String method, String error) {
                finishRefresh(refreshListView);
            }

            @Override
            public void onError(String data, String code, String msg) {
                // Every reply ends here (LoadingCallback.onSuccess hands it on). Only a SUCCESS
                // reply's data is parsed as the JSON page body; the refresh indicators are closed
                // afterwards either way.
                if ("SUCCESS".equals(code)) {
                    parseRecords(data);
                }
                finishRefresh(refreshListView);
            }
        };

        // The callback is handed over before sending so the reply is routed to it.
        HttpRequest request = new HttpRequest(callback);

        RequestParams params = new RequestParams();
        params.putParam("userId", userId);
        // Offset of the first row wanted; e.g. after pages of 20 and 20, startRow is 40.
        params.putParam("startRow", loadedCount);
        // Fixed page size of 20 rows; parseRecords advances by the actual number of rows received,
        // not by 20.
        params.putParam("rows", 20);
        params.putParam("isAlertValue", alertFilter);
        // Local list-data URL, separate from the requestUrl field that holds the chart page
        // address.
        String requestUrl = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestDataList";
        // The server filters rows by the kpiCode that DataTypeHelper maps from recordType.
        params.putParam("kpiCode", DataTypeHelper.getKpiCode(recordType));
        request.send(requestUrl, params.buildRequest());
    }

    private BreathAdapter breathAdapter;

    /**
     * Creates the adapter for recordType on the first page, attaching it to the ListView together
     * with the item click handling that opens the matching result screen, and on later pages hands
     * the grown list to the existing adapter. The click handlers read the field lists at click
     * time, so they always see the rows currently shown. Unknown types fall through to default and
     * nothing is shown.
     */
    private void updateAdapter() {
        switch (recordType) {
            case 1:
                if (adapter == null) {
                    adapter = new DataListAdapter(currentActivity, recordType,
                            xyList, xtList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // The same listener code serves both kinds that share DataListAdapter,
                            // so it branches on recordType at click time.
                            switch (recordType) {
                                case 1:
                                    Intent intent = new Intent(currentActivity, XYResultActivity
                                            .class);
                                    // position indexes the blood pressure list directly, so the
                                    // adapter must show rows in list order.
                                    intent.putExtra("testId", xyList.get(position).testId);
                                    startActivity(intent);
                                    break;
                                case 3:
                                    Intent intent1 = new Intent(currentActivity, XTResultActivity
                                            .class);
                                    intent1.putExtra("testId", xtList.get(position).testId);
                                    startActivity(intent1);
                                    break;
                            }
                        }
                    });
                } else {
                    ((DataListAdapter) adapter).setData(xyList, xtList);
                }
                break;
            case 3:
                if (adapter == null) {
                    adapter = new DataListAdapter(currentActivity,
                            recordType, xyList, xtList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            switch (recordType) {
                                case 1:
                                    Intent intent = new Intent(currentActivity, XYResultActivity
                                            .class);
                                    intent.putExtra("testId", xyList.get(position).testId);
                                    startActivity(intent);
                                    break;
                                case 3:
                                    Intent intent1 = new Intent(currentActivity, XTResultActivity
                                            .class);
                                    intent1.putExtra("testId", xtList.get(position).testId);
                                    startActivity(intent1);
                                    break;
                            }
                        }
                    });
                } else {
                    ((DataListAdapter) adapter).setData(xyList, xtList);
                }
                break;
            case 2:
                if (adapter == null) {
                    adapter = new XlListAdapter(currentActivity, ecgList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {

                            // Heart-rate rows may come from another measurement; parseRecords
                            // stored the id of that source record in testSourceId.
                            XLBean xlBean = ecgList.get(position);
                            Intent intent = new Intent(currentActivity, EcgResultActivity.class);
                            // sourceKpiCode "XY" opens the blood pressure result, "XD" opens the
                            // ECG result with the type extra, and any other value goes through
                            // Navigator.startXLResult; the ECG intent built above is only started
                            // in the "XD" branch.
                            if (xlBean.testType.equals("XY")) {
                                Intent xyIntent = new Intent(currentActivity, XYResultActivity
                                        .class);
                                xyIntent.putExtra("testId", xlBean.testSourceId);
                                startActivity(xyIntent);
                            } else if (xlBean.testType.equals("XD")) {
                                intent.putExtra("type", xlBean.testType);
                                intent.putExtra("testId", xlBean.testSourceId);
                                startActivity(intent);
                            } else {
                                Navigator.startXLResult(currentActivity, xlBean
                                        .testSourceId);
                            }
                        }
                    });
                } else {
                    ((XlListAdapter) adapter).replaceItems(ecgList);
                }
                break;
            case 4:
                if (adapter == null) {
                    adapter = new LipidAdapter(xzList, currentActivity);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener
                            (new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int
                                        position, long id) {
                                    Intent intent = new Intent(currentActivity,
                                            XZResultActivity.class);
                                    intent.putExtra("testId", xzList.get(position).testId);
                                    startActivity(intent);
                                }
                            });
                } else {
                    ((LipidAdapter) adapter).setItems(xzList);
                }
                break;
            case 5:
                if (adapter == null) {
                    adapter = new WeightListAdapter(currentActivity,
                            weightList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            Intent intent = new Intent(currentActivity, WeightResultActivity
                                    .class);
                            intent.putExtra("testId", weightList.get(position).testId);
                            startActivity(intent);
                        }
                    });
                } else {
                    ((WeightListAdapter) adapter).replaceWeights(weightList);
                }
                break;
            case 6:
                // No item click listener is set for urine rows, unlike the other kinds.
                if (adapter == null) {
                    adapter = new UrineAdapter(nlList, currentActivity);
                    listView.setAdapter(adapter);
                } else {
                    ((UrineAdapter) adapter).setItems(nlList);
                }
                break;
            case 7:
                if (adapter == null) {
                    adapter = new BloodOxygenAdapter(oxygenList, currentActivity);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            Intent intent = new Intent(currentActivity, XYangResultActivity
                                    .class);
                            intent.putExtra("testId", oxygenList.get(position).testId);
                            startActivity(intent);
                        }
                    });
                } else {
                    ((BloodOxygenAdapter) adapter).setItems(oxygenList);
                }
                break;
            case 8:
                // Breathing keeps its own adapter field, so its null check is on breathAdapter
                // rather than adapter.
                if (breathAdapter == null) {
                    breathAdapter = new BreathAdapter(breathList, currentActivity);
                    listView.setAdapter(breathAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            Intent intent = new Intent(currentActivity, BreathResultActivity
                                    .class);
                            intent.putExtra("testId", breathList.get(position).testId);
                            // Opens the breathing result for viewing, passing isWrite as false.
                            intent.putExtra("isWrite", false);
                            startActivity(intent);
                        }
                    });
                } else {
                    breathAdapter.setItems(breathList);
                }
                break;
            case 9:
                if (adapter == null) {
                    adapter = new TemperatureAdapter(temperatureList, currentActivity);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            Intent intent = new Intent(currentActivity, TemperatureResultActivity
                                    .class);
                            intent.putExtra("testId", temperatureList.get(position).testId);
                            startActivity(intent);
                        }
                    });
                } else {
                    ((TemperatureAdapter) adapter).setItems(temperatureList);
                }
                break;
            case 10:
                if (adapter == null) {
                    adapter = new FlszAdapter(flszList, currentActivity);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            Intent intent = new Intent(currentActivity, FlszResultActivity.class);
                            // Peak flow rows are identified by testDataId, and the patient's
                            // userId is passed along with it.
                            intent.putExtra("testDataId", flszList.get(position).testDataId);
                            intent.putExtra("patientUserId", userId);
                            startActivity(intent);
                        }
                    });
                } else {
                    ((FlszAdapter) adapter).setItems(flszList);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Closes both the pull-down and the scroll-load indicators, since the same request serves
     * both, then tells the list whether another page exists so the footer stops offering to load
     * more when hasMoreData is false. The last-updated label is the current time formatted as
     * month-day hour:minute.
     */
    public void finishRefresh(PullToRefreshListView refreshListView) {
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        refreshListView.setHasMoreData(hasMoreData);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(System.currentTimeMillis());
        String label = dateFormat.format(date);

        refreshListView.setLastUpdatedLabel(label);
    }

    /**
     * Parses one page body for recordType. Each kind reads "count" into totalCount and "list" into
     * beans appended to the matching field list, then updateAdapter refreshes the ListView. The
     * JSONException handler only covers building the page object and, for lipids, reading "count";
     * both happen before any row is added, so a failing page leaves the lists and counters
     * unchanged.
     */
    protected void parseRecords(String result) {
        try {
            switch (recordType) {
                case 1:
                    JSONObject xyObject = new JSONObject(result);

                    // optInt returns 0 when "count" is missing, which makes hasMoreData false once
                    // any row is loaded.
                    totalCount = xyObject.optInt("count");

                    // This local array shadows the field xyList, which is why the beans are added
                    // through this.xyList.
                    JSONArray xyList = xyObject.optJSONArray("list");

                    // A missing "list" gives null here, so the loop and the counter update are
                    // both skipped.
                    for (int i = 0; xyList != null && i < xyList.length(); i++) {
                        JSONObject item = xyList.optJSONObject(i);

                        XYBean xyBean = new XYBean();
                        xyBean.testId = item.optString("testDataId");
                        xyBean.testTime = item.optString("testTime");
                        xyBean.alertGrade = item.optString("alertGrade");
                        xyBean.testCount = item.optString("testCount");

                        JSONObject dataDets = item.optJSONObject("dataDets");
                        // Blood pressure rows carry heart rate (XL_SUB), systolic (SSY) and
                        // diastolic (SZY) values inside dataDets.
                        xyBean.heartRate = dataDets.optInt("XL_SUB");
                        xyBean.highTension = dataDets.optInt("SSY");
                        xyBean.lowTension = dataDets.optInt("SZY");
                        this.xyList.add(xyBean);
                    }

                    // Paging rule, repeated for every kind: only a non-empty page moves the
                    // counters. Example: count 45, pages of 20, 20 and 5 give loadedCount 20, 40
                    // and 45, so hasMoreData is true, true and then false. An empty page leaves
                    // loadedCount and hasMoreData as they were.
                    if (xyList != null && xyList.length() >
                            0) {
                        loadedCount = loadedCount + xyList.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    // Called even for an empty page, so the first reply still creates the adapter
                    // and attaches it.
                    updateAdapter();
                    break;
                case 3:

                    // Blood sugar page, parsed the same way as blood pressure; each row keeps the
                    // raw testValue string.
                    JSONObject xtObject = new JSONObject(result);
                    JSONArray xtList = xtObject.optJSONArray("list");

                    totalCount = xtObject.optInt("count");

                    for (int i = 0; xtList != null && i < xtList.length(); i++) {
                        JSONObject item = xtList.optJSONObject(i);

                        XTBean xtBean = new XTBean();
                        xtBean.testId = item.optString("testDataId");
                        xtBean.testTime = item.optString("testTime");
                        xtBean.alertGrade = item.optString("alertGrade");
                        JSONObject dataDets = item.optJSONObject("dataDets");
                        xtBean.testValueStr = dataDets.optString("testValue");
                        this.xtList.add(xtBean);
                    }

                    if (xtList != null && xtList.length() >
                            0) {
                        loadedCount = loadedCount + xtList.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    updateAdapter();

                    break;
                case 2:

                    // Heart-rate page, appended to ecgList.
                    JSONObject xlObject = new JSONObject(result);

                    totalCount = xlObject.optInt("count");

                    JSONArray xlList = xlObject.optJSONArray("list");

                    for (int i = 0; xlList != null && i < xlList.length(); i++) {
                        JSONObject item = xlList.optJSONObject(i);

                        XLBean bean = new XLBean();
                        JSONObject dataDets = item.optJSONObject("dataDets");
                        bean.rate = dataDets.optInt("XL_SUB");
                        bean.testType = item.optString("sourceKpiCode");

                        // 来自血压或心电测量的心率记录指向源数据
                        if (bean.testType != null) {
                            switch (bean.testType) {
                                case "XY":
                                case "XD":
                                    bean.testSourceId = item.optString("sourceTestDataId");
                                    break;
                                default:
                                    bean.testSourceId = item.optString("testDataId");
                                    break;
                            }
                        } else {
                            bean.testSourceId = item.optString("testDataId");
                        }
                        bean.testTime = item.optString("testTime");
                        bean.alertGrade = item.optString("alertGrade");
                        ecgList.add(bean);
                    }

                    if (xlList != null && xlList.length() >
                            0) {
                        loadedCount = loadedCount + xlList.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    updateAdapter();
                    break;
                case 4:
                    JSONObject xzObject = new JSONObject(result);

                    // Unlike the other kinds, lipids read "count" with getInt, so a missing or
                    // non-numeric count throws JSONException and the whole page is dropped by the
                    // catch below.
                    totalCount = xzObject.getInt("count");
                    JSONArray xzList = xzObject.optJSONArray("list");

                    for (int i = 0; xzList != null && i < xzList.length(); i++) {
                        JSONObject item = xzList.optJSONObject(i);
                        XZBean bean = new XZBean();
                        bean.testId = item.optString("testDataId");
                        bean.testTime = item.optString("testTime");

                        JSONObject dataDets = item.optJSONObject("dataDets");
                        // A row without dataDets is still added, with its lipid values left at the
                        // bean's defaults.
                        if (dataDets != null) {
                            // Each lipid value comes with a matching _SYM field; TC_DIVISION_HDL_C
                            // is the ratio supplied by the server, not calculated here.
                            bean.hdlC = dataDets.optString("HDL_C");
                            bean.hdlCSymbol = dataDets.optString("HDL_C_SYM");
                            bean.ldlC = dataDets.optString("LDL_C");
                            bean.ldlCSymbol = dataDets.optString("LDL_C_SYM");
                            bean.tc = dataDets.optString("TC");
                            bean.tcSymbol = dataDets.optString("TC_SYM");
                            bean.tg = dataDets.optString("TG");
                            bean.tgSymbol = dataDets.optString("TG_SYM");
                            bean.tcDivisionHdlC = dataDets.optString("TC_DIVISION_HDL_C");
                        }
                        this.xzList.add(bean);
                    }

                    if (xzList != null && xzList.length() >
                            0) {
                        loadedCount = loadedCount + xzList.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }

                    updateAdapter();
                    break;
                case 5:
                    // Weight page: both the weight (TZ_SUB) and BMI (TZ_BMI) values are stored per
                    // row, whichever chart mode is selected.
                    JSONObject tzObject = new JSONObject(result);

                    totalCount = tzObject.optInt("count");
                    JSONArray tzList = tzObject.optJSONArray("list");

                    for (int i = 0; tzList != null && i < tzList.length(); i++) {
                        JSONObject item = tzList.optJSONObject(i);

                        WeightBean weight = new WeightBean();
                        weight.testId = item.optString("testDataId");
                        weight.testTime = item.optString("testTime");
                        weight.alertGrade = item.optString("alertGrade");
                        JSONObject dataDets = item.optJSONObject("dataDets");
                        if (dataDets != null) {
                            // org.json optDouble returns NaN for a missing key, so a missing value
                            // becomes Float.NaN after the cast.
                            weight.userBmi = (float) dataDets.optDouble("TZ_BMI");
                            weight.userWeight = (float) dataDets.optDouble("TZ_SUB");
                        }
                        weightList.add(weight);
                    }
                    if (tzList != null && tzList.length() >
                            0) {
                        loadedCount = loadedCount + tzList.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    updateAdapter();
                    break;
                case 6:
                    // Urine page: the dataDets kpiName becomes the row's time label and testValue
                    // the volume text.
                    JSONObject nlObject = new JSONObject(result);
                    totalCount = nlObject.optInt("count");
                    JSONArray nlList = nlObject.optJSONArray("list");

                    for (int i = 0; nlList != null && i < nlList.length(); i++) {
                        JSONObject item = nlList.optJSONObject(i);
                        NLBean bean = new NLBean();
                        bean.testId = item.optString("testDataId");
                        bean.testTime = item.optString("testTime");
                        bean.alertGrade = item.optString("alertGrade");
                        JSONObject dataDets = item.optJSONObject("dataDets");
                        if (dataDets != null) {
                            bean.testTimeName = dataDets.optString("kpiName");
                            bean.urineVal = dataDets.optString("testValue");
                        }
                        this.nlList.add(bean);
                    }
                    if (nlList != null && nlList.length() >
                            0) {
                        loadedCount = loadedCount + nlList.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    updateAdapter();
                    break;
                case 7:
                    // Blood oxygen page: each row keeps the oxygen value (OXY_SUB) and pulse rate
                    // as strings.
                    JSONObject xyangObject = new JSONObject(result);

                    totalCount = xyangObject.optInt("count");
                    JSONArray xyangArray = xyangObject.optJSONArray("list");

                    for (int i = 0; xyangArray != null && i < xyangArray.length(); i++) {
                        JSONObject item = xyangArray.optJSONObject(i);
                        XYangBean bean = new XYangBean();
                        JSONObject dataDets = item.optJSONObject("dataDets");
                        bean.testTime = item.optString("testTime");
                        bean.testId = item.optString("testDataId");
                        bean.alertGrade = item.optString("alertGrade");
                        bean.bloodOxygenVal = dataDets.optString("OXY_SUB");
                        bean.pulseRate = dataDets.optString("PULSE_RATE");
                        this.oxygenList.add(bean);
                    }
                    if (xyangArray != null && xyangArray.length() >
                            0) {
                        loadedCount = loadedCount + xyangArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    updateAdapter();
                    break;
                case 8:
                    // Breathing page, appended to breathList, which breathAdapter displays.
                    JSONObject breathObject = new JSONObject(result);

                    totalCount = breathObject.optInt("count");
                    JSONArray breathArray = breathObject.optJSONArray("list");

                    for (int i = 0; breathArray != null && i < breathArray.length(); i++) {
                        JSONObject item = breathArray.optJSONObject(i);
                        JSONObject dataDets = item.optJSONObject("dataDets");
                        BreathBean bean = new BreathBean();
                        bean.breatheVal = dataDets.optString("HX_SUB");
                        bean.testTime = item.optString("testTime");
                        bean.testId = item.optString("testDataId");
                        bean.alertGrade = item.optString("alertGrade");
                        this.breathList.add(bean);
                    }
                    if (breathArray != null && breathArray.length() >
                            0) {
                        loadedCount = loadedCount + breathArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    updateAdapter();
                    break;
                case 9:
                    // Temperature page: besides TEM_SUB from dataDets, the row-level
                    // userAlertResult, kpiCode, kpiTitle and diet fields are copied.
                    JSONObject temperatureObject = new JSONObject(result);

                    totalCount = temperatureObject.optInt("count");
                    JSONArray temperatureArray = temperatureObject.optJSONArray("list");

                    for (int i = 0; temperatureArray != null && i < temperatureArray.length(); i++) {
                        JSONObject item = temperatureArray.optJSONObject(i);
                        JSONObject dataDets = item.optJSONObject("dataDets");

                        TemperatureBean bean = new TemperatureBean();
                        bean.testId = item.optString("testDataId");
                        bean.alertGrade = item.optString("alertGrade");
                        bean.userAlertResult = item.optString("userAlertResult");
                        bean.testTime = item.optString("testTime");
                        bean.temperature = dataDets.optString("TEM_SUB");
                        bean.kpiCode = item.optString("kpiCode");
                        bean.kpiTitle = item.optString("kpiTitle");
                        bean.diet = item.optString("diet");
                        this.temperatureList.add(bean);
                    }
                    if (temperatureArray != null && temperatureArray.length() >
                            0) {
                        loadedCount = loadedCount + temperatureArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    updateAdapter();
                    break;
                case 10:
                    // Peak flow page: testTimeName comes from the row itself here, not from
                    // dataDets as it does for urine.
                    JSONObject flszObj = new JSONObject(result);
                    totalCount = flszObj.optInt("count");
                    JSONArray flszArray = flszObj.optJSONArray("list");

                    for (int i = 0; flszArray != null && i < flszArray.length(); i++) {
                        JSONObject item = flszArray.optJSONObject(i);
                        JSONObject dataDets = item.optJSONObject("dataDets");

                        FlszBean flszBean = new FlszBean();
                        flszBean.testDataId = item.optString("testDataId");
                        flszBean.testTime = item.optString("testTime");
                        flszBean.testTimeName = item.optString("testTimeName");
                        flszBean.FLSZ_SUB = dataDets.optString("FLSZ_SUB");
                        flszBean.kpiCode = item.optString("kpiCode");
                        flszBean.kpiTitle = item.optString("kpiTitle");
                        flszList.add(flszBean);
                    }
                    if (flszArray != null && flszArray.length() > 0) {
                        loadedCount = loadedCount + flszArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    updateAdapter();
                    break;
            }
        } catch (JSONException e) {
            // Only logged; the refresh indicators are still closed by the callback after this
            // method returns.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void onHeadRightClick() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_record_history;
    }

    /**
     * Reads the type and userId extras, then sets up the screen for that kind: the title, which
     * widgets show, and the chart address built as baseUrl plus a kpiCode. For example, type 7
     * gives baseUrl + "OXY". It then enables JavaScript on the chart WebView and configures the
     * refresh list and the all/alert filter. The list is not fetched here; onResume does that.
     */
    @Override
    protected void initView() {
        Intent intent = getIntent();
        recordType = intent.getIntExtra("type", -1);
        userId = intent.getStringExtra("userId");
        // Chart prefix ending in "kpiCode=", so each type only appends its code (plus, for weight,
        // the legend and child-code options).
        baseUrl = ApiConfig.H5_CHART_URL + "userId=" + userId + "&dateType=2&kpiCode=";
        switch (recordType) {
            case 1:
                headBar.setTitle("血压");
                rg_weight.setVisibility(View.GONE);
                requestUrl = baseUrl + "XY";
                break;
            case 3:
                headBar.setTitle("血糖");
                rg_weight.setVisibility(View.GONE);
                requestUrl = baseUrl + "XT";
                break;
            case 2:
                headBar.setTitle("心率");
                rg_weight.setVisibility(View.GONE);
                requestUrl = baseUrl + "XL";
                break;
            case 4:
                headBar.setTitle("血脂");
                ll_xz_table_head.setVisibility(View.VISIBLE);
                rl_data.setVisibility(View.GONE);
                // Lipid column headers route clicks to onClick, which opens the matching hint
                // popup.
                rl_tc.setOnClickListener(this);
                rl_tg.setOnClickListener(this);
                rl_hdl_c.setOnClickListener(this);
                rl_ldl_c.setOnClickListener(this);
                rg_weight.setVisibility(View.GONE);
                requestUrl = baseUrl + "XZ";
                break;
            case 5:
                headBar.setTitle("体重");
                rg_weight.setVisibility(View.VISIBLE);
                // The weight chart starts on the TZ_SUB series; the radio listener below can
                // switch it to TZ_BMI.
                requestUrl = baseUrl + "TZ&islegend=1&childKpiCode=TZ_SUB";
                rg_weight.setOnCheckedChangeListener(new RadioGroup
                        .OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int
                            checkedId) {
                        switch (checkedId) {
                            case R.id.rb_weight:
                                weightMode = 1;
                                // Clears any error background left by a failed chart load before
                                // the new chart page loads.
                                ll.setBackgroundResource(android.R.color.transparent);
                                requestUrl = baseUrl + "TZ&islegend=1&childKpiCode=TZ_SUB";
                                wv_h5.loadUrl(requestUrl);
                                break;
                            case R.id.rb_bmi:
                                weightMode = 2;
                                ll.setBackgroundResource(android.R.color.transparent);
                                requestUrl = baseUrl + "TZ&islegend=1&childKpiCode=TZ_BMI";
                                wv_h5.loadUrl(requestUrl);
                                break;
                        }
                    }
                });
                break;
            case 6:
                requestUrl = baseUrl + "NL";
                headBar.setTitle("尿量");
                rg_weight.setVisibility(View.GONE);
                ll_data.setVisibility(View.GONE);
                tv_all_data.setVisibility(View.VISIBLE);
                break;
            case 7:
                requestUrl = baseUrl + "OXY";
                headBar.setTitle("血氧");
                rg_weight.setVisibility(View.GONE);
                break;
            case 8:
                headBar.setTitle("呼吸");
                rg_weight.setVisibility(View.GONE);
                requestUrl = baseUrl + "HX";
                break;
            case 9:
                headBar.setTitle("体温");
                rg_weight.setVisibility(View.GONE);
                requestUrl = baseUrl + "TEM";
                break;
            case 10:
                headBar.setTitle("峰流速值");
                rg_weight.setVisibility(View.GONE);
                ll_data.setVisibility(View.GONE);
                tv_all_data.setVisibility(View.VISIBLE);
                requestUrl = baseUrl + "FLSZ";
                break;
        }
        // The chart page needs JavaScript; LOAD_NO_CACHE makes every load fetch current data.
        wv_h5.getSettings().setJavaScriptEnabled(true);
        wv_h5.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_h5.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {
                // On a load error the chart is hidden but keeps its space (INVISIBLE), and the
                // container shows the bg_biaoge background instead.
                super.onReceivedError(view, errorCode, description, failingUrl);
                wv_h5.setVisibility(View.INVISIBLE);
                ll.setBackgroundResource(R.drawable.bg_biaoge);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不加载页面
                handler.cancel();
            }
        });

        refreshListView = (PullToRefreshListView)
                findViewById(R.id.ptr_record);

        // Pull-up is disabled but scroll loading is enabled; next pages reach onPullUpToRefresh,
        // which appends, while pull-down restarts from row 0.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(
                new com.lorletor.core.ui.pullToRefresh
                        .PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                        String label = DateUtils.formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME |
                                        DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_ABBREV_ALL);
                        // Clearing first resets loadedCount, so the fetch asks for row 0 again.
                        clearRecords();
                        fetchRecords();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        fetchRecords();
                    }
                });
        // The inner ListView is what every adapter is attached to, and it indexes clicks by
        // position.
        listView = refreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(true);
        rg_data.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all:
                        alertFilter = "N";
                        // Changing the filter invalidates the loaded rows and totals, so the list
                        // restarts from row 0 with the new isAlertValue.
                        clearRecords();
                        fetchRecords();
                        break;
                    case R.id.rb_warning:
                        alertFilter = "Y";
                        clearRecords();
                        fetchRecords();
                        break;
                }
            }
        });
    }

    /**
     * Handles clicks on the four lipid column headers, naming in a popup the measure each column
     * shows: triglycerides, total cholesterol, HDL cholesterol and LDL cholesterol.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tg:
                showHintPopup(rl_tg, "甘油三酯");
                break;
            case R.id.rl_tc:
                showHintPopup(rl_tc, "总胆固醇");
                break;
            case R.id.rl_hdl_c:
                showHintPopup(rl_hdl_c, "高密度脂蛋白胆固醇");
                break;
            case R.id.rl_ldl_c:
                showHintPopup(rl_ldl_c, "低密度脂蛋白胆固醇");
                break;
        }
    }

    /**
     * Runs on first display and whenever the screen returns, for example from a result screen. It
     * reloads the chart and throws away the loaded pages, restarting the list from row 0, so the
     * history reflects current server data at the cost of the scroll depth reached.
     */
    @Override
    protected void onResume() {
        super.onResume();

        wv_h5.loadUrl(requestUrl);

        clearRecords();
        fetchRecords();
    }

}
