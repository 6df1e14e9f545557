/*
 * Lets a user enter a breath-frequency reading by hand and send it to the server for the patient
 * given in the fragment arguments. initView wires the time and frequency rows to open a bottom
 * window holding either a PickTimeView or a PickValueView, and the pickers' listeners copy the
 * chosen values into tvTime, tvBreathFrequency and the frequency field. Scrolling the content area
 * hides that window again by pushing it below the bottom edge. Tapping the confirm text calls
 * submitBreath, and a response carrying a non-empty testDataId opens BreathResultActivity and
 * finishes the host MeasureActivity.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.record.BreathResultActivity;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.view.ObserverRelativeLayout;
import com.lorletor.doctor.record.view.PickTimeView;
import com.lorletor.doctor.record.view.PickValueView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手写呼吸功能Fragment <class_name>WriteBreathFragment</class_name>
 *
 */
public class WriteBreathFragment extends BaseFragment {

    @ViewId(R.id.et_breath_sym)
    private EditText etSym;
    @ViewId(R.id.tv_time)
    private TextView tvTime;
    @ViewId(R.id.writeBreath_rlTime)
    private RelativeLayout mRlTime;
    @ViewId(R.id.writeBreath_rlFrequency)
    private RelativeLayout mRlFrequency;
    @ViewId(R.id.tv_breathFrequency)
    private TextView tvBreathFrequency;
    @ViewId(R.id.writeBreath_llWindow)
    private LinearLayout mLlWindow;
    @ViewId(R.id.writeBreath_rlContent)
    private ObserverRelativeLayout mRlContent;
    @ViewId(R.id.writeBreath_pickNum)
    private PickValueView mPickNumView;
    @ViewId(R.id.writeBreath_pickTimeView)
    private PickTimeView mPickTimeView;
    @ViewId(R.id.tv_sure)
    private TextView tvSure;

    /**
     * Together with maxFrequency this is an inclusive bound, so frequencyValues holds 5 through
     * 100.
     */
    private final int minFrequency = 5;//呼吸频率最小值
    private final int maxFrequency = 100;//呼吸频率最大值

    /**
     * Built once in initView and handed to the picker each time the frequency row is opened.
     */
    private Integer[] frequencyValues;//可选的呼吸频率值
    /**
     * Current selection, changed only by the picker listener; it is also the value the picker is
     * positioned on when opened, so a first opening shows 20.
     */
    private int frequency = 20;//默认呼吸频率

    /**
     * The same params object from mLlWindow is mutated by hideWindow and onClick, which only
     * change its bottom margin: 0 shows the window, minus its height hides it.
     */
    RelativeLayout.LayoutParams windowParams;
    private Context activityContext;
    /**
     * Holds the formatted time string; submitBreath reads it back from tvTime, so whatever the
     * label shows is what gets sent.
     */
    private String selectedTime;

    /**
     * 提交呼吸数据
     * @param frequency 呼吸频率值
     * @param symptom 症状
     */
    private void submitBreath(int frequency,String symptom)
    {
        LoadingCallback callback = new LoadingCallback(activityContext)
        {
            // Failures reported through this overload are shown to the user as a message.
            @Override
            public void onError(String step, String errorNo) {
                ToastUtils.show("提交失败，请重试！");
            }

            // This three-argument overload is where the response data is read: it is parsed as
            // JSON and its testDataId decides whether the result screen opens.
            @Override
            public void onError(String data, String code, String message) {
                try {
                    // optString returns an empty string when the key is absent, so a response
                    // without testDataId falls through without opening anything.
                    String testDataId = new JSONObject(data).optString("testDataId");
                    if (testDataId != null && !testDataId.equals("")) {
                        openResult(testDataId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
        // Reads the label rather than trusting the field, because both the picker listener and
        // initView write the label and it is what the user saw.
        selectedTime = tvTime.getText().toString().trim();
        ApiRequests.addHxTestData(callback,userId,selectedTime,frequency+"",symptom,"1");
    }
    /**
     * 将时间选择器、频率选择器所在窗口移到底部之外隐藏
     */
    private void hideWindow(){
        // A negative bottom margin equal to the window's own height moves it just past the bottom
        // edge; for a 600 px tall window the margin becomes -600.
        int linearHeight = mLlWindow.getHeight();
        windowParams.setMargins(0,0,0,-linearHeight);
        mLlWindow.setLayoutParams(windowParams);
    }

    private void openResult(String testId)
    {
        // The new screen receives the id under the key testId; the host activity is then cast to
        // MeasureActivity and finished, so this fragment must live inside a MeasureActivity.
        Intent intent = new Intent(activityContext, BreathResultActivity.class);
        intent.putExtra("testId",testId);
        startActivity(intent);
        ((MeasureActivity)context).finish();
    }
    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_write_breath;
    }

    @Override
    protected void initView() {
        // getArguments must be non-null and should carry patientUserId, which is sent with every
        // submission.
        userId = getArguments().getString("patientUserId");
        activityContext = getActivity();
        /*设置时间选择区*/
        selectedTime= DateUtils2.now();
        mRlTime.setOnClickListener(this);
        tvTime.setText(selectedTime);
        tvSure.setOnClickListener(this);
        /*设置频率选择*/
        mRlFrequency.setOnClickListener(this);
        // Size is max - min + 1, so 100 - 5 + 1 = 96 entries, filled so that index 0 is 5 and
        // index 95 is 100.
        frequencyValues = new Integer[(maxFrequency - minFrequency+1)];
        for (int i=0; i<frequencyValues.length; i++) {
            frequencyValues[i] = minFrequency + i;
        }
        /*设置内容区域滑动监听，弹出框随之滑动*/
        mRlContent.setOnScrollListner(new ObserverRelativeLayout.OnScrollListener() {
            @Override
            public void onScroll() {
                hideWindow();
            }
        });
        // Captured after the listeners are set but before any of them can fire, since they only
        // run on later scroll or click events.
        windowParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();
        /*时间选择控件*/
        mPickTimeView.setViewType(2);
        mPickTimeView.setOnSelectedChangeListener(new PickTimeView.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(PickTimeView pickView, long timeStamp) {
                selectedTime = DateUtils2.formatDateTime(timeStamp);
                tvTime.setText(selectedTime);
            }
        });
        /*呼吸频率值選擇*/
        mPickNumView.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(PickValueView view, Object value, Object secondValue, Object data) {
                // The picker is only ever given frequencyValues, so the value arrives as an
                // Integer and the cast holds.
                frequency = (Integer) value;
                tvBreathFrequency.setText(frequency + "");
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.writeBreath_rlTime:
                // Only one picker is visible at a time; the shared window is shown by resetting
                // its bottom margin to 0.
                mPickNumView.setVisibility(View.GONE);
                mPickTimeView.setVisibility(View.VISIBLE);
                windowParams.setMargins(0, 0, 0,
                        0);
                mLlWindow.setLayoutParams(windowParams);
                break;
            case R.id.writeBreath_rlFrequency:
                mPickNumView.setVisibility(View.VISIBLE);
                mPickTimeView.setVisibility(View.GONE);
                windowParams.setMargins(0, 0, 0,
                        0);
                mLlWindow.setLayoutParams(windowParams);
                // Repositions the picker on the current frequency and writes it to the label, so
                // opening the row once is enough to make the label non-empty.
                mPickNumView.setValues(frequencyValues,frequency);
                tvBreathFrequency.setText(frequency+"");
            break;
            case R.id.tv_sure:
                String str_symptom = etSym.getText().toString();
                String str_breath = tvBreathFrequency.getText().toString().trim();
                // The label is filled only by opening the frequency row or by a picker change;
                // while it is still empty nothing is submitted.
                if("".equals(str_breath)){
                    ToastUtils.show("请选择呼吸频率值！");
                    break;
                }
                submitBreath(frequency,str_symptom);
                break;
            default:
                break;
        }
    }





}
