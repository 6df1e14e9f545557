/*
 * Runs a blood glucose measurement screen. It picks a meter type from a cached device list, loads
 * the measurement-time options from the server, and then talks to the meter over Bluetooth LE.
 * There are three device clients: BluetoothReader, BluetoothConnector2 and YuwellGlucoseDevice.
 * Each one posts numbered messages to its own Handler, and those handlers update the screen and
 * pass readings to uploadResult. The fields idle and rt_sent are shared by all three handlers, so
 * each measurement is uploaded at most once and the result page opens only once. On a successful
 * upload the result activity starts and the hosting MeasureActivity finishes.
 */
package com.lorletor.doctor.record.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.net.TaskRunner;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.bluetooth.BluetoothConnector2;
import com.lorletor.doctor.bluetooth.BluetoothReader;
import com.lorletor.doctor.bluetooth.YuwellGlucoseDevice;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.NoticePopup;
import com.lorletor.doctor.mine.model.AllDevices;
import com.lorletor.doctor.mine.model.Devices;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.XTResultActivity;
import com.lorletor.doctor.record.adapter.DeviceAdapter;
import com.lorletor.doctor.record.adapter.TimeAdapter;
import com.lorletor.doctor.record.bean.TimeBean;
import com.lorletor.doctor.record.bean.XTResultBean;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 记录-测量血糖
public class MeasureXTFragment extends BaseFragment {

    /**
     * Set from getActivity() in initView; every dialog, toast, resource lookup and device client
     * below uses it, so initView must run before any of them.
     */
    private Context activityContext;
    /**
     * 设备类型，即所选设备在设备列表中的位置
     */
    private int deviceType = 0;

    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.cb_default)
    private CheckBox cb_default;
    @ViewId(R.id.iv_hint)
    private ImageView iv_hint;
    @ViewId(R.id.iv_sound)
    private ImageView iv_sound;
    @ViewId(R.id.tv_guide)
    private TextView tv_guide;
    @ViewId(R.id.tv_start)
    private TextView tv_start;
    @ViewId(R.id.lv_pop_time)
    private ListView lv_pop_time;
    @ViewId(R.id.ll_pop_time)
    private LinearLayout ll_pop_time;
    @ViewId(R.id.lv_pop_choose_device)
    private ListView lv_pop_choose_device;
    @ViewId(R.id.ll_pop_device)
    private LinearLayout ll_pop_device;
    @ViewId(R.id.rl_time)
    private RelativeLayout rl_time;

    /**
     * Cleared when a measurement starts (message 3 from a device, or a tap on the start button for
     * type 1) and set back right after a reading is passed to uploadResult; handlers upload only
     * while it is false, so a repeated result message for the same measurement is dropped.
     */
    private boolean idle = true;//设备是否空闲

    /**
     * Client for device type 0; it reports to deviceHandler and is disconnected and nulled in
     * onDestroy.
     */
    private BluetoothReader bluetoothReader;

    //测量时间数据
    private List<TimeBean> timeList;
    /**
     * Position in timeList of the chosen measurement time; uploadResult reads
     * timeList.get(timeIndex).code, so it must point into a loaded list. It is reset to 0 in
     * parseTimeList and updated by the time popup.
     */
    private int timeIndex;

    //屏幕宽高
    private float screenWidth;
    private float screenHeight;
    //默认测量时间文字
    private String defaultTimeText;
    //选择设备
    private String deviceTag;
    /**
     * Cached device catalogue stored under the key "AllDevices"; its "XT" entry holds the
     * selectable meters plus the remembered deviceName and type when a default has been saved.
     */
    private AllDevices allDevices;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_measure_xt;
    }

    @Override
    protected void initView() {
        // userId is sent with every upload; the fragment must be created with an arguments Bundle,
        // because getArguments() returns null otherwise and this line throws.
        userId = getArguments().getString("patientUserId");
        activityContext = getActivity();

        // rl_time gets its listener only after the time list loads, and tv_start only when type 1
        // is prepared, so those views ignore taps until then.
        iv_sound.setOnClickListener(this);
        tv_guide.setOnClickListener(this);
        // Both overlay lists start hidden; showTimePopup and showDevicePopup make them visible and
        // their item clicks hide them again.
        ll_pop_time.setVisibility(View.GONE);
        ll_pop_device.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The device list is rebuilt and cached whenever the cached copy is missing or its
        // versionCode differs from a fresh AllDevices. After that the user must pick a device
        // again.
        allDevices = (AllDevices) CacheHelper.get("AllDevices", (Object) null);
        // Example: a cached copy whose versionCode differs from a fresh AllDevices is replaced by
        // defaults, which drops any saved default meter, so the picker is shown.
        if (allDevices == null || !new AllDevices().versionCode.equals(allDevices.versionCode)) {
            allDevices = new AllDevices();
            CacheHelper.put("AllDevices", allDevices);
            showDevicePopup();

        } else {
            Devices xt = allDevices.getDevices("XT");
            // A missing deviceName means no default was saved with the checkbox, so the user picks
            // again; otherwise the saved type connects at once without the picker.
            if (xt == null || xt.deviceName == null) {
                showDevicePopup();
            } else {
                // The saved type is the list position recorded in showDevicePopup, so it maps to
                // the same switch cases as a fresh pick.
                deviceType = xt.type;
                connectByType();
            }
        }
    }

    @Override
    public void initData() {
    }

    /**
     * 弹出时间列表
     */
    private void showTimePopup() {
        // The adapter and listener are rebuilt on every open, so the popup always shows timeList
        // as it is at that moment.
        ll_pop_time.setVisibility(View.VISIBLE);
        TimeAdapter adapter = new TimeAdapter(activityContext, timeList);
        lv_pop_time.setAdapter(adapter);
        // 时间列表点击事件
        lv_pop_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                ll_pop_time.setVisibility(View.GONE);
                // Picking a time only changes the label and timeIndex; the code is read later,
                // when uploadResult sends a reading.
                tv_time.setText(timeList.get(position).name);
                timeIndex = position;
            }
        });
    }

    /**
     * Becomes true once the result page is started; handlers and openResultPage check it so that a
     * later reading neither uploads nor opens a second page.
     */
    private boolean rt_sent = false;

    /**
     * 跳到检测结果界面
     */
    private void openResultPage() {
        // If the fragment is detached or context is null, nothing happens and rt_sent stays false.
        if (!rt_sent && context != null && isAdded()) {
            Intent intent = new Intent(context, XTResultActivity.class);
            intent.putExtra("testId", xtResult.testId);
            // The cast requires the host to be MeasureActivity; finishing it removes the measuring
            // screen once the result page has been started.
            context.startActivity(intent);
            ((MeasureActivity) context).finish();
            rt_sent = true;
        }
    }

    /**
     * 血糖检测结果数据
     */
    private XTResultBean xtResult;

    /**
     * 血糖设备选择弹出框
     */
    private void showDevicePopup() {
        ll_pop_device.setVisibility(View.VISIBLE);
        // List positions are used directly as deviceType, so the order of the "XT" devices must
        // match cases 0, 1 and 2 in connectByType.
        DeviceAdapter deviceAdapter = new DeviceAdapter(
                allDevices.getDevices("XT").devices, activityContext);
        lv_pop_choose_device.setAdapter(deviceAdapter);
        lv_pop_choose_device
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        ll_pop_device.setVisibility(View.GONE);
                        // With the checkbox ticked, the pick is saved: the device is flagged
                        // isDef, its name and position become the entry's deviceName and type, and
                        // the cache is rewritten, so initView skips the picker next time.
                        // Unticked, the pick lasts only for this screen.
                        if (cb_default.isChecked()) {
                            allDevices.getDevices("XT").devices
                                    .get(position).isDef = true;

                            allDevices.getDevices("XT").deviceName = allDevices
                                    .getDevices("XT").devices.get(position).deviceName;
                            allDevices.getDevices("XT").type = position;
                            CacheHelper.put("AllDevices", allDevices);
                        }
                        // deviceType is set whether or not the choice was saved.
                        deviceType = position;
                        connectByType();
                    }
                });
    }

    /**
     * 根据设备连接
     */
    private void connectByType() {
        // With an empty deviceTag the time list is fetched first, and parseTimeList runs the
        // device switch once the times exist; otherwise the device is started here directly.
        if (deviceTag == null || deviceTag.equals("")) {
            loadTimeList();
        } else {
            if (defaultTimeText != null) {
                tv_time.setText(defaultTimeText);
            }

            // 蓝牙不支持,不处理。
            if (!activityContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(activityContext, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG)
                        .show();
            } else {
                // Case 0 scans at once with BluetoothReader and deviceHandler. Case 1 does not
                // scan yet: it turns tv_start into a "测试完成" button, and onClick starts
                // BluetoothConnector2. Case 2 scans with YuwellGlucoseDevice and linkHandler. Any
                // other value does nothing.
                switch (deviceType) {
                    case 0:
                        bluetoothReader = new BluetoothReader(activityContext,
                                deviceHandler);
                        bluetoothReader.startScan();
                        break;
                    case 1:
                        iv_hint.setImageDrawable(activityContext.getResources()
                                .getDrawable(R.drawable.ultra_easy_hint1));
                        tv_start.setText("测试完成");
                        tv_start.setBackgroundDrawable(activityContext.getResources()
                                .getDrawable(R.drawable.radius_main_5));
                        tv_start.setTextColor(activityContext.getResources().getColor(
                                R.color.white));
                        tv_start.setOnClickListener(this);
                        break;
                    case 2:
                        startYuwellScan();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadTimeList() {
        // A successful response hands the raw data to parseTimeList; a failure opens the retry
        // dialog.
        ApiRequests.getUserTestDataKpi(new LoadingCallback(activityContext) {
            @Override
            public void onError(String errorNo, String strMsg) {
                showNetworkError();
            }

            @Override
            public void onResponse(String data, String status, String message) {
                parseTimeList(data);
            }
        });
    }

    private void showNetworkError() {
        // Building and showing the dialog sit inside try, so any exception raised there is only
        // logged.
        try {
            new AlertDialog.Builder(activityContext)
                    .setTitle("提示")
                    .setMessage("网络不给力，请重试！")
                    .setPositiveButton("重试",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Retry repeats the whole fetch; on success parseTimeList also
                                    // starts the device.
                                    loadTimeList();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                // Cancel finishes the activity, because uploadResult cannot send a
                                // reading without a time code.
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    ((MeasureActivity) activityContext).finish();
                                }
                            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析测量时间列表，并根据设备连接
     */
    protected void parseTimeList(String result) {
        // The list is replaced, not appended to, so a retry does not duplicate entries.
        timeList = new ArrayList<>();
        try {
            // Expects a JSON array of objects such as [{"code":"a","name":"b"}], which gives one
            // TimeBean. optString yields an empty string for a missing key. If the text is not a
            // JSON array, the exception is logged, the list stays empty and the else branch shows
            // the network error.
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                TimeBean bean = new TimeBean();
                bean.code = obj.optString("code");
                bean.name = obj.optString("name");
                timeList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first entry becomes the default time, and the popup opens so the user can change it
        // before measuring.
        if (timeList.size() > 0) {
            tv_time.setText(timeList.get(0).name);
            rl_time.setOnClickListener(this);
            timeIndex = 0;
            showTimePopup();

            // Same device switch as in connectByType, run here only after times are available.
            if (!activityContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(activityContext, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG)
                        .show();
            } else {
                switch (deviceType) {
                    case 0:
                        bluetoothReader = new BluetoothReader(activityContext,
                                deviceHandler);
                        bluetoothReader.startScan();
                        break;
                    case 1:
                        iv_hint.setImageDrawable(activityContext.getResources()
                                .getDrawable(R.drawable.ultra_easy_hint1));
                        tv_start.setText("测试完成");
                        tv_start.setBackgroundDrawable(activityContext.getResources()
                                .getDrawable(R.drawable.radius_main_5));
                        tv_start.setTextColor(activityContext.getResources().getColor(
                                R.color.white));
                        tv_start.setOnClickListener(this);
                        break;
                    case 2:
                        startYuwellScan();
                        break;
                    default:
                        break;
                }
            }
        } else {
            // An empty list, including one left empty by unparseable data, is treated like a
            // network failure.
            showNetworkError();
        }
    }

    /**
     * 血糖仪（类型1）蓝牙连接
     */
    private BluetoothConnector2 connectorHandle;
    private boolean abnormalShowing = false;
    /**
     * Receives messages from BluetoothConnector2 (type 1). What 3 disables the button while data
     * is read, 6 carries the reading in its Bundle, 8 reports a disconnect and 201 shows a no-data
     * toast.
     */
    private Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    tv_start.setText("获取数据中……");
                    tv_start.setBackgroundDrawable(activityContext.getResources()
                            .getDrawable(R.drawable.radius_main_border_5));
                    tv_start.setOnClickListener(null);

                    break;
                case 6:

                    tv_start.setText("上传完成");
                    Bundle bundle = msg.getData();
                    // If the Bundle has no "result", the default -1 is what gets uploaded; the
                    // device's "date" string goes through as uploadResult's dateStr.
                    double value = bundle.getDouble("result", -1);
                    String dateStr = bundle.getString("date");
                    // idle is false here only after tv_start was tapped, so a reading that arrives
                    // before any tap, or again after an upload, is ignored.
                    if (!idle && !rt_sent) {
                        uploadResult(value, dateStr);
                        idle = true;
                    }
                    break;

                // With idle true, for example after an upload, the start button is re-enabled so
                // another measurement can begin; otherwise the same connector rescans.
                case 8:
                    // 空闲时恢复按钮，否则提示重新连接设备。
                    if (idle) {
                        iv_hint.setImageDrawable(activityContext.getResources()
                                .getDrawable(R.drawable.ultra_easy_hint1));
                        tv_start.setText("测试完成");
                        tv_start.setBackgroundDrawable(activityContext.getResources()
                                .getDrawable(R.drawable.radius_main_5));
                        tv_start.setTextColor(activityContext.getResources().getColor(
                                R.color.white));
                        tv_start.setOnClickListener(MeasureXTFragment.this);

                    } else {
                        // connectorHandle is nulled in onDestroy(), so a late message after teardown must
                        // not reconnect.
                        if (connectorHandle != null) {
                            Toast.makeText(activityContext, "设备断开，请重新连接设备！", Toast.LENGTH_LONG)
                                    .show();
                            tv_start.setText("获取设备中……");
                            connectorHandle.startScan();
                        }
                    }
                    break;

                // For type 1 this code only shows a toast, while deviceHandler answers the same
                // code with the abnormal-result dialog.
                case 201:
                    Toast.makeText(activityContext, "您暂时没有血糖数据哦！请先测量后再上传!", Toast.LENGTH_LONG)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 测试结果异常
     */
    private void showAbnormalDialog() {
        // Guards against stacking several abnormal-result dialogs. The "确定" button or cancelling the
        // dialog clears the flag.
        if (!abnormalShowing) {
            abnormalShowing = true;
            // Both the button and cancelling clear abnormalShowing, so a later 201 message can
            // show the dialog again.
            new AlertDialog.Builder(activityContext).setTitle("提示")
                    .setMessage("测量结果异常，请重新测量！")
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            abnormalShowing = false;
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            abnormalShowing = false;
                        }
                    }).show();
        }

    }

    /**
     * 血糖仪（类型0）消息处理
     */
    private Handler deviceHandler = new Handler() {
        // Receives messages from BluetoothReader (type 0): 3 marks the start of a measurement, 6
        // carries the reading in arg1 as hundredths, 8 reports a disconnect and 201 an abnormal
        // result.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    tv_start.setText("测量中……");
                    iv_hint.setImageDrawable(activityContext.getResources()
                            .getDrawable(R.drawable.xt_hint2));
                    // For type 0, idle is cleared only here, so message 6 uploads only after a 3.
                    idle = false;
                    break;

                case 6:

                    iv_hint.setImageDrawable(activityContext.getResources()
                            .getDrawable(R.drawable.xt_hint1));
                    tv_start.setText("测量结束");
                    // 取得记录的结果
                    double curBG = msg.arg1 * Math.pow(10, -2);
                    // 小数点后只保留1位
                    DecimalFormat df = new DecimalFormat("#.0");
                    // Example: arg1 = 567 gives curBG 5.67, which formats to "5.7" and parses back
                    // to 5.7. arg1 = 50 gives 0.5, formatted ".5" with no leading zero, which
                    // still parses to 0.5.
                    String bg = df.format(curBG);
                    double val = curBG;
                    try {
                        // DecimalFormat uses the default locale, so the separator may be a comma;
                        // parsing then fails and val keeps the unrounded curBG.
                        val = Double.parseDouble(bg);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (!idle && !rt_sent) {
                        uploadResult(val, null);
                        idle = true;
                    }
                    break;

                // The rescan reuses the same reader; after onDestroy has nulled it, a late
                // disconnect message does nothing.
                case 8:
                    if (bluetoothReader != null) {
                        bluetoothReader.startScan();
                        iv_hint.setImageDrawable(activityContext.getResources()
                                .getDrawable(R.drawable.xt_hint1));
                        Toast.makeText(activityContext, "设备断开，请重新连接设备！", Toast.LENGTH_LONG).show();
                        tv_start.setText("获取设备中……");
                    }
                    break;

                case 201:
                    showAbnormalDialog();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 上传测量数据
     */
    protected void uploadResult(double curBG, String dateStr) {
        // Nothing is uploaded, and xtResult is left unchanged, when context is null or isAdded() is
        // false.
        if (context == null || !isAdded()) {
            return;
        }
        // 只保留2位小数
        BigDecimal bd = new BigDecimal(curBG);
        // Rounds half up to two decimals, e.g. 5.678 becomes 5.68 and 5.7 stays 5.7.
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        curBG = bd.doubleValue();

        // 血糖
        xtResult = new XTResultBean();
        // nowStr is the phone's time of upload, sent in addition to the device's dateStr, which is
        // null for type 0.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // A fresh bean is created per upload; onResultReceived fills its testId from the server
        // reply.
        Date date = new Date(System.currentTimeMillis());
        String nowStr = dateFormat.format(date);

        // Arguments in order: phone time, selected time code, reading as text, "2", userId and
        // device date. timeList must be loaded and timeIndex in range, or the get call throws
        // before the request is sent.
        ApiRequests.addXtTestData(new LoadingCallback(context) {

            @Override
            public void onError(String errorNo, String strMsg) {

                // An error without a message falls back to a generic text.
                if (TextUtils.isEmpty(strMsg)) {
                    ToastUtil.showToast("网络请求失败，请稍后重试。");
                } else {
                    ToastUtil.showToast(strMsg);
                }
            }

            @Override
            public void onResponse(String data, String status, String message) {
                // "SUCCESS" goes on to the result page; "TEST_EXISTS" means the server already
                // holds this reading; any other status shows the server message or the fallback.
                // The caller sets idle back right after this call, so a failed upload is not
                // retried, and a new measurement must start.
                if ("SUCCESS".equals(status)) {
                    onResultReceived(data);
                } else if (status.equals("TEST_EXISTS")) {
                    Toast.makeText(context,
                            "您的血糖数据已经上传过了哦！请重新测量后再上传!", Toast.LENGTH_LONG).show();
                } else {

                    if (TextUtils.isEmpty(message)) {
                        ToastUtil.showToast("网络请求失败，请稍后重试。");
                    } else {
                        ToastUtil.showToast(message);
                    }
                }
            }
        }, nowStr, timeList.get(timeIndex).code, curBG + "", "2", userId + "",
                dateStr);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * 解析上传结果，跳到检测结果界面
     */
    protected void onResultReceived(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // optString gives an empty testId if "testDataId" is absent, and the page still opens.
            // If data is not a JSON object, the error is only logged and rt_sent stays false.
            xtResult.testId = obj.optString("testDataId");
            openResultPage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each client is disconnected and nulled; the handlers check these fields for null, so
        // late messages stop triggering rescans.
        if (bluetoothReader != null) {
            bluetoothReader.disconnect();
            bluetoothReader = null;
        }
        if (connectorHandle != null) {
            connectorHandle.disconnect();
            connectorHandle = null;
        }
        if (linker != null) {
            // The disconnect of linker runs on a TaskRunner task rather than the main thread, and
            // the field is nulled inside that task.
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    linker.disconnect();
                    linker = null;
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves rl_time, tv_start and tv_guide; clicks from views without a case
        // fall to default.
        switch (view.getId()) {
            case R.id.rl_time:
                showTimePopup();
                break;

            case R.id.tv_start:
                // Each tap builds a new BluetoothConnector2. The listener is removed, so the
                // button stays inert until connectHandler re-enables it on a disconnect while
                // idle.
                connectorHandle = new BluetoothConnector2(activityContext,
                        connectHandler);
                connectorHandle.startScan();
                tv_start.setOnClickListener(null);
                tv_start.setText("获取设备中……");
                tv_start.setBackgroundDrawable(activityContext.getResources()
                        .getDrawable(R.drawable.radius_main_border_5));
                tv_start.setTextColor(activityContext.getResources().getColor(
                        R.color.main_color));
                tv_start.setOnClickListener(null);
                iv_hint.setImageDrawable(activityContext.getResources().getDrawable(
                        R.drawable.ultra_easy_hint2));
                // Clearing idle marks the start of a type 1 measurement, which lets connectHandler
                // upload its message 6 reading.
                idle = false;
                break;

            case R.id.tv_guide: {
                String url = "";
                String title = "";
                // Only types 0 and 1 have a guide page; for type 2 or any other value, empty url
                // and title are passed on.
                switch (deviceType) {
                    case 0:
                        url = ApiConfig.WEB_BASE_URL + "yindy/xuety.htm";
                        title = "百捷血糖仪使用流程";
                        break;
                    case 1:
                        url = ApiConfig.WEB_BASE_URL + "yindy/xuety2.htm";
                        title = "强生血糖仪使用流程";
                        break;
                    default:
                        break;
                }
                Navigator.startWebViewWithTitle(context, url, title);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 蓝牙连接
     */
    private YuwellGlucoseDevice linker;
    /**
     * True while the reconnect popup for type 2 is on screen.
     */
    private boolean reconnectShowing;
    /**
     * Receives messages from YuwellGlucoseDevice (type 2): 3 marks the start of a measurement, 500
     * carries the reading in a HashMap, and 8 reports a disconnect.
     */
    private Handler linkHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    tv_start.setText("测量中……");
                    iv_hint.setImageDrawable(activityContext.getResources()
                            .getDrawable(R.drawable.xuetang_ceshi_bg15));
                    idle = false;
                    break;

                case 500:
                    // msg.obj must be a HashMap with "unit", "value" (a Double), "typeStr", "date"
                    // and "locationStr"; value is unboxed when passed to uploadResult.
                    HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
                    String unit = (String) resultMap.get("unit");
                    Double value = (Double) resultMap.get("value");
                    String typeStr = (String) resultMap.get("typeStr");
                    String dateStr = (String) resultMap.get("date");
                    String locationStr = (String) resultMap.get("locationStr");
                    // Same gate as the other handlers: the reading uploads once, after a message 3
                    // and before any result page.
                    if (!idle && !rt_sent) {
                        uploadResult(value, dateStr);
                        idle = true;
                    }
                    String resultText = "时间：" + dateStr + ", 测量结果：" + value + unit
                            + ", 测量位置: " + locationStr + ", 测量类型： " + typeStr;
                    break;

                case 8:
                    // reconnectShowing keeps repeated disconnect messages from stacking popups.
                    // onDismiss2 clears it however the popup closes.
                    if (!reconnectShowing && getActivity() != null) {
                        new NoticePopup(getActivity(), "与设备的连接已断开，是否重新连接", 1,
                                "取消", "重新连接") {
                            @Override
                            public void onConfirm() {
                                dismiss();
                                // Reconnect reuses the existing linker, because startYuwellScan
                                // only creates one when it is null.
                                startYuwellScan();
                            }

                            @Override
                            public void onCancel() {
                                if (linker != null) {
                                    linker.disconnect();
                                    linker = null;
                                }
                                dismiss();
                                // Cancel leaves the screen; linker was nulled just above, so
                                // onDestroy has nothing left to release for it.
                                MeasureXTFragment.this.getActivity().finish();
                            }

                            @Override
                            public void onDismiss2() {
                                reconnectShowing = false;
                            }
                        }.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        // The flag is set after the popup is shown and cleared by onDismiss2, so
                        // only one reconnect prompt is visible at a time.
                        reconnectShowing = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void startYuwellScan() {
        // Resets the hint and label to the scanning state on every call, including reconnects from
        // the popup.
        iv_hint.setImageResource(R.drawable.xuetang_ceshi_bg14);
        tv_start.setText("获取设备中……");

        // One YuwellGlucoseDevice is kept per fragment and reconnected rather than recreated. onDestroy()
        // releases it.
        if (linker == null) {
            linker = new YuwellGlucoseDevice(activityContext, linkHandler);
        }
        // startScan is called whether linker was just created or reused.
        linker.startScan();
    }
}
