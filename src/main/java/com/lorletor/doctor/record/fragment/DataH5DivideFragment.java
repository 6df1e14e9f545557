/*
 * Loads three lists from the API for one user, one after another, and shows the result as a list
 * of charts. It loads the test times first, then a second list of times, then the chart items.
 * Each step that succeeds with data keeps the first entry as the default choice and starts the
 * next step. When a time list comes back empty, or the second list fails, a retry dialog restarts
 * that step. The chart adapter calls back through setTimeText to open a picker popup, and a pick
 * is stored here and passed to the adapter.
 */
package com.lorletor.doctor.record.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.KpiChartAdapter;
import com.lorletor.doctor.record.adapter.TimeAdapter;
import com.lorletor.doctor.record.adapter.XYTestTimeAdapter;
import com.lorletor.doctor.record.bean.KpiItemBean;
import com.lorletor.doctor.record.bean.TimeBean;
import com.lorletor.doctor.record.bean.XYTestTimeBean;
import com.lorletor.doctor.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataH5DivideFragment extends BaseFragment {

    @ViewId(R.id.mlv_chart)
    private MyListView mlv_chart;

    private KpiChartAdapter kpiAdapter;
    /**
     * Filled by parseTimes and null until it runs; setTimeText reloads the list instead of opening
     * the popup while it is null or empty.
     */
    private List<TimeBean> timeList;
    private ArrayList<KpiItemBean> kpiItems;
    /**
     * Filled by loadTestTimes. A null or empty list makes setTimeText reload it rather than open
     * the test-time popup.
     */
    private ArrayList<XYTestTimeBean> testTimeList;

    /**
     * Read from the arguments in initView, or "" when there are none, and passed to the chart
     * request and to every adapter built here.
     */
    private String userId;
    private String timeCode = "";//时段code
    private String timeName = "";//时段名称
    private String testId = "";//时段id
    private String testName = "";//时段名称
    /**
     * Starts at 2 and is given to the adapter when it is built. After that, setMode changes it and
     * refreshChart passes it on through setDateType.
     */
    private int mode = 2;
    /**
     * Lets onResume skip its refresh the first time, because initView has already started the load
     * chain.
     */
    private boolean firstLoad = true;

    /**
     * 获取血压测试时段
     */
    private void loadTestTimes() {

        // Only onSuccess is overridden here, so an error on this request opens no retry dialog,
        // unlike loadTimes.
        ApiRequests.getXyTestTimes(new ApiCallback(context) {
            @Override
            protected void onSuccess(String data, String errorCode, String errorMsg) {
                testTimeList = JsonUtils.fromJson(data,
                        new TypeReference<ArrayList<XYTestTimeBean>>() {
                        });
                // The first test time becomes the default choice, and the second list is loaded
                // only after this one returns at least one entry.
                if (testTimeList.size() > 0) {
                    testName = testTimeList.get(0).name;
                    testId = testTimeList.get(0).id;
                    loadTimes();
                } else {
                    showRetryDialog("XY");
                }
            }
        }, "XY");
    }

    private void loadKpis() {
        ApiRequests.getUserArchivesTest(new ApiCallback() {
            @Override
            protected void onSuccess(String data, String code, String msg) {
                // Null or empty data leaves the list without an adapter and opens no retry dialog.
                if (data != null && data.length() > 0) {
                    kpiItems = JsonUtils.fromJson(data,
                            new TypeReference<ArrayList<KpiItemBean>>() {
                            });
                    // The adapter gets the current mode and choices at this moment; later changes
                    // reach it only through setXyTestInfo, setXtTestInfo and setDateType.
                    kpiAdapter = new KpiChartAdapter(kpiItems,
                            DataH5DivideFragment.this.context,
                            userId,
                            mode,
                            timeCode,
                            timeName,
                            testId,
                            testName) {

                        @Override
                        public void setTimeText(String kpiCode) {
                            // "XY", "SSY" and "SZY" share the test-time picker and "XT" uses the
                            // other picker; any other code does nothing.
                            switch (kpiCode) {
                                case "XY":
                                case "SSY":
                                case "SZY":
                                    // When the list is missing, the reload succeeds through
                                    // loadTimes and loadKpis, which build a new adapter rather
                                    // than open the popup.
                                    if (testTimeList != null && testTimeList.size() > 0) {
                                        showTestTimePopup();
                                    } else {
                                        loadTestTimes();
                                    }
                                    break;
                                case "XT":
                                    if (timeList != null && timeList.size() > 0) {
                                        showTimePopup();
                                    } else {
                                        loadTimes();
                                    }
                                    break;
                            }
                        }
                    };
                    mlv_chart.setAdapter(kpiAdapter);
                }
            }
        }, userId, "2");
    }

    /**
     * 展示血压时段
     */
    private void showTestTimePopup() {
        DisplayMetrics dm = new DisplayMetrics();
        int width;
        int height;
        // The screen size is read in pixels, and the panel inside the popup is sized from it.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
        ListView lv = (ListView) view.findViewById(R.id.lv_pop_window);
        LinearLayout llPop = (LinearLayout) view.findViewById(R.id.ll_pop);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_pop_title);
        tvTitle.setText("请选择时段");
        XYTestTimeAdapter adapter = new XYTestTimeAdapter(testTimeList, context);
        lv.setAdapter(adapter);

        ViewGroup.LayoutParams llPopLayoutParams = llPop.getLayoutParams();
        // The panel is half the screen high and four fifths wide, so on a 1080 by 1920 screen it
        // is 864 wide and 960 high.
        llPopLayoutParams.height = height / 2;
        llPopLayoutParams.width = width * 4 / 5;
        llPop.setLayoutParams(llPopLayoutParams);

        // The popup fills the window (-1 is the fill-parent size) and is focusable, so it takes
        // input until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(view, -1,
                -1, true);
        popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // The outer view covers the whole window, so a tap that no child handles, such as one
        // outside the panel, closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The position indexes testTimeList directly because the popup's adapter was built
                // on that same list.
                testName = testTimeList.get(position).name;
                testId = testTimeList.get(position).id;
                kpiAdapter.setXyTestInfo(testId, testName);
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }


    /**
     * 展示血糖时段
     */
    private void showTimePopup() {
        DisplayMetrics dm = new DisplayMetrics();
        int width;
        int height;
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        View view = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
        ListView lv = (ListView) view.findViewById(R.id.lv_pop_window);
        LinearLayout llPop = (LinearLayout) view.findViewById(R.id.ll_pop);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_pop_title);
        tvTitle.setText("请选择时段");
        // Built like the test-time popup, but over timeList, and a pick goes to setXtTestInfo.
        TimeAdapter adapter = new TimeAdapter(context, timeList);
        lv.setAdapter(adapter);

        ViewGroup.LayoutParams llPopLayoutParams = llPop.getLayoutParams();
        llPopLayoutParams.height = height / 2;
        llPopLayoutParams.width = width * 4 / 5;
        llPop.setLayoutParams(llPopLayoutParams);

        final PopupWindow popupWindow = new PopupWindow(view, -1,
                -1, true);
        popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The entry's code field holds the JSON "id" that parseTimes read.
                timeName = timeList.get(position).name;
                timeCode = timeList.get(position).code;
                kpiAdapter.setXtTestInfo(timeCode, timeName);
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取血糖时段
     */
    private void loadTimes() {
        // Uses the same request as the test times but with "XT". The response goes through
        // parseTimes, and an error here opens the retry dialog.
        ApiRequests.getXyTestTimes(new LoadingCallback(context) {
            @Override
            public void onError(String code, String msg) {
                showRetryDialog("XT");
            }

            @Override
            public void onSuccess(String data, String errorCode, String errorMsg) {
                parseTimes(data);

            }
        }, "XT");
    }

    /**
     * 加载默认数据失败提示
     */
    private void showRetryDialog(final String kpiCode) {
        // Any exception while building or showing the dialog is printed and swallowed, and the
        // load chain then stops where it failed.
        try {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("网络不给力，请重试！")
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry restarts only the step that failed: "XY" reloads the test
                            // times and the whole chain after them, and "XT" reloads from the
                            // second list.
                            switch (kpiCode) {
                                case "XY":
                                    loadTestTimes();
                                    break;
                                case "XT":
                                    loadTimes();
                                    break;
                            }
                        }

                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling closes the host activity rather than leaving the fragment
                            // without its default choices.
                            getActivity().finish();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("userId");
        } else {
            userId = "";
        }

        // Starts the load chain of test times, then times, then chart items.
        loadTestTimes();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_data_h5_divide;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    protected void refreshChart() {
        // An existing adapter only gets the new mode, and its current time choices stay as they
        // are.
        if (kpiAdapter != null) {
            kpiAdapter.setDateType(mode);
        } else {
            // With no adapter yet, one is built the same way loadKpis builds it, from whatever the
            // fields hold now.
            kpiAdapter = new KpiChartAdapter(kpiItems,
                    context,
                    userId,
                    mode,
                    timeCode,
                    timeName,
                    testId,
                    testName) {

                @Override
                public void setTimeText(String kpiCode) {
                    switch (kpiCode) {
                        case "XY":
                        case "SSY":
                        case "SZY":
                            if (testTimeList != null && testTimeList.size() > 0) {
                                showTestTimePopup();
                            } else {
                                loadTestTimes();
                            }
                            break;
                        case "XT":
                            if (timeList != null && timeList.size() > 0) {
                                showTimePopup();
                            } else {
                                loadTimes();
                            }
                            break;
                    }
                }
            };
            mlv_chart.setAdapter(kpiAdapter);
        }
    }

    protected void parseTimes(String data) {
        // Each call replaces the list, and the JSON "id" of each entry is stored as its code.
        timeList = new ArrayList<TimeBean>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                TimeBean bean = new TimeBean();
                bean.code = jsonObject.optString("id");
                bean.name = jsonObject.optString("name");
                timeList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first entry becomes the default, and only then are the chart items requested.
        if (timeList.size() > 0) {
            timeCode = timeList.get(0).code;
            timeName = timeList.get(0).name;
            loadKpis();
        } else {
            showRetryDialog("XT");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstLoad) {
            firstLoad = false;
        } else {
            refreshChart();
        }
    }

    /**
     * The value passed in is stored as mode and passed on to the adapter right away.
     */
    public void setMode(int currentTime) {
        this.mode = currentTime;
        refreshChart();
    }
}
