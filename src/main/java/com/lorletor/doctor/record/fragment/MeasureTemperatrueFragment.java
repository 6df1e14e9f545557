/*
 * Runs a Bluetooth LE temperature measurement for one patient and saves the result. Each onResume
 * starts a scan through BluetoothTemperatureReader, which is given messageHandler. The handler
 * turns message codes into hint popups, a "measuring" state or, on success, a save request. When
 * the server returns the saved record's id, the result activity opens and the host activity
 * finishes. The dialogShowing flag keeps at most one popup of this fragment up at a time, and
 * onDestroy disconnects the reader and clears pending messages.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.bluetooth.BluetoothTemperatureReader;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.NoticePopup;
import com.lorletor.doctor.record.TemperatureResultActivity;
import com.lorletor.doctor.record.bean.TemperatureBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasureTemperatrueFragment extends BaseFragment {

    /**
     * Set to true when a popup is shown and back to false in its onDismiss2. While it is true, new
     * hints and disconnect prompts are dropped.
     */
    private boolean dialogShowing = false;

    @ViewId(R.id.fragmentMeasureTemperature_rl_guide)
    private RelativeLayout rlGuide;

    @ViewId(R.id.fragmentMeasureTemperature_tv_guide)
    private TextView tvGuide;

    @ViewId(R.id.fragmentMeasureTemperature_iv_bluetooth_anim)
    private ImageView ivBluetoothAnim;

    @ViewId(R.id.fragmentMeasureTemperature_iv_hint)
    private ImageView ivHint;

    @ViewId(R.id.fragmentMeasureTemperature_iv_sound)
    private ImageView ivSound;

    @ViewId(R.id.fragmentMeasureTemperature_tv_start)
    private TextView tvStart;

    @ViewId(R.id.fragmentMeasureTemperature_ll_bluetooth_anim)
    private LinearLayout llBluetoothAnim;

    private TemperatureBean temperatureBean;


    /**
     * Created on the first scan and reused on later scans. It is set back to null after
     * disconnect, so the next start builds a new reader.
     */
    private BluetoothTemperatureReader bluetoothHelper;
    /**
     * Taken in initView; the popups and openResult need it to be non-null.
     */
    private FragmentActivity activity; // 当前Activity上下文






    /**
     * Each case maps one msg.what code to a UI reaction, and codes not listed are ignored.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 200://环境温过高
                    showHint("环境温度过高，请稍后重试");
                    break;

                case 400://测量错误
                    showHint("测量错误，请重试");
                    break;

                case 500://测量成功
                    //保存体温
                    double temperature = msg.arg1 / 10d;
                    saveTemperature(temperature);
                    break;

                case 300://设备电压过低
                    showHint("设备电压过低，请更换电池后再试");
                    break;

                case 201://体温过高
                    showHint("体温过高，请检查测量方式是否正确，或请立即就医");
                    break;

                case 100://体温过低
                    showHint("体温过低，请检查测量方式是否正确，或请立即就医");
                    break;

                case 101://环境温度过低
                    showHint("环境温度过低，请稍后重试");
                    break;

                case 8://蓝牙断开连接
                    if (!dialogShowing) {
                        if (activity != null && isAdded()) {
                            // The popup offers cancel and reconnect. Reconnecting reruns
                            // startBluetoothMeasure with the existing reader.
                            new NoticePopup(activity, "与设备的连接已断开，是否重新连接", 1, "取消", "重新连接") {
                                @Override
                                public void onConfirm() {
                                    startBluetoothMeasure();
                                    dismiss();

                                }

                                @Override
                                public void onCancel() {
                                    if (bluetoothHelper != null) {
                                        bluetoothHelper.disconnect();
                                        bluetoothHelper = null;
                                    }

                                    // Cancelling leaves the screen after releasing the device
                                    // connection.
                                    getActivity().finish();
                                    dismiss();

                                }

                                @Override
                                public void onDismiss2() {
                                    dialogShowing = false;
                                }
                            }.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            // Set after showAtLocation, so a second disconnect message that
                            // arrives while the prompt is up is skipped.
                            dialogShowing = true;
                        }
                    }

                    break;


                case 3://测量中
                    // In the measuring state the scan animation is hidden and the start text is
                    // reused as a status label.
                    ivHint.setImageResource(R.drawable.img_temperature_2);
                    llBluetoothAnim.setVisibility(View.GONE);
                    tvStart.setVisibility(View.VISIBLE);
                    tvStart.setText("测量中");
                    break;







            }
        }
    };

    // 测量完成保存体温数据
    private void saveTemperature(final double temperature) {
        // Skipped when the fragment is no longer attached, so no request is made after it has
        // left.
        if (isAdded()) {
            // The request sends the current time as "yyyy-MM-dd HH:mm:ss", the temperature as text
            // such as "36.5", the patient's userId and "2".
            ApiRequests.addTemTestData(new ApiCallback(context) {
                @Override
                protected void onSuccess(String response, String code, String msg) {
                    try {
                        temperatureBean = new TemperatureBean();
                        JSONObject obj = new JSONObject(response);
                        // optString gives "" when testDataId is absent, and the result page is
                        // still opened with that id.
                        temperatureBean.testId =obj.optString("testDataId");

                        openResult();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), temperature + "", userId, "2");
        }
    }

    // 跳转到体温结果页
    private void openResult() {
        if (activity != null) {
            if (isAdded()) {
                Intent intents = new Intent(activity, TemperatureResultActivity.class);
                intents.putExtra("testId",temperatureBean.testId);
                startActivity(intents);
                // The measuring activity finishes, so going back from the result does not return
                // to it.
                activity.finish();
            }
        }
    }

    private void startBluetoothMeasure() {
        // Devices without BLE get a toast and no scan, and the UI stays unchanged.
        if (!(context.getPackageManager()).hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
            return;
        }

        ivHint.setImageResource(R.drawable.img_temperature_1);

        llBluetoothAnim.setVisibility(View.VISIBLE);
        tvStart.setVisibility(View.INVISIBLE);


        ivBluetoothAnim.setBackgroundResource(R.drawable.bluetooth_xy_anim);// 开始动画
        // getBackground returns the drawable set on the line above, so the cast holds as long as
        // bluetooth_xy_anim is an animation-list drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivBluetoothAnim.getBackground();
        animationDrawable.start();

        if (bluetoothHelper == null) {
            bluetoothHelper = new BluetoothTemperatureReader(context, messageHandler);
        }
        bluetoothHelper.startScan();
    }

    private void showHint(String str) {
        try {
            // No hint is shown while another popup is up; the message is dropped, not queued.
            if (activity == null || dialogShowing) {
                return;
            }
            if (isAdded()) {
                new NoticePopup(activity, str, "确定") {
                    @Override
                    public void onDismiss2() {
                        dialogShowing = false;
                    }
                }.showAtLocation(rlGuide, Gravity.CENTER, 0, 0);
                dialogShowing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_measure_temperature;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        // There is no null check here, so the fragment must be created with arguments that hold
        // "patientUserId".
        userId = getArguments().getString("patientUserId");
        activity = getActivity();
        dialogShowing = false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning restarts on every resume, including after the user returns from another screen.
        startBluetoothMeasure();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothHelper != null) {
            bluetoothHelper.disconnect();
            bluetoothHelper = null;
        }

        // Removing the queued codes keeps messages posted before destruction from reaching the
        // handler afterwards.
        if (messageHandler != null) {
            messageHandler.removeMessages(201);
            messageHandler.removeMessages(100);
            messageHandler.removeMessages(101);
            messageHandler.removeMessages(200);
            messageHandler.removeMessages(500);
            messageHandler.removeMessages(400);
            messageHandler.removeMessages(3);
            messageHandler.removeMessages(4);
            messageHandler.removeMessages(8);
        }
    }
}
