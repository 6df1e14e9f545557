/*
 * Lets a user record four blood-lipid values and a time, then uploads them and opens the lipid
 * result screen. Each value is kept as an {integer, hundredths} pair picked on two wheels (0–30
 * and 0–99) and shown as a double built by toDecimal. One shared bottom window holds four value
 * pickers and a time picker. showPicker makes one of them visible, a zero bottom margin reveals
 * the window, and scrolling the content pushes it back below the edge. The fragment itself listens
 * to all four value pickers and tells them apart by reference. Confirm checks the four labels but
 * submits from the pairs, not from the label text.
 */
package com.lorletor.doctor.record.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.XZResultActivity;
import com.lorletor.doctor.record.view.ObserverRelativeLayout;
import com.lorletor.doctor.record.view.PickTimeView;
import com.lorletor.doctor.record.view.PickValueView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录入血脂Fragment
 */
public class WriteXZFragment extends BaseFragment implements PickValueView.OnSelectedChangeListener {
    @ViewId(R.id.writeXZ_rlContent)
    private ObserverRelativeLayout mRlContent;
    @ViewId(R.id.writeXZ_svContent)
    private ScrollView mSvContent;
    @ViewId(R.id.writeXZ_llWindow)
    private LinearLayout mLlWindow;
    @ViewId(R.id.writeXZ_rlTG)
    private RelativeLayout mRlTG;
    @ViewId(R.id.writeXZ_pickNum_tg)
    private PickValueView mPickNumViewTG;
    @ViewId(R.id.writeXZ_rlTC)
    private RelativeLayout mRlTC;
    @ViewId(R.id.writeXZ_pickNum_tc)
    private PickValueView mPickNumViewTC;
    @ViewId(R.id.writeXZ_rlHDL)
    private RelativeLayout mRlHDL;
    @ViewId(R.id.writeXZ_pickNum_hdl)
    private PickValueView mPickNumViewHDL;
    @ViewId(R.id.writeXZ_rlLDL)
    private RelativeLayout mRlLDL;
    @ViewId(R.id.writeXZ_pickNum_ldl)
    private PickValueView mPickNumViewLDL;
    @ViewId(R.id.writeXZ_rlTime)
    private RelativeLayout mRlTime;
    @ViewId(R.id.writeXZ_pickTimeView)
    private PickTimeView mPickTimeView;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.tv_tg)
    private TextView tv_tg;
    @ViewId(R.id.tv_tc)
    private TextView tv_tc;
    @ViewId(R.id.tv_hdl_c)
    private TextView tv_hdl_c;
    @ViewId(R.id.tv_ldl_c)
    private TextView tv_ldl_c;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;

    private Context context;
    private String timeText;
    private final int minInteger = 0;
    private final int maxInteger = 30;

    /**
     * Pairs of {integer part, hundredths}; {1,0} shows as 1.0 and {4,0} as 4.0. onSelectedChanged
     * updates them in place, and they are used both to preselect the wheels and to build the
     * upload values.
     */
    private int[] tgValue = {1,0};
    private int[] tcValue = {4,0};
    private int[] hdlValue = {1,0};
    private int[] ldlValue = {2,0};
    private Integer[] integerValues;
    private Integer[] decimalValues;

    RelativeLayout.LayoutParams layoutParams;
    /**
     * Order matters: index 0 is TG, 1 is TC, 2 is HDL and 3 is LDL, matching the numbers passed to
     * showPicker.
     */
    private PickValueView[] pickViews;
    private Handler handler;
    private String testId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_write_xz;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void initView() {
        userId = getArguments().getString("patientUserId");
        context = getActivity();
        // Created on the thread running initView and used only to defer the scroll in the time
        // case.
        handler = new Handler();
        timeText = DateUtils2.formatDateTime(new Date(System.currentTimeMillis()).getTime());
        mRlTime.setOnClickListener(this);
        // 31 entries, 0 through 30, for the integer wheel.
        integerValues = new Integer[maxInteger+1];
        for (int i = 0; i < integerValues.length; i++) {
            integerValues[i] = i + minInteger;
        }
        // 0 through 99 for the second wheel, which toDecimal reads as hundredths.
        decimalValues = new Integer[100];
        for (int i = 0; i < decimalValues.length; i++) {
            decimalValues[i] = i;
        }
        tv_time.setText(timeText);
        mRlTG.setOnClickListener(this);
        mRlTC.setOnClickListener(this);
        mRlHDL.setOnClickListener(this);
        mRlLDL.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        layoutParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();
        pickViews = new PickValueView[]{mPickNumViewTG, mPickNumViewTC, mPickNumViewHDL, mPickNumViewLDL};
        for (int i = 0; i < pickViews.length; i++) {
            // All four value pickers get the same setup: zeros shown, "." and " " as unit strings
            // so the two wheels read as one decimal number, and this fragment as listener.
            pickViews[i].setIsShowZero(true);
            pickViews[i].setUnitLeft(".");
            pickViews[i].setUnitMiddle(" ");
            pickViews[i].setOnSelectedChangeListener(this);
        }
        mPickTimeView.setViewType(2);
        mPickTimeView.setOnSelectedChangeListener(new PickTimeView.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(PickTimeView view, long timeInMillis) {
                timeText = DateUtils2.formatDateTime(timeInMillis);
                tv_time.setText(timeText);
            }
        });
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

    /**
     * 转为浮点数
     */
    public double toDecimal(int[] data) {
        // Builds the text "integer.hundredths" and parses it. For example, {1,5} gives "1.05",
        // which becomes 1.05, and {2,30} gives "2.30", which becomes 2.3. An array of any length
        // other than 2 returns 0.
        double result = 0;
        if (data.length == 2) {
            String resultS = "";
            if (data[1] < 10) {
                resultS = data[0]+".0"+data[1];
            } else {
                resultS = data[0]+"."+data[1];
            }
            try {
                result = Double.parseDouble(resultS);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * Casts the host to MeasureActivity to finish it, so the fragment must live in that activity
     * or the cast throws.
     */
    protected void openResult() {
        Intent intent = new Intent(context, XZResultActivity.class);
        intent.putExtra("testId",testId);
        startActivity(intent);
        ((MeasureActivity)getActivity()).finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.writeXZ_rlTG:// 甘油三酯
                // Each value case shows its picker, preselects the stored pair and reveals the
                // window. It echoes the current value into the label so the label is filled
                // without a wheel move, then marks the window as showing.
                showPicker(0);
                mPickNumViewTG.setValues(integerValues, tgValue[0], decimalValues,tgValue[1]);
                layoutParams.setMargins(0,0,0,0);
                mLlWindow.setLayoutParams(layoutParams);
                tv_tg.setText(toDecimal(tgValue)+"");
                mRlContent.setWindowShowing(true);
                break;
            case R.id.writeXZ_rlTC:// 总胆固醇
                showPicker(1);
                mPickNumViewTC.setValues(integerValues, tcValue[0], decimalValues, tcValue[1]);
                layoutParams.setMargins(0,0,0,0);
                mLlWindow.setLayoutParams(layoutParams);
                tv_tc.setText(toDecimal(tcValue)+"");
                // Scrolls the tapped row to the top of the scroll view; the TG case does no
                // scrolling.
                mSvContent.smoothScrollTo(0,mRlTC.getTop());
                mRlContent.setWindowShowing(true);
                break;
            case R.id.writeXZ_rlHDL:// 高密度脂蛋白胆固醇
                showPicker(2);
                mPickNumViewHDL.setValues(integerValues, hdlValue[0], decimalValues, hdlValue[1]);
                layoutParams.setMargins(0,0,0,0);
                mLlWindow.setLayoutParams(layoutParams);
                tv_hdl_c.setText(toDecimal(hdlValue)+"");
                mSvContent.smoothScrollTo(0,mRlHDL.getTop());
                mRlContent.setWindowShowing(true);
                break;
            case R.id.writeXZ_rlLDL:// 低密度脂蛋白胆固醇
                showPicker(3);
                mPickNumViewLDL.setValues(integerValues, ldlValue[0], decimalValues, ldlValue[1]);
                layoutParams.setMargins(0,0,0,0);
                mLlWindow.setLayoutParams(layoutParams);
                tv_ldl_c.setText(toDecimal(ldlValue)+"");
                mSvContent.smoothScrollTo(0,mRlLDL.getTop());
                mRlContent.setWindowShowing(true);
                break;
            case R.id.writeXZ_rlTime:// 时间
                showPicker(4);
                layoutParams.setMargins(0,0,0,0);
                mLlWindow.setLayoutParams(layoutParams);
                // The scroll to the bottom is posted rather than run at once, so it happens on a
                // later pass of the main thread's queue, after this click handling and the margin
                // change.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSvContent.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                mRlContent.setWindowShowing(true);
                break;
            case R.id.tv_sure:
                validateInputs();
                break;
        }
    }

    /**
     * Checks the labels in the order TG, TC, HDL, LDL and shows a toast for the first empty one
     * only; it submits only when all four are non-empty.
     */
    private void validateInputs()
    {
        String tgS = tv_tg.getText().toString().trim();
        String tcS = tv_tc.getText().toString().trim();
        String hdlS = tv_hdl_c.getText().toString().trim();
        String ldlS = tv_ldl_c.getText().toString().trim();
        if("".equals(tgS)){
            ToastUtil.show("请选择甘油三酯值！");
        }else if("".equals(tcS)){
            ToastUtil.show("请选择总胆固醇值！");
        } else if ("".equals(hdlS)) {
            ToastUtil.show("请选择高密度脂蛋白胆固醇值！");
        } else if ("".equals(ldlS)) {
            ToastUtil.show("请选择低密度脂蛋白胆固醇值！");
        }else{
            submitRecord();
        }
    }

    private void submitRecord()
    {
        // On success the first argument is parsed as JSON and its testDataId becomes testId before
        // openResult runs. optString yields an empty string when the key is absent, and that value
        // is passed on as is. Parse errors are only printed.
        LoadingCallback callbackRegister = new LoadingCallback(context) {
            @Override
            public void onError(String message, String exception) {
                ToastUtil.show("上传失败，请重试！");
            }

            @Override
            public void onSuccess(String testData, String errorCode, String message) {
                try {
                    JSONObject json = new JSONObject(testData);
                    testId = json.optString("testDataId");
                    openResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Values come from the pairs through toDecimal rather than from the label text; the time
        // comes from the label just read.
        timeText = tv_time.getText().toString().trim();
        ApiRequests.addXzLipidTestData(callbackRegister, userId, timeText,"1", toDecimal(tgValue), toDecimal(tcValue), toDecimal(hdlValue), toDecimal(ldlValue));
    }

    @Override
    public void onSelectedChanged(PickValueView view, Object value1, Object value2, Object value3) {
        // value1 is the integer wheel and value2 the hundredths wheel; both are unboxed into the
        // matching pair before its label is redrawn. A view matching none of the four is ignored.
        if (view == mPickNumViewTG) {
            tgValue[0] = (int)value1;
            tgValue[1] = (int)value2;
            tv_tg.setText(toDecimal(tgValue)+"");
        } else if (view == mPickNumViewTC) {
            tcValue[0] = (int)value1;
            tcValue[1] = (int)value2;
            tv_tc.setText(toDecimal(tcValue)+"");
        } else if (view == mPickNumViewHDL) {
            hdlValue[0] = (int)value1;
            hdlValue[1] = (int)value2;
            tv_hdl_c.setText(toDecimal(hdlValue)+"");
        } else if (view == mPickNumViewLDL) {
            ldlValue[0] = (int)value1;
            ldlValue[1] = (int)value2;
            tv_ldl_c.setText(toDecimal(ldlValue)+"");
        }
    }

    // 将选择窗口移出底部
    private void hideWindow() {
        // Uses the measured height to push the window below the bottom edge by its full height;
        // for example, a 500-pixel window gets bottom margin -500.
        int windowH = mLlWindow.getMeasuredHeight();
        layoutParams.setMargins(0, 0, 0, 0-windowH);
        mLlWindow.setLayoutParams(layoutParams);

        // Tells the content layout that the window is hidden again, the counterpart of the true
        // set when a picker is shown.
        mRlContent.setWindowShowing(false);
    }

    // 0~3 显示对应数值选择器，大于3显示时间选择器
    private void showPicker(int which) {
        // Hides all four value pickers first. For 0 to 3 the matching one in pickViews order is
        // shown and the time picker hidden; any larger number shows only the time picker.
        for (int i = 0; i < pickViews.length; i++) {
            pickViews[i].setVisibility(View.GONE);
        }
        if (which > 3) {
            mPickTimeView.setVisibility(View.VISIBLE);
        } else {
            mPickTimeView.setVisibility(View.GONE);
            pickViews[which].setVisibility(View.VISIBLE);
        }
    }
}
