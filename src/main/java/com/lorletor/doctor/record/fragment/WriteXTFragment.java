/*
 * Lets a user enter one blood glucose reading by hand (test time, test period and value), posts
 * it, then opens the result screen. initView fills the value options and wires three rows. Each
 * row slides up a shared bottom picker window showing one of three pickers, and scrolling the
 * content slides it away again. The pickers write back into shared fields (testTime, periodIndex,
 * xtValue) and their labels. Test periods are fetched first; until they arrive the period row has
 * no click listener and submit does nothing. Submit checks the time and posts the reading through
 * submitValue; onTestSaved then stores the returned id and moves on to XTResultActivity.
 */
package com.lorletor.doctor.record.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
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
import com.lorletor.doctor.record.XTResultActivity;
import com.lorletor.doctor.record.bean.TimeBean;
import com.lorletor.doctor.record.bean.XTResultBean;
import com.lorletor.doctor.record.view.ObserverRelativeLayout;
import com.lorletor.doctor.record.view.PickTimeView;
import com.lorletor.doctor.record.view.PickValueView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：manual blood glucose writing page
 */

public class WriteXTFragment extends BaseFragment {


    @ViewId(R.id.writeXT_llWindow)
    private LinearLayout mLlWindow;

    @ViewId(R.id.writeXT_rlPeriod)
    private RelativeLayout mRlPeriod;
    @ViewId(R.id.writeXT_rlTime)
    private RelativeLayout mRlTime;
    @ViewId(R.id.writeXT_rlXt)
    private RelativeLayout mRlXt;

    @ViewId(R.id.tv_time)
    private TextView tv_time;//test time
    @ViewId(R.id.tv_time_period)
    private TextView tv_time_period;//Testing time period
    @ViewId(R.id.tv_xtValue)
    private TextView tv_xtValue;//Blood sugar value

    @ViewId(R.id.writeXT_pickType)
    private PickValueView mPickType;
    @ViewId(R.id.writeXT_pickTimeView)
    private PickTimeView mPickTime;
    @ViewId(R.id.writeXT_pickNum)
    private PickValueView mPickNum;

    /**
     * Integer range of the value picker; intOptions holds the 34 whole numbers 0 through 33.
     */
    private final int minValue = 0;
    private final int maxValue = 33;

    @ViewId(R.id.tv_sure)
    private TextView tv_sure;
    @ViewId(R.id.writeXT_rlContent)
    private ObserverRelativeLayout mRlContent;

    /**
     * Layout params of the picker window, shared and mutated by hideWindow and the row clicks: a
     * bottom margin of 0 shows the window, minus its height hides it.
     */
    private RelativeLayout.LayoutParams windowParams;

    /**
     * Whole-number column of the value picker; decimalOptions is the single-digit column 0 to 9.
     */
    private Integer[] intOptions;
    private Integer[] decimalOptions;

    /**
     * Text form of the test time as shown in tv_time; refreshed from that label on submit.
     */
    private String testTime;
    private Context activityContext;

    /**
     * Whole part and one decimal digit of the chosen reading, default 5.0; toDecimal joins them.
     */
    private int[] xtValue = new int[]{5, 0};

    /**
     * Test periods in server order, null until onPeriodsLoaded runs; periodIndex points into it
     * and periodNames is a parallel array of their names.
     */
    private List<TimeBean> timeBeans;
    private int periodIndex;
    private String[] periodNames;
    /**
     * Built by submitValue and completed with the server's id by onTestSaved.
     */
    private XTResultBean xtResult;

    private float screenWidth, screenHeight;

    /**
     * @param xtValue int[2]
     * @return double  formatted xtValue
     */
    private double toDecimal(int[] xtValue) {
        // Builds the number through text, so the second element is read as the digits after the
        // point: {5, 0} gives "5.0" → 5.0 and {12, 3} gives 12.3. The picker only offers 0 to 9
        // there, so it is one digit.
        if (xtValue.length == 2) {
            String s = xtValue[0] + "." + xtValue[1];
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0.0;
            }
        }

        // Any array whose length isn't 2 yields 0.0.
        return 0.0;
    }

    /**
     * moves the picker window out of sight below the content
     */
    private void hideWindow() {
        // Uses the measured height, so a window not yet laid out reports 0 and stays where it is.
        int windowHeight = mLlWindow.getHeight();
        this.windowParams
                .setMargins(0, 0, 0, -windowHeight);
        this.mLlWindow.setLayoutParams(windowParams);
    }

    private void loadTimePeriods() {
        // The two-argument onError is the failure path and offers a retry; the three-argument
        // overload receives the response body and is treated as the result.
        ApiRequests.getUserTestDataKpi(new LoadingCallback(activityContext) {
            @Override
            public void onError(String requestFlag, String errorMsg) {
                showRetryDialog();
            }

            @Override
            public void onError(String jsonString, String errorCode, String errorMsg) {
                onPeriodsLoaded(jsonString);
            }
        });
    }

    private void showRetryDialog() {
        try {
            // Retry calls loadTimePeriods again, which can lead back here; cancel finishes the
            // host cast to MeasureActivity, so this fragment must live in that activity.
            // Exceptions while building or showing the dialog are caught and logged.
            new AlertDialog.Builder(activityContext)
                    .setTitle("提示")
                    .setMessage("网络不给力，请重试！")
                    .setPositiveButton(
                            "重试",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadTimePeriods();
                                }
                            }
                    )
                    .setNegativeButton(
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MeasureActivity) activityContext).finish();
                                }
                            }
                    ).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openResultActivity() {
        Intent intent = new Intent(activityContext, XTResultActivity.class);
        // testId was filled in by onTestSaved just before this call; the host is finished so back
        // does not return to the form.
        intent.putExtra("testId", xtResult.testId);
        startActivity(intent);
        ((MeasureActivity) context).finish();
    }

    @Override
    protected void initView() {
        // Needs arguments carrying patientUserId; getArguments() must not be null here.
        this.userId = getArguments().getString("patientUserId");
        this.activityContext = this.getActivity();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;

        // begin for test time.
        this.testTime = DateUtils2.now();
        // tv_time starts at the current time and is what submit later reads back.
        this.tv_time.setText(this.testTime);

        this.mRlTime.setOnClickListener(this);
        // end for test time.

        // begin for test value.
        this.intOptions = new Integer[34];
        for (int i = 0; i < this.intOptions.length; i++) {
            // int i is 0 ~ 33, i + minValue is minValue ~ maxValue
            this.intOptions[i] = i + this.minValue;
        }

        this.decimalOptions = new Integer[10];
        for (int i = 0; i < this.decimalOptions.length; i++) {
            this.decimalOptions[i] = i;
        }

        // Submit and the value row share this fragment's onClick; the period row is wired only
        // after periods load.
        this.tv_sure.setOnClickListener(this);
        this.mRlXt.setOnClickListener(this);
        // end for test value.

        // begin for test time period.
        loadTimePeriods();
        // end for test time period.

        this.windowParams = (RelativeLayout.LayoutParams) this.mLlWindow.getLayoutParams();

        // Shows a point between the whole and decimal columns of the value picker.
        this.mPickNum.setUnitLeft(".");

        this.mPickNum.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(PickValueView pvView, Object left, Object right,
                          Object extra) {

                // Both columns hold Integer options, so the values unbox to int; the label updates
                // at once, e.g. 6 and 2 show 6.2.
                xtValue[0] = (int) left;
                xtValue[1] = (int) right;

                tv_xtValue.setText("" + toDecimal(xtValue));
            }
        });

        this.mPickType.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {

            @Override
            public void onSelectedChanged(PickValueView pvView, Object right, Object unitRight,
                          Object left) {

                // The first value after the view is the picked period name.
                String rightStr = (String) right;

                // Maps the picked name back to its index by the first equal name. With duplicate
                // names the first wins, and a name with no match leaves periodIndex unchanged.
                for (int i = 0; i < timeBeans.size(); i++) {
                    if (rightStr.equals(timeBeans.get(i).name)) {
                        periodIndex = i;
                        break;
                    }
                }

                tv_time_period.setText(rightStr);

            }
        });

        this.mPickTime.setViewType(2);
        this.mPickTime.setOnSelectedChangeListener(new PickTimeView.OnTimeSelectedListener() {

            @Override
            public void onTimeSelected(PickTimeView picker, long time) {
                // The label must track the picked time because submit reads the time from tv_time.
                testTime = DateUtils2.formatDateTime(time);
                tv_time.setText(testTime);
            }
        });

        this.mRlContent.setOnScrollListner(new ObserverRelativeLayout.OnScrollListener() {

            @Override
            public void onScroll() {
                // Any scroll of the content tucks the picker window away.
                hideWindow();
            }
        });


    }

    @Override
    public void initData() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_write_xt;
    }

    protected void submitValue(double bloodSugarValue) {

        // xtResult is created before the request because onTestSaved writes the returned id into
        // it.
        this.xtResult = new XTResultBean();
        this.xtResult.date = this.testTime;
        this.xtResult.xt_num = bloodSugarValue;

        // The three-argument onError receives the response body and passes it to onTestSaved; the
        // two-argument one only prints the message, so a failed save leaves the form open.
        // Requires timeBeans to be non-empty, which onClick checks; the value is sent as text,
        // e.g. 5.0 becomes "5.0".
        ApiRequests.addXtTestData(new LoadingCallback(activityContext) {

            @Override
            public void onError(String jsonString, String errorCode, String errorMsg) {
                onTestSaved(jsonString);
            }

            @Override
            public void onError(String requestFlag, String errorMsg) {
                if (errorMsg != null)
                    System.out.println(errorMsg);
            }
        }, this.testTime, this.timeBeans.get(this.periodIndex).code, "" + bloodSugarValue, "1", "" + userId, null);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    protected void onTestSaved(String jsonString) {
        JSONObject json;
        try {
            // optString gives an empty string when testDataId is absent, so the result screen
            // still opens; a body that isn't a JSON object is only logged and the form stays.
            json = new JSONObject(jsonString);

            this.xtResult.testId = json.optString("testDataId");
            this.openResultActivity();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onPeriodsLoaded(String jsonString) {
        // The list is replaced rather than appended to, so a retry starts afresh.
        this.timeBeans = new ArrayList<TimeBean>();

        JSONArray datas;
        try {
            // If parsing fails part way, the beans read so far are kept.
            datas = new JSONArray(jsonString);
            JSONObject json;
            TimeBean bean;

            for (int i = 0; i < datas.length(); i++) {
                json = datas.optJSONObject(i);
                bean = new TimeBean();

                bean.code = json.optString("code");
                bean.name = json.optString("name");

                this.timeBeans.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty list is handled like a network failure and offers a retry.
        if (this.timeBeans.size() > 0) {
            this.periodIndex = 0;
            this.tv_time_period.setText(this.timeBeans.get(this.periodIndex).name);
            // The period row becomes clickable only here, so periodNames exists whenever it is
            // tapped.
            this.mRlPeriod.setOnClickListener(this);

            this.periodNames = new String[this.timeBeans.size()];
            for (int j = 0; j < this.periodNames.length; j++) {
                this.periodNames[j] = this.timeBeans.get(j).name;
            }
        } else {
            showRetryDialog();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_sure:
                // This class fills tv_xtValue only when the value picker is opened or moved, so an
                // empty label means no value was chosen.
                if ("".equals(tv_xtValue.getText().toString().trim())) {
                    ToastUtil.show( "请选择血糖值！");
                    return;
                }

                try {
                    this.testTime = tv_time.getText().toString().trim();

                    // Times later than now are refused. If the label doesn't match this pattern,
                    // the parse error is only logged and submission goes on.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    //Judge the time
                    if (format.parse(WriteXTFragment.this.testTime).getTime() > new Date().getTime()) {
                        ToastUtil.show( "对不起，测量时间不能超过当前时间！");
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Without loaded periods there is no period code to send, so the tap is ignored
                // silently.
                if (this.timeBeans == null || this.timeBeans.isEmpty()) {
                    return;
                }
                submitValue(toDecimal(xtValue));
                break;
            case R.id.writeXT_rlPeriod:
                this.mPickTime.setVisibility(View.GONE);
                this.mPickNum.setVisibility(View.GONE);
                this.mPickType.setVisibility(View.VISIBLE);
                // Reopening the picker shows it and the label at the current period. periodIndex is
                // not changed here.
                this.mPickType.setValues(this.periodNames, this.periodNames[this.periodIndex]);
                // Zero bottom margin slides the window into view.
                this.windowParams.setMargins(0, 0, 0, 0);
                this.mLlWindow.setLayoutParams(this.windowParams);

                this.tv_time_period.setText("" + this.periodNames[this.periodIndex]);
                break;
            case R.id.writeXT_rlTime:
                this.mPickType.setVisibility(View.GONE);
                this.mPickNum.setVisibility(View.GONE);
                this.mPickTime.setVisibility(View.VISIBLE);
                this.windowParams.setMargins(0, 0, 0, 0);
                this.mLlWindow.setLayoutParams(this.windowParams);
                break;
            case R.id.writeXT_rlXt:
                this.mPickTime.setVisibility(View.GONE);
                this.mPickType.setVisibility(View.GONE);
                this.mPickNum.setVisibility(View.VISIBLE);
                // Opens at the current reading, e.g. 5 and 0 by default. The label is set right
                // away, so submit accepts the default without the picker being moved.
                this.mPickNum.setValues(
                        this.intOptions,
                        this.xtValue[0],
                        this.decimalOptions,
                        this.xtValue[1]);
                this.windowParams.setMargins(0, 0, 0, 0);
                this.mLlWindow.setLayoutParams(this.windowParams);
                this.tv_xtValue.setText("" + toDecimal(xtValue));
        }
    }
}
