/*
 * Reads a body weight from a Bluetooth LE scale and uploads it together with a height the user
 * enters on a separate screen. initView starts a BleWeightScanner that reports back through the
 * handler field. Message 8 shows the search animation and rescans, 3 hides the animation, and 6
 * carries a reading in arg1 with a sequence number in arg2, which triggers uploadWeight. Height
 * arrives in onActivityResult, and no upload is sent until it is set. After a successful upload
 * the host either moves to the weight result screen or shows a save popup that finishes the host
 * when closed.
 */
package com.lorletor.doctor.record.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.bluetooth.BleWeightScanner;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.ModifyHeightActivity;
import com.lorletor.doctor.record.WeightResultActivity;
import com.lorletor.doctor.record.view.SaveSuccessWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测量 体重信息
 */
public class MeasureWeightFragment extends BaseFragment {
    @ViewId(R.id.tv_guide)
    private TextView tv_guide;
    @ViewId(R.id.iv_sound)
    private ImageView iv_sound;
    @ViewId(R.id.ll_bluetooth_anim)
    private LinearLayout ll_bluetooth_anim;
    @ViewId(R.id.iv_bluetooth_anim)
    private ImageView iv_bluetooth_anim;
    private AnimationDrawable bluetoothAnim;
    @ViewId(R.id.tv_stature)
    private TextView tv_stature;
    @ViewId(R.id.iv_hint)
    private ImageView iv_hint;

    // 选择设备弹框
    @ViewId(R.id.ll_pop_device)
    private LinearLayout ll_pop_device;
    @ViewId(R.id.lv_pop_choose_device)
    private ListView lv_pop_choose_device;
    @ViewId(R.id.cb_default)
    private CheckBox cb_default;

    /**
     * Filled only from message 6, as arg1 times 0.1, so arg1 = 653 gives 65.3.
     */
    private double weightKg; // 最终体重

    /**
     * -1 means no height has been set yet, and both uploadWeight and onClick test for it.
     * Otherwise it is heightCm / 100, so 172 gives 1.72.
     */
    private double heightM = -1; // 米 身高
    /**
     * Uses the same -1 sentinel as heightM. When set, it is passed back to the height screen as
     * "height_cm".
     */
    private int heightCm = -1; // 厘米 身高
    private BleWeightScanner bleScanner; // 体重蓝牙扫描类

    /**
     * Taken from the upload response and handed to the result screen as "testId". It stays null
     * until an upload succeeds.
     */
    private String testDataId = null;

    /**
     * Sequence number (arg2) of the last weight message handled. Starting at -1 lets the first
     * reading through, and later messages with the same number are skipped, so one reading is
     * uploaded once.
     */
    private int lastWeightSeq = -1; // [校验]相同的体重数据

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_measure_weight;
    }

    @Override
    protected void initView() {
        // The fragment must be created with a "patientUserId" argument, and the inherited userId
        // is sent with the upload.
        userId = getArguments().getString("patientUserId");

        tv_stature.setOnClickListener(this);
        ll_pop_device.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        tv_stature.setText("点击此处设置身高！");

        // Without BLE support no scanner is created, so bleScanner stays null and the handler's
        // scanner checks skip the scan calls.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            startBluetoothAnim();

            // 启动体重蓝牙
            bleScanner = new BleWeightScanner(context, handler);
            bleScanner.startScan(); // 开始连接
        } else {
            Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data Intent, such as leaving the height screen with back, changes
        // nothing.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // onClick sends request 0 when no height was set. Besides storing the height, this
            // case also restarts scanning.
            case 0:
                // A missing extra yields -1, which also resets heightM to -1 so uploads stay
                // blocked.
                heightCm = data.getIntExtra("height_cm", -1);
                if (heightCm != -1) {
                    heightM = (double) heightCm / 100.00;
                } else {
                    heightM = -1;
                }

                tv_stature.setText("当前身高为" + heightCm + "cm，是否要进行修改？>>"); // 厘米

                if (!context.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Toast.makeText(context, "抱歉！您的手机不支持该设备。", Toast.LENGTH_LONG).show();
                    return;
                }

                startBluetoothAnim();

                // The old scanner is disconnected before it is replaced, so only one scale
                // connection is kept.
                if (bleScanner != null) {
                    bleScanner.disconnect();
                }
                // 启动体重蓝牙
                bleScanner = new BleWeightScanner(context, handler);
                bleScanner.startScan(); // 开始连接

                break;

            // Request 1 is an edit of an existing height, and the running scanner is left alone.
            case 1:
                heightCm = data.getIntExtra("height_cm", -1);
                if (heightCm != -1) {
                    heightM = (double) heightCm / 100.00;
                } else {
                    heightM = -1;
                }

                tv_stature.setText("当前身高为" + heightCm + "cm，是否要进行修改？>>"); // 厘米
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * This opens the result screen for the testDataId from the last upload and closes the host.
     * The cast requires the host to be MeasureActivity.
     */
    protected void openResult() {

        // openResult runs from the upload callback, which may fire after the fragment was
        // detached. Both guards end it quietly in that case.
        if (context == null) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        Intent goWeightResult = new Intent(context, WeightResultActivity.class);
        goWeightResult.putExtra("testId", testDataId);
        startActivity(goWeightResult);
        ((MeasureActivity) context).finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stature:
                // The request code is 1 when a height exists and 0 otherwise. onActivityResult
                // uses it to decide whether scanning restarts.
                if (heightM != -1) {
                    startModifyHeight(1);
                } else {
                    startModifyHeight(0);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the scale and drops the reference, so the connection does not outlive this
        // screen.
        if (bleScanner != null) {
            bleScanner.disconnect();
            bleScanner = null;
        }
    }

    /**
     * 上传体质数据
     */
    private void uploadWeight() {
        if (context == null) {
            return;
        }

        // 界面没有销毁
        if (!isAdded()) {
            return;
        }

        LoadingCallback loadingCallback = new LoadingCallback(context) {
            @Override
            public void onError(String errorCode, String error) {
                Toast.makeText(context, "上传失败，请重试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(String jsonResult, String errorCode, String error) {
                try {
                    UserSession.setUserInfo(MeasureWeightFragment.this.userInfo);

                    JSONObject jsonObj = new JSONObject(jsonResult);
                    testDataId = jsonObj.optString("testDataId");

                    // optString returns an empty string when the key is absent, so only an
                    // explicit "Y" opens the result screen. Any other value shows the save popup,
                    // whose close handler finishes the host.
                    String tjServiceOpen = jsonObj.optString("YQService");
                    if (tjServiceOpen != null && "Y".equals(tjServiceOpen)) {
                        // 跳转到体重结果界面
                        openResult();
                    } else {
                        SaveSuccessWindow saveSuccessWindow = new SaveSuccessWindow(MeasureWeightFragment.this.context);
                        saveSuccessWindow.setOnCloseListener(new SaveSuccessWindow.OnCloseListener() {
                            @Override
                            public void onClose() {
                                ((MeasureActivity) MeasureWeightFragment.this.context).finish();
                            }
                        });
                        saveSuccessWindow.show((Activity) MeasureWeightFragment.this.context); // 显示pop窗口
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // A reading that arrives before the height is set stays in weightKg but is not uploaded.
        // lastWeightSeq already holds its sequence, so the same reading is also not uploaded later
        // once the height is set.
        if (heightM != -1) {
            // 上传后台
            ApiRequests.addTzTestData(loadingCallback, null, heightM, weightKg,
                    userId + "", "1"); // 上传结果
        } else {
            ToastUtil.showToast("请先设置身高！");
        }

    }

    /**
     * 打开蓝牙骨骼动画
     */
    private void startBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.VISIBLE);
        // The drawable must be an animation-list for the cast to AnimationDrawable. Each call
        // installs a fresh drawable and starts it.
        iv_bluetooth_anim.setBackgroundResource(R.drawable.bluetooth_tz_anim);
        bluetoothAnim = (AnimationDrawable) iv_bluetooth_anim.getBackground();
        bluetoothAnim.start();
    }

    /**
     * 关闭蓝牙骨骼动画
     */
    private void stopBluetoothAnim() {
        ll_bluetooth_anim.setVisibility(View.INVISIBLE);
        // bluetoothAnim stays null until startBluetoothAnim has run once.
        if (bluetoothAnim != null) {
            bluetoothAnim.stop();
        }
    }

    /**
     * 跳转身高修改页面
     */
    private void startModifyHeight(int pageRequest) {
        Intent goModifyHeight = new Intent(context, ModifyHeightActivity.class);
        // Passing the current height lets the height screen show it. The extra is left out while
        // no height is set.
        if (heightCm != -1) {
            goModifyHeight.putExtra("height_cm", heightCm);
        }
        startActivityForResult(goModifyHeight, pageRequest);
    }

    /**
     * Built with the no-argument Handler constructor, so messages are handled on the Looper of the
     * thread that constructs the fragment. Each scanner receives this handler in its constructor,
     * and all scale events arrive here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    // 显示搜索动画
                    startBluetoothAnim();
                    // The scanner's scanning flag prevents a second scan from starting while one
                    // is already running.
                    if (bleScanner != null && !bleScanner.scanning) { // 启动扫描
                        bleScanner.startScan();
                    }

                    break;

                case 3:
                    stopBluetoothAnim();
                    break;

                case 6:
                    // 校验接收到的体重数据
                    if (lastWeightSeq != msg.arg2) { // [校验]相同的体重数据
                        // The sequence is recorded before the upload, so a repeat of this message
                        // is ignored even when the upload is refused or fails.
                        lastWeightSeq = msg.arg2;
                        weightKg = msg.arg1 * Math.pow(10, -1);
                        uploadWeight(); // [上传 测试记录(体重) 数据]
                    }

                    break;
                default:
                    break;
            }

        }
    };

}
