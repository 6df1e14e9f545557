/*
 * Records one or more blood-pressure readings for a patient, together with a time slot, a body
 * status, symptoms and a test environment, then submits them and opens the result screen. initView
 * reads the patient, plan task and an optional first reading from the intent, starts the requests
 * for time and status options, and sets environment defaults. onClick sends row taps to pickers,
 * to MeasureActivity (request 1) or to XYSymptomActivity (request 2), and onActivityResult merges
 * what those screens return into testItems and symptomList. The submit button checks the time,
 * status and readings before calling submitTest, whose success opens XYResultActivity and finishes
 * this screen. Leaving by the back key or the header button goes through a confirmation popup.
 */
package com.lorletor.doctor.record;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.NetworkChecker;
import com.lorletor.doctor.healthcenter.healthplan.dialog.OptionListPopup;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.XYItemAdapter;
import com.lorletor.doctor.record.adapter.XYStatusAdapter;
import com.lorletor.doctor.record.adapter.XYTestTimeAdapter;
import com.lorletor.doctor.record.bean.SymptomBean;
import com.lorletor.doctor.record.bean.XYItemBean;
import com.lorletor.doctor.record.bean.XYStatusBean;
import com.lorletor.doctor.record.bean.XYTestTimeBean;
import com.lorletor.doctor.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @函数名 类名 XYTestActivity.java
 * @用途 测血压
 */
public class XYTestActivity extends BaseActivity {
    @ViewId(R.id.activityXYTest_rl_time)
    private RelativeLayout rlTime;
    @ViewId(R.id.activityXYTest_rl_symptom)
    private RelativeLayout rlSymptom;
    @ViewId(R.id.activityXYTest_rl_status)
    private RelativeLayout rlStatus;
    @ViewId(R.id.activityXYTest_ll_test)
    private LinearLayout llTest;
    @ViewId(R.id.activityXYTest_tv_time)
    private TextView tvTime;
    @ViewId(R.id.activityXYTest_tv_status)
    private TextView tvStatus;
    @ViewId(R.id.activityXYTest_tv_symptom)
    private TextView tvSymptom;
    @ViewId(R.id.activityXYTest_tv_submit)
    private TextView tvSubmit;
    @ViewId(R.id.activityXYTest_tv_test)
    private TextView tvTest;
    @ViewId(R.id.activityXYTest_mlv_data)
    private MyListView mlvData;
    @ViewId(R.id.activityXYTest_rlEnvironment)
    private RelativeLayout rlEnvironment;
    @ViewId(R.id.activityXYTest_tvEnvironment)
    private TextView tvEnvironment;

    /**
     * Time-slot options parsed in loadTimeOptions' callback and null until that request returns.
     * While this is null or empty, tapping the time row requests the list again instead of opening
     * the picker. Unlike the status list, no entry is preselected from it.
     */
    private ArrayList<XYTestTimeBean> timeOptions;
    /**
     * Filled by the request in loadStatusOptions and null until it returns; tapping the status row
     * reloads the list instead of opening the picker while this is null or empty.
     */
    private ArrayList<XYStatusBean> statusOptions;

    /**
     * Starts as "4" in initView unless the incoming reading carries its own id. A pick in
     * showEnvironmentPicker replaces it with the id mapped from the chosen name, and submitTest
     * sends it as the last argument.
     */
    private String testEnvId; // 测量环境ID
    private ArrayList<SymptomBean> symptomList; // 症状列表

    private XYItemAdapter testAdapter; // 测量数据列表适配器
    /**
     * Readings in the order they were taken, never null after initView. The last element supplies
     * lastDate and inputMode for the next MeasureActivity launch, and refreshTestList hides the
     * measure button once this holds more than two.
     */
    private ArrayList<XYItemBean> testItems; // 测量数据列表

    /**
     * Has no default and is set only by the time picker, so the submit check blocks until the user
     * picks a slot. selectedStatus, by contrast, is preset to the first status option when that
     * list loads.
     */
    private XYTestTimeBean selectedTime; // 选择的时段
    private XYStatusBean selectedStatus; // 选择的测量状态

    /**
     * Taken from the preprocessing response and passed to XYResultActivity as the "testId" extra.
     */
    private String testDataId;
    /**
     * Blocks a second preprocessing request while one is in flight. Both onError and onResult
     * clear it, so a failed or unparsable reply lets the user submit again.
     */
    private boolean isSubmitting = false;
    private String planTaskId;

    /**
     * 测量环境列表
     */
    private void loadEnvironmentOptions() {
        // Requests the environment list anew on every tap of the environment row; nothing is
        // cached between taps.
        ApiRequests.getAllTestEnv(new ApiCallback() {

            @Override
            protected void onSuccess(String result, String url, String param) {
                // Maps each display name to its id. If the response repeats a name, the later id
                // overwrites the earlier one, so both picker entries resolve to the last id.
                HashMap<String, String> tempMap = new HashMap<String, String>();
                String[] strArray;
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // An empty array shows no picker and leaves testEnvId and the label unchanged;
                    // optString yields "" for a missing name or id.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        strArray = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            strArray[i] = jsonObject.optString("testEnvName");
                            tempMap.put(strArray[i],
                                    jsonObject.optString("testEnvId"));
                        }
                        showEnvironmentPicker(tempMap, strArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 测量环境选择
     */
    private void showEnvironmentPicker(final HashMap<String, String> tempMap,
                                       final String[] strArray) {
        OptionListPopup optionListPopup = new OptionListPopup(currentActivity,
                strArray, -1, AppUtils.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            public void onItemSelected(int position) {
                // The selected position indexes strArray, and the name found there is mapped back
                // to its id through tempMap.
                testEnvId = tempMap.get(strArray[position]);
                tvEnvironment.setText(strArray[position]);
                dismiss();
            }
        };
        optionListPopup.showAtLocation(rlEnvironment, Gravity.CENTER
                | Gravity.CENTER_VERTICAL, 0, 0);
    }


    /**
     * 用户点击底部系统按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is not called; the leave confirmation is shown
        // instead, and finishing is left to that dialog's confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog(1);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //弹出确认对话框
    private void showConfirmDialog(int flag) {

        // 加载弹出框的布局
        View contentView = LayoutInflater.from(currentActivity).inflate(
                R.layout.pop_makesure, null);
        final TextView tvHint = (TextView) contentView
                .findViewById(R.id.tv_hint);
        final TextView tvLeft = (TextView) contentView
                .findViewById(R.id.tv_left);
        final TextView tvRight = (TextView) contentView
                .findViewById(R.id.tv_right);
        // llCenter gets an empty click listener so that taps on the dialog body are consumed
        // there. Without it, they would reach contentView's listener, which dismisses the
        // full-screen popup.
        LinearLayout llCenter = (LinearLayout) contentView
                .findViewById(R.id.ll_center);
        // 设置按钮的点击事件

        llCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 0.弹出框的宽度+高度
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);

        // 弹出popupWindow外面，popupWindow消失
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Flag 1 is the leave prompt and flag 2 is the submit-or-measure-again prompt. Any other
        // flag shows the layout's own texts with no button handlers, so only a tap outside the
        // body closes it.
        switch (flag) {
            case 1:// 离开页面
                tvHint.setText("您的数据尚未提交，是否离开此页面？");
                tvLeft.setText("确认");
                tvRight.setText("取消");

                tvLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        currentActivity.finish();
                    }
                });

                tvRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                break;
            // In the shown code, only the value 1 is passed to this method, so this branch is not
            // reached from here.
            case 2:
                tvHint.setText(currentActivity.getResources().getString(R.string.submit_warn));
                tvLeft.setText("提交");
                tvRight.setText("继续测量");

                tvLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        submitTest();
                    }
                });

                tvRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Intent intent = new Intent(currentActivity, MeasureActivity.class);
                        intent.putExtra("type", 1);
                        // This reads the last element of testItems, so it needs at least one
                        // reading. It passes "type" rather than the "kpiCode" extra that onClick
                        // sends.
                        intent.putExtra("lastDate", testItems.get(testItems.size() - 1).testTime);// 上一次的测量时间
                        startActivityForResult(intent, 1);
                    }
                });
                break;

            default:
                break;
        }

        // 这一句代码是关键，用来控制弹出框在父控件的最上面
        popupWindow.showAtLocation(tvTime, Gravity.CENTER
                | Gravity.CENTER_VERTICAL, 0, 0);

    }

    /**
     * 测量状态列表
     *
     * @function loadStatusOptions
     */
    private void loadStatusOptions() {
        ApiRequests.getXyBodyStatus(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String result, String url, String param) {
                // The response is parsed straight into the option list. A null or empty result
                // leaves selectedStatus and its label as they were.
                statusOptions = JsonUtils.fromJson(result,
                        new TypeReference<ArrayList<XYStatusBean>>() {
                        });
                if (statusOptions != null && statusOptions.size() > 0) {
                    // The first option is preselected, so submitting needs no visit to the status
                    // picker.
                    selectedStatus = statusOptions.get(0);
                    tvStatus.setText(selectedStatus.name);
                }
            }

        });
    }

    /**
     * 测量时间列表
     */
    private void loadTimeOptions() {
        // "XY" is passed with the request; the result is only stored, and no time slot is
        // preselected.
        ApiRequests.getXyTestTimes(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String result, String url, String param) {
                timeOptions = JsonUtils.fromJson(result,
                        new TypeReference<ArrayList<XYTestTimeBean>>() {
                        });
            }
        }, "XY");
    }

    /**
     * 提交测量数据
     */
    private void submitTest() {
        // The network check runs before the isSubmitting guard, so going offline only shows a
        // toast and never sets the flag.
        if (NetworkChecker.checkNetwork(currentActivity)) {
            if (!isSubmitting) {
                isSubmitting = true;
                // selectedTime.id and selectedStatus.id are dereferenced here, so both must be
                // non-null. onClick's submit path checks this first, while the flag-2 dialog
                // branch calls this method directly. userId is the inherited field set in
                // initView.
                ApiRequests.preProcessXyTestData(new LoadingCallback(currentActivity) {

                    @Override
                    public void onError(String url, String param) {
                        isSubmitting = false;
                    }

                    @Override
                    public void onResult(String result, String url, String param) {
                        // A reply without testDataId still opens XYResultActivity, with "" as the
                        // id because optString defaults to "". Finishing removes this form from
                        // the back stack.
                        isSubmitting = false;

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            testDataId = jsonObject.optString("testDataId");
                            Intent intent = new Intent(currentActivity, XYResultActivity.class);
                            intent.putExtra("testId", testDataId);
                            startActivity(intent);
                            currentActivity.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, userId, planTaskId, selectedTime.id, selectedStatus.id, symptomList,
                        testItems, testEnvId);
            }
        } else {
            ToastUtil.show("请先连接网络。");
        }
    }

    /**
     * 显示测量数据列表
     */

    private void refreshTestList() {
        // The measure button's label depends on whether readings exist. For example, with 1 or 2
        // readings it reads 再次测量 and is visible; with 3 it is hidden.
        if (testItems != null && testItems.size() > 0) {
            tvTest.setText("再次测量");
            llTest.setVisibility(View.VISIBLE);
            if (testItems.size() > 2) {
                llTest.setVisibility(View.GONE);
            }
            // The adapter is created the first time the list is non-empty. Later calls hand the
            // same list to setItems rather than building a new adapter.
            if (testAdapter == null) {
                testAdapter = new XYItemAdapter(testItems, currentActivity);
                mlvData.setAdapter(testAdapter);
            } else {
                testAdapter.setItems(testItems);
            }
        } else {
            // With no readings, the button stays visible with the start label. Any existing
            // adapter is left as it is.
            tvTest.setText("开始测量");
            llTest.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_xytest;
    }

    @Override
    protected void initView() {
        headBar.setTitle("测血压");
        // userId is an inherited field; submitTest sends it as the patient's id.
        userId = getIntent().getStringExtra("patientUserId");
        planTaskId = getIntent().getStringExtra("planTaskId");
        // An optional reading from the launching screen seeds the list, so the form can open with
        // one measurement already shown.
        XYItemBean bean = (XYItemBean) getIntent().getSerializableExtra("xyBean");
        testItems = new ArrayList<XYItemBean>();
        if (bean != null) {
            testItems.add(bean);
            refreshTestList();
        }

        symptomList = new ArrayList<SymptomBean>();
        tvSymptom.setText("无症状");
        loadTimeOptions();
        loadStatusOptions(); // 测量状态


        // The environment id and name are chosen separately. A bean with an id but no name
        // therefore keeps its own id while the label shows 义诊.
        if (bean != null && !TextUtils.isEmpty(bean.testEnvId))
            testEnvId = bean.testEnvId;
        else
            testEnvId = "4";
        tvEnvironment.setText(bean != null && !TextUtils.isEmpty(bean.testEnvName) ? bean.testEnvName : "义诊");

        // The activity itself listens to every row, and onClick dispatches on the view id.
        rlTime.setOnClickListener(this);
        rlStatus.setOnClickListener(this);
        rlSymptom.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        llTest.setOnClickListener(this);
        rlEnvironment.setOnClickListener(this);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

    }

    /**
     * 点击返回
     */
    @Override
    protected void onHeadLeftClick() {
        showConfirmDialog(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 returns from MeasureActivity and request 2 from XYSymptomActivity. Both handle
        // only resultCode 0, the value Activity.RESULT_CANCELED has, and ignore any other code.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 0:
                        // testItems is already non-null after initView; this recreates it only if
                        // it was somehow cleared.
                        if (testItems == null) {
                            testItems = new ArrayList<XYItemBean>();
                        }
                        // A null result leaves the list unchanged and skips the refresh.
                        if (data == null) {
                            break;
                        }
                        XYItemBean bean = (XYItemBean) data.getSerializableExtra("xyBean");
                        if (bean != null) {
                            testItems.add(bean);
                        }
                        // The list is refreshed even when the returned bean was null, which only
                        // redraws the current readings.
                        refreshTestList();
                        break;

                    default:
                        break;
                }
                break;
            case 2:
                switch (resultCode) {
                    case 0:
                        // A null or empty list is reset to an empty list, so symptomList is
                        // never null when submitted; a missing result keeps the current one.
                        if (data == null) {
                            break;
                        }
                        symptomList = (ArrayList<SymptomBean>) data.getSerializableExtra("selectedList");
                        if (symptomList != null && symptomList.size() > 0) {
                            // Names are joined with commas and no trailing comma. For example,
                            // names A, B and C give "A,B,C".
                            String symStr = "";
                            for (int i = 0; i < symptomList.size(); i++) {
                                if (i == 0) {
                                    symStr = symptomList.get(i).name;
                                } else {
                                    symStr += ("," + symptomList.get(i).name);
                                }
                            }
                            tvSymptom.setText(symStr);
                        } else {
                            symptomList = new ArrayList<SymptomBean>();
                            tvSymptom.setText("无症状");
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checks run in this order: time slot, then status, then at least one reading.
            // Only the first failing check shows its toast.
            case R.id.activityXYTest_tv_submit:
                if (selectedTime == null) {
                    ToastUtil.show("请选择时段");
                    return;
                }
                if (selectedStatus == null) {
                    ToastUtil.show("请选择状态");
                    return;
                }
                if (testItems != null && testItems.size() > 0) {
                    //提交测量数据
                    submitTest();
                } else {
                    ToastUtil.show("请先测量后再提交。");
                }
                break;
            case R.id.activityXYTest_ll_test:
                // With existing readings, the last one's time and input mode go along with the
                // launch. On a first measurement, only kpiCode "XY" is sent. The reading comes
                // back as request 1.
                Intent intent = new Intent(currentActivity, MeasureActivity.class);
                intent.putExtra("kpiCode", "XY");
                if (testItems != null && testItems.size() > 0) {
                    intent.putExtra("lastDate", testItems.get(testItems.size() - 1).testTime);// 上一次的测量时间
                    intent.putExtra("inputMode", testItems.get(testItems.size() - 1).inputMode);// 上一次的输入模式
                }
                startActivityForResult(intent, 1);
                break;
            case R.id.activityXYTest_rl_time:// 时段选择
                // An empty or missing list triggers a reload instead of a picker, so a second tap
                // after the reply arrives opens it.
                if (timeOptions != null && timeOptions.size() > 0) {
                    showTimePicker();
                } else {
                    // 重新获取时段
                    loadTimeOptions();
                }
                break;
            case R.id.activityXYTest_rl_status:// 状态选择
                if (statusOptions != null && statusOptions.size() > 0) {
                    showStatusPicker();
                } else {
                    // 重新获取状态列表
                    loadStatusOptions();
                }
                break;
            case R.id.activityXYTest_rl_symptom:
                // The current selection is passed in so that the symptom screen can start from it.
                // The chosen list comes back as request 2.
                Intent intent1 = new Intent(currentActivity, XYSymptomActivity.class);
                intent1.putExtra("selectedList", symptomList);
                startActivityForResult(intent1, 2);
                break;
            //测量环境
            case R.id.activityXYTest_rlEnvironment:
                loadEnvironmentOptions();
                break;
        }
    }

    /**
     * 时段选择
     *
     * @return void
     * @function showTimePicker
     */
    private void showTimePicker() {
        // 1:加载弹出框的布局
        View contentView = LayoutInflater.from(currentActivity).inflate(
                R.layout.pop_window, null);
        // This builds a full-screen popup from pop_window, with a list backed by timeOptions. A
        // tap outside the list reaches contentView and dismisses the popup.
        final ListView lvTime = (ListView) contentView.findViewById(R.id.lv_pop_window);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_pop_title);
        tvTitle.setText("请选择时段");
        XYTestTimeAdapter mAdapter = new XYTestTimeAdapter(timeOptions, currentActivity);
        lvTime.setAdapter(mAdapter);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Width and height are set to MATCH_PARENT again, and the content view gets matching
        // layout params, so the popup covers the whole window.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(para);
        // 弹出popupWindow外面，popupWindow消失
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        lvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // popupWindow消失
                popupWindow.dismiss();
                // pos indexes timeOptions directly because the adapter was built from that same
                // list.
                selectedTime = timeOptions.get(pos);
                tvTime.setText(selectedTime.name);
            }
        });

        // tvTime only supplies the window to attach to; CENTER placement with zero offsets centers
        // the popup.
        popupWindow.showAtLocation(tvTime, Gravity.CENTER
                | Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * 测量状态选择
     *
     * @return void
     * @function showStatusPicker
     */

    private void showStatusPicker() {

        // 1:加载弹出框的布局
        View contentView = LayoutInflater.from(currentActivity).inflate(
                R.layout.pop_window, null);
        // The structure matches showTimePicker, but the list is backed by statusOptions. A pick
        // overwrites the first option that loadStatusOptions preselected.
        final ListView lvTime = (ListView) contentView.findViewById(R.id.lv_pop_window);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_pop_title);
        tvTitle.setText("请选择测量状态");
        XYStatusAdapter mAdapter = new XYStatusAdapter(statusOptions, currentActivity);
        lvTime.setAdapter(mAdapter);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(para);
        // 弹出popupWindow外面，popupWindow消失
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        lvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // popupWindow消失
                popupWindow.dismiss();
                // pos indexes statusOptions, the list the adapter was built from.
                selectedStatus = statusOptions.get(pos);
                tvStatus.setText(selectedStatus.name);
            }
        });

        // This anchors to tvTime like the time picker, since only the window matters for CENTER
        // placement.
        popupWindow.showAtLocation(tvTime, Gravity.CENTER
                | Gravity.CENTER_VERTICAL, 0, 0);
    }
}
