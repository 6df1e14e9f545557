/*
 * Connects to a Bluetooth LE ECG device, draws incoming samples live, records a timed stretch of
 * them, diagnoses the recording with a native library and uploads the result. Scanner events
 * arrive through the handler field. After message 3 the status query is sent, and message 104
 * enables the start button. The first tap sends CMD_SEQ_1, and the second creates the sample list
 * and starts the timer. Messages 102 and 103 switch collecting on and off, and 15 delivers
 * samples. The timer thread counts seconds only while collecting and posts 202 for progress, then
 * 201. Message 201 sends CMD_SEQ_2, resets the button and calls diagnoseAndUpload, which on
 * success uploads and opens the result screen.
 */
package com.lorletor.doctor.record.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.bluetooth.BleEcgScanner;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.EcgResultActivity;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.bean.EcgResultBean;
import com.lorletor.doctor.record.view.MultiEcgView;
import com.unique.user.jni.JniDeal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测量 心电信息
 */
public class MeasureXDFragment extends BaseFragment {
    @ViewId(R.id.tv_guide)
    private TextView tv_guide;
    @ViewId(R.id.ecg_view)
    private MultiEcgView ecg_view;
    @ViewId(R.id.iv_sound)
    private ImageView iv_sound;
    @ViewId(R.id.ll_bluetooth_anim)
    private LinearLayout ll_bluetooth_anim;
    @ViewId(R.id.iv_bluetooth_anim)
    private ImageView iv_bluetooth_anim;
    @ViewId(R.id.pb_ecg)
    private ProgressBar pb_ecg;
    @ViewId(R.id.tv_start)
    private TextView tv_start;

    private AnimationDrawable bluetoothAnim; // 骨骼动画
    /**
     * Set by message 102 and cleared by 103 on the handler's thread, and also read by the timer
     * thread. Samples are drawn, and seconds counted, only while it is true.
     */
    private boolean collecting = false; // 采集信号变量

    // 发送给设备的指令
    public static String CMD_SEQ_1 = "FF0403010000";
    /**
     * Of these commands, this class sends CMD_QUERY_STATUS after connecting, CMD_SEQ_1 on the
     * first start tap and CMD_SEQ_2 when a recording ends.
     */
    public static String CMD_SEQ_2 = "FF0403000000";
    public static String CMD_QUERY_STATUS = "FF0000";
    public static String CMD_SEQ_4 = "FF0001";
    public static String CMD_SEQ_5 = "FF0100";
    public static String CMD_SEQ_6 = "FF0102";
    public static String CMD_SEQ_7 = "FF0201";
    public static String CMD_SEQ_8 = "FF020100";
    public static String CMD_SEQ_9 = "FF020101";
    public static String CMD_SEQ_10 = "FF020102";
    private int[] ecgValues;
    /**
     * Created fresh on each second start tap and filled from message 15 while recording is true.
     * diagnoseAndUpload copies it into ecgValues.
     */
    private List<Integer> ecgSamples;
    private int[] measureResult;
    /**
     * Holds one entry per finding. Any value other than -1 marks the finding whose name
     * getDiagnosisName returns for that index.
     */
    private int[] diagnosisFlags;
    private EcgResultBean ecgResult;
    private BleEcgScanner ecgScanner;
    /**
     * The host activity, captured in initView. It is used for resources, the BLE check, the
     * scanner and the screen metrics.
     */
    private Context activityContext;
    /**
     * Set by the second start tap and by the timer, and cleared when the timer or message 201 ends
     * a recording. Message 15 stores a sample only while it is true.
     */
    private boolean recording = false; // 是否保存接收到的波形数据

    /*------------------------ 定时器 变量 -------------------------*/
    private Timer timer; // 定时器
    private TimerTask timerTask;
    /**
     * Counts timer ticks that fell while collecting was true. Message 202 shows it as the progress
     * value.
     */
    private int time = 0;

    private static int SAMPLE_BUFFER_LIMIT = 19;

    /*------------------------ end -------------------------*/
    private int buttonState;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the fragment. The timer thread posts 201 and 202 here, so all view updates happen
     * on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Resets timing: any running timer is stopped and the count and progress go back
                // to zero. It then rescans only if the scanner is idle.
                case 8:
                    startBluetoothAnim();
                    stopTimer();
                    time = 0;
                    pb_ecg.setProgress(time);
                    if (ecgScanner != null && !ecgScanner.scanning) {
                        ecgScanner.startScan();
                    }
                    break;

                case 3:
                    stopBluetoothAnim();
                    // 连接后查询状态
                    if (ecgScanner != null) {
                        ecgScanner.sendCommand(CMD_QUERY_STATUS);
                    }
                    break;

                // tv_start has no click listener until this message arrives. The message puts the
                // button into state 1.
                case 104:
                    if (ecgScanner != null) {
                        buttonState = 1;
                        tv_start.setText("开始测量");
                        tv_start.setTextColor(activityContext.getResources().getColor(R.color.white));
                        tv_start.setBackgroundDrawable(activityContext.getResources().getDrawable(R.drawable.radius_main_5));
                        tv_start.setOnClickListener(MeasureXDFragment.this);
                    }
                    break;

                case 103:
                    collecting = false; // 发现暂停信号，停止接收
                    break;
                case 102:
                    collecting = true; // 发现启动信号，开始记录
                    break;

                // arg1 carries one sample. It is drawn whenever collecting is true, but stored
                // only during a recording. The list exists by then because the second tap creates
                // it before setting recording.
                case 15:
                    if (collecting) { // 接收开始信号后开始接受波形数据
                        ecg_view.addPoint(0, msg.arg1);
                        if (recording) {
                            ecgSamples.add(msg.arg1); // 存储数据
                        }
                    }
                    break;

                // buttonState stays 2 here, so after the listener is restored the next tap starts
                // a new recording without resending CMD_SEQ_1.
                case 201:
                    // 记录结束
                    if (ecgScanner != null) {
                        recording = false;
                        ecgScanner.sendCommand(CMD_SEQ_2);

                        tv_start.setText("开始测量");
                        tv_start.setTextColor(activityContext.getResources().getColor(R.color.white));
                        tv_start.setBackgroundDrawable(activityContext.getResources().getDrawable(R.drawable.radius_main_5));
                        tv_start.setOnClickListener(MeasureXDFragment.this);
                        pb_ecg.setProgress(0);

                        // This runs the native diagnosis and then the upload.
                        diagnoseAndUpload(); // so库诊断并上传
                    }
                    break;

                case 202:
                    // 进度条
                    pb_ecg.setProgress(time);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_measure_xl;
    }

    @Override
    protected void initView() {
        userId = getArguments().getString("patientUserId");

        activityContext = getActivity();
        iv_sound.setOnClickListener(this);
        tv_guide.setOnClickListener(this);

        setupEcgView(); // 设置绘画曲线的界面

        if (activityContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            startBluetoothAnim();

            // 启动心电蓝牙
            ecgScanner = new BleEcgScanner(activityContext, handler); // 启动心电蓝牙扫描
            ecgScanner.startScan();
        } else {
            Toast.makeText(activityContext, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * Copies the recorded samples into an int array. It then passes the array to the native
     * diagnosis, which fills measureResult and diagnosisFlags and returns 0 or 1.
     */
    protected void diagnoseAndUpload() {

        ecgValues = new int[ecgSamples.size()];
        for (int i = 0; i < ecgSamples.size(); i++) {
            ecgValues[i] = ecgSamples.get(i);
        }

        measureResult = new int[3]; // 诊断结果值(心率/节律/QRS时限)
        diagnosisFlags = new int[16]; // 诊断结果标志
        JniDeal jni = new JniDeal();
        int res = jni.diseaseDiagnose(ecgValues, ecgValues.length, measureResult, diagnosisFlags);
        // 诊断结果
        // return 0: 诊断异常
        // return 1: 诊断成功
        switch (res) {
            case 0: // 诊断异常
                Toast.makeText(activityContext, "诊断异常，请重新测量！ ", Toast.LENGTH_LONG).show();
                break;

            case 1: // 诊断成功
                ecgResult = new EcgResultBean();

                ecgResult.HR = measureResult[0]; // 心率
                ecgResult.RR = measureResult[1]; // 节律
                ecgResult.QRS = measureResult[2]; // QRS时限

                // If only diagnosisFlags[0] and [13] differ from -1, results gets 单发室性早搏 and
                // 窦性心动过速, in index order.
                for (int i = 0; i < diagnosisFlags.length; i++) {
                    if (diagnosisFlags[i] != -1) { // 诊断结果
                        ecgResult.results.add(getDiagnosisName(i));
                    }
                }
                // When no flag is set, the result holds this single normal label.
                if (ecgResult.results.size() == 0) {
                    ecgResult.results.add("正常心电图");
                }

                // Same value as the rate given to the wave view in setupEcgView.
                ecgResult.rate = 125;

                String ecgData = "";
                // Joins the samples with commas, so [512, 530, 498] becomes "512,530,498".
                for (int i = 0; i < ecgValues.length; i++) {
                    if (i == 0) {
                        ecgData = ecgValues[i] + "";
                    } else {
                        ecgData = ecgData + "," + ecgValues[i];
                    }
                }
                ecgResult.bitmap = ecgData; // 心电数据

                uploadEcgResult();
                break;

            // Any other return value does nothing, and nothing is uploaded.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guide:
                // Opens the usage guide page under ApiConfig.BASE_URL in a titled web view.
                String url = ApiConfig.BASE_URL + "yindy/xindy2.htm";
                Navigator.startWebViewWithTitle(context, url, "Acme心电仪使用流程");
                break;

            case R.id.tv_start:

                switch (buttonState) {
                    // The first tap sends CMD_SEQ_1 and moves to state 2. Without a scanner it
                    // stays in state 1.
                    case 1:
                        if (ecgScanner != null) {
                            ecgScanner.sendCommand(CMD_SEQ_1);

                            tv_start.setText("开始记录");
                            tv_start.setBackgroundDrawable(activityContext.getResources().getDrawable(R.drawable.radius_main_5));
                            tv_start.setTextColor(activityContext.getResources().getColor(R.color.white));
                            buttonState = 2;
                        }
                        break;

                    // The second tap starts a new sample list and the timer. The listener is
                    // removed, so taps are ignored until message 201 restores it.
                    case 2:
                        recording = true;
                        ecgSamples = new ArrayList<Integer>();
                        tv_start.setText("测量中……");
                        tv_start.setBackgroundDrawable(activityContext.getResources().getDrawable(R.drawable.radius_main_border_5));
                        tv_start.setTextColor(activityContext.getResources().getColor(R.color.main_color));

                        startRecording();
                        tv_start.setOnClickListener(null);
                        break;

                    default:
                        break;
                }

                break;
        }
    }

    /**
     * 上传心电数据
     */
    private void uploadEcgResult() {

        if (context == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        // This local String shadows the int time field. It is formatted at upload time in the
        // device's default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        ecgResult.time = time;

        LoadingCallback callback = new LoadingCallback(context) {
            @Override
            public void onError(String errorCode, String error) {

            }

            @Override
            public void onSuccess(String jsonResult, String errorCode, String error) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonResult);
                    // The server's testDataId is forwarded to the result screen as "testId" before
                    // the host activity is finished.
                    String testId = jsonObj.optString("testDataId");

                    Intent goEcgResult = new Intent(MeasureXDFragment.this.context, EcgResultActivity.class);
                    goEcgResult.putExtra("testId", testId);
                    MeasureXDFragment.this.startActivity(goEcgResult);
                    ((MeasureActivity) MeasureXDFragment.this.context).finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        ApiRequests.addEcgTestData(callback, userId, ecgResult.time, "2", ecgResult);

    }

    /**
     * 计时器 开始
     */
    private void startRecording() {
        recording = true; // 计时保存数据开始
        pb_ecg.setProgress(0);

        time = 0;
        // Timer(true) runs on a daemon thread. The first tick comes after 1000 ms, then every 1000
        // ms.
        timer = new Timer(true); // 启动定时器
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // 设备发出start信号才开始计时
                if (collecting) {
                    time++; // 定时器
                    // The count only advances on ticks while collecting is true. Ticks 1 to 10
                    // post 202, and the 11th counted tick stops the timer and posts 201.
                    if (time > 10) {
                        time = 0;
                        stopTimer();
                        handler.sendEmptyMessage(201); // 十秒结束通知
                        recording = false; // 计时保存数据结束
                    } else {
                        recording = true; // 计时保存数据开始
                        handler.sendEmptyMessage(202); // 计时通知
                    }
                }
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 计时器 结束
     */
    private void stopTimer() {
        // Both fields are nulled, so repeated calls from message 8, the tick that ends a recording
        // and onDestroy are harmless no-ops.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setupEcgView() {

        // 屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) activityContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The wave view gets the full screen width and one third of its height; a 1080 x 1920
        // screen gives 1080 x 640.
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int viewHeight = screenHeight / 3;

        int rate = 125;

        ecg_view.setWaveParams(screenWidth, viewHeight, true, 1, rate);
    }

    private void startBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.VISIBLE);
        iv_bluetooth_anim.setBackgroundResource(R.drawable.bluetooth_xy_anim);
        bluetoothAnim = (AnimationDrawable) iv_bluetooth_anim.getBackground();
        bluetoothAnim.start();
    }

    private void stopBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.INVISIBLE);
        if (bluetoothAnim != null) {
            bluetoothAnim.stop();
        }
    }

    /**
     * Maps an index of diagnosisFlags (0 to 15) to its finding name. Any other index returns an
     * empty string.
     */
    private String getDiagnosisName(int i) {
        String name = "";
        switch (i) {
            case 0:
                name = "单发室性早搏";
                break;

            case 1:
                name = "成对室性早搏";
                break;

            case 2:
                name = "加速性室性逸搏心律";
                break;

            case 3:
                name = "室性心动过速";
                break;

            case 4:
                name = "室性二联律";
                break;

            case 5:
                name = "室性三联律";
                break;

            case 6:
                name = "单发室上性早搏";
                break;

            case 7:
                name = "成对室上性早搏";
                break;

            case 8:
                name = "加速性室上性逸搏心律";
                break;

            case 9:
                name = "室上性心动过速";
                break;

            case 10:
                name = "室上性二联律";
                break;

            case 11:
                name = "室上性三联律";
                break;

            case 12:
                name = "长间期";
                break;

            case 13:
                name = "窦性心动过速";
                break;

            case 14:
                name = "窦性心动过缓";
                break;

            case 15:
                name = "窦性心率不齐";
                break;

            default:
                break;
        }
        return name;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped before pending messages are removed, so no new 201 or 202 arrives
        // afterwards to trigger an upload or progress update.
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        if (ecgScanner != null) {
            ecgScanner.disconnect();
            ecgScanner = null;
        }
    }

}
