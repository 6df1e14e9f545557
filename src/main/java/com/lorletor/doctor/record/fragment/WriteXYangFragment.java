/*
 * Lets a user record a blood-oxygen reading and a pulse rate with a time, then uploads them for
 * the patient and opens the oxygen result screen. Tapping a row shows one of three pickers in a
 * shared bottom window by setting the window's bottom margin to zero, and any scroll of the
 * content slides the window back down with a negative margin. Picker callbacks keep the int fields
 * and the text labels in step. The confirm button checks the labels, parses them and posts them
 * through ApiRequests; a returned id starts XYangResultActivity and finishes the host. initView
 * must run before any click, since it builds the value arrays and captures the shared layout
 * params.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.XYangResultActivity;
import com.lorletor.doctor.record.view.ObserverRelativeLayout;
import com.lorletor.doctor.record.view.PickTimeView;
import com.lorletor.doctor.record.view.PickValueView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录入血氧Fragment
 */
public class WriteXYangFragment extends BaseFragment {
    @ViewId(R.id.writeXYang_llWindow)
    private LinearLayout mLlWindow;
    @ViewId(R.id.writeXYang_rlML)
    private RelativeLayout mRlML;
    @ViewId(R.id.writeXYang_pickML)
    private PickValueView mPickML;
    @ViewId(R.id.writeXYang_rlXT)
    private RelativeLayout mRlXT;
    @ViewId(R.id.writeXYang_pickXYang)
    private PickValueView mPickXYang;
    @ViewId(R.id.writeXYang_rlTime)
    private RelativeLayout mRlTime;
    @ViewId(R.id.writeXYang_pickTimeView)
    private PickTimeView mPickTime;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.tv_mbValue)
    private TextView tv_mb;
    @ViewId(R.id.tv_xyangValue)
    private TextView tv_xyang;
    @ViewId(R.id.writeXYang_rlContent)
    private ObserverRelativeLayout mRlContent;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;

    private Context context;
    private String timeText;
    private Integer[] xyangValues;
    private Integer[] mlValues;
    private final int mlMin = 1;
    private final int mlMax = 300;
    private final int xyangMin = 1;
    private final int xyangMax = 100;
    /**
     * Current selections. Each picker opens on these, and its callback overwrites them, so
     * reopening a picker restores the last choice.
     */
    private int xyangValue = 90;
    private int mlValue = 60;
    /**
     * The window's own params object, captured once in initView and changed in place; every show
     * and hide edits its bottom margin and applies it again.
     */
    private RelativeLayout.LayoutParams layoutParams;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_write_xyang;
    }

    @Override
    protected void initView() {
        // The fragment must be created with arguments holding patientUserId; userId comes from
        // BaseFragment and is sent with the upload.
        userId = getArguments().getString("patientUserId");
        context = getActivity();
        timeText = DateUtils2.now();
        mRlTime.setOnClickListener(this);
        // Entry i holds i + xyangMin, so index 0 is 1 and index 99 is 100.
        xyangValues = new Integer[xyangMax];
        for (int i = 0; i < xyangValues.length; i++) {
            xyangValues[i] = i+xyangMin;
        }
        // (300 - 1) + 1 = 300 entries, holding 1 through 300.
        mlValues = new Integer[(mlMax-mlMin)+1];
        for (int i = 0; i < mlValues.length; i++) {
            mlValues[i] = i+mlMin;
        }
        tv_time.setText(timeText);
        mRlXT.setOnClickListener(this);
        mRlML.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        layoutParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();
        mPickXYang.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(PickValueView view, Object value1, Object value2, Object value3) {
                // value1 carries the single wheel's Integer; it is unboxed and echoed to the label
                // that submitTestData later parses.
                xyangValue = (int)value1;
                tv_xyang.setText(xyangValue+"");
            }
        });
        mPickML.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(PickValueView view, Object value1, Object value2, Object value3) {
                mlValue = (int) value1;
                tv_mb.setText(mlValue+"");
            }
        });
        mPickTime.setViewType(2);
        mPickTime.setOnSelectedChangeListener(new PickTimeView.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(PickTimeView view, long timeInMillis) {
                timeText = DateUtils2.formatDateTime(timeInMillis);
                tv_time.setText(timeText);
            }
        });

        // Any scroll of the content hides the picker window.
        mRlContent.setOnScrollListner(new ObserverRelativeLayout.OnScrollListener() {
            @Override
            public void onScroll() {
                hideWindow();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * Reads the labels rather than the int fields; a label that does not parse as an int leaves
     * its value at 0, so text such as "abc" is sent as 0.
     */
    private void submitTestData() {
        int oxyValue = 0;
        int heartValue = 0;
        try {
            oxyValue = Integer.parseInt(tv_xyang.getText().toString());
        } catch (NumberFormatException e) {
        }
        try {
            heartValue = Integer.parseInt(tv_mb.getText().toString());
        } catch (NumberFormatException e) {
        }
        uploadTestData(oxyValue, heartValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.writeXYang_rlML:// 脉率
                // Only one picker shows at a time: the other two are hidden, then the pulse picker
                // is loaded with all 300 choices and preselected on mlValue.
                mPickXYang.setVisibility(View.GONE);
                mPickTime.setVisibility(View.GONE);
                mPickML.setVisibility(View.VISIBLE);
                mPickML.setValues(mlValues, mlValue);
                // A zero bottom margin brings the window back into view after hideWindow pushed it
                // down.
                layoutParams.setMargins(0,0,0,0);
                mLlWindow.setLayoutParams(layoutParams);

                // Echoing the current value fills the label on first open, even if the wheel is
                // never moved.
                tv_mb.setText(mlValue+"");
                break;
            case R.id.writeXYang_rlTime:// 时间
                mPickML.setVisibility(View.GONE);
                mPickXYang.setVisibility(View.GONE);
                mPickTime.setVisibility(View.VISIBLE);
                layoutParams.setMargins(0,0,0,0);
                mLlWindow.setLayoutParams(layoutParams);
                break;
            case R.id.writeXYang_rlXT:// 血氧
                mPickML.setVisibility(View.GONE);
                mPickTime.setVisibility(View.GONE);
                mPickXYang.setVisibility(View.VISIBLE);
                mPickXYang.setValues(xyangValues, xyangValue);
                layoutParams.setMargins(0,0,0,0);
                mLlWindow.setLayoutParams(layoutParams);

                tv_xyang.setText(xyangValue+"");
                break;
            case R.id.tv_sure:
                // An empty label stops the submission with a toast and nothing is sent; oxygen is
                // checked before pulse.
                String xyangS = tv_xyang.getText().toString().trim();
                String mbS = tv_mb.getText().toString().trim();
                if("".equals(xyangS)){
                    ToastUtil.show("请选择血氧值！");
                    break;
                }
                if("".equals(mbS)){
                    ToastUtil.show("请选择脉率值！");
                    break;
                }
                submitTestData();
                break;
        }
    }

    // 将选择窗口移出底部
    private void hideWindow() {
        // Shifts the window down by its full current height using a negative bottom margin; for
        // example, a 600-pixel window gets margin -600.
        int windowH = mLlWindow.getHeight();
        layoutParams.setMargins(0, 0, 0, -windowH);
        mLlWindow.setLayoutParams(layoutParams);
    }

    /**
     * 录入血氧数据
     */
    private void uploadTestData(int values, int rates) {
        // The success callback's first argument is parsed as JSON. A non-empty testDataId is
        // handed to openResult; an empty one leaves the screen as it is. Parse errors are only
        // printed.
        LoadingCallback callbackRegister = new LoadingCallback(context) {
            @Override
            public void onError(String errorCode, String exception) {
                ToastUtil.show("上传失败，请重试！");
            }

            @Override
            public void onSuccess(String testDataId, String errorCode, String message) {
                try {
                    JSONObject json = new JSONObject(testDataId);
                    testDataId = json.optString("testDataId");
                    if(testDataId==null||testDataId.equals("")){
                        return;
                    }
                    openResult(testDataId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // timeText is refreshed from the label before sending, so the request carries exactly the
        // time shown.
        timeText = tv_time.getText().toString().trim();
        ApiRequests.addOxyTestData(callbackRegister, userId, timeText, values + "", rates + "", null, "1");
    }

    /**
     * This only acts when isAdded() is true. The host is cast to MeasureActivity and finished, so this
     * fragment must sit in that activity.
     */
    private void openResult(String id){
        if(isAdded()) {
            Intent intent = new Intent(getActivity(), XYangResultActivity.class);
            intent.putExtra("testId", id);
            startActivity(intent);
            ((MeasureActivity) getActivity()).finish();
        }
    }
}
