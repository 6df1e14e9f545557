/*
 * Lets a user enter a urine-volume reading by hand for a chosen date and day or night period, and
 * send it to the server for the patient from the fragment arguments. initView fills the selectable
 * values, wires the date and volume rows to a shared bottom window holding a PickTimeView or
 * PickValueView, and copies picker and radio choices into fields and labels. Scrolling the content
 * area hides the window by pushing it below the bottom edge. Confirm checks the label is
 * non-empty, then checkAndSubmit applies the range rules and submitNl sends the data; a response
 * with a non-empty testDataId finishes the host MeasureActivity.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.record.MeasureActivity;
import com.lorletor.doctor.record.view.ObserverRelativeLayout;
import com.lorletor.doctor.record.view.PickTimeView;
import com.lorletor.doctor.record.view.PickValueView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手写尿量功能Fragment <class_name>WriteNLFragment</class_name>
 *
 */
public class WriteNLFragment extends BaseFragment {

    @ViewId(R.id.writeNL_llWindow)
    private LinearLayout mLlWindow;
    @ViewId(R.id.writeNL_rlContent)
    private ObserverRelativeLayout mRlContent;
    @ViewId(R.id.writeNL_rlTime)
    private RelativeLayout mRlTime;
    @ViewId(R.id.writeNL_rlNL)
    private RelativeLayout mRlNl;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.tv_nlValue)
    private TextView tv_nl;
    @ViewId(R.id.writeNL_pickNum)
    private PickValueView mPickNL;//尿量数值
    @ViewId(R.id.writeNL_pickDateView)
    private PickTimeView mPickDate;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;
    @ViewId(R.id.rg_nl)
    private RadioGroup rg_nl;

    /**
     * Shared params of mLlWindow; only its bottom margin is changed, 0 to show the window and
     * minus its height to hide it.
     */
    private RelativeLayout.LayoutParams windowParams;

    /**
     * Inclusive bounds for the picker values, giving 0 through 3000.
     */
    private final int minNl = 0;
    private final int maxNl = 3000;

    /**
     * Has max - min + 1 = 3001 entries, where index i holds the value i.
     */
    private Integer[] nlValues;
    /**
     * Current selection, updated by the picker and used to position it when the volume row opens.
     */
    private int nlValue = 400;//默认尿量

    private Context activityContext;
    private String selectedDate;
    /**
     * Sent with the reading: 1 for the day radio button and 2 for the night one, starting at 1.
     */
    private String timeOfDay = "1";

    /**
     * 校验尿量值，通过后提交
     */
    private void checkAndSubmit()
    {
        // Stays 0 when the label does not parse as an int, so non-numeric text gets the same
        // message as an empty or zero value.
        int nl = 0;
        try {
            nl = Integer.parseInt(tv_nl.getText().toString());
        } catch (NumberFormatException e) { }
        // Zero is refused, and so is anything above 3000: 3500 shows the limit message while 400
        // is submitted.
        if(nl!=0)
        {
            if(nl>3000)
                Toast.makeText(activityContext,"尿量值不能超过3000！",Toast.LENGTH_LONG).show();
            else
                submitNl(nl);
        }else
            Toast.makeText(activityContext,"尿量值不能为空或0！",Toast.LENGTH_LONG).show();
    }
    /**
     * 结束尿量测量界面
     */
    private void finishMeasure()
    {
        ((MeasureActivity)context).finish();
    }
    /**
     * 将时间选择器、尿量选择器所在窗口移到底部之外隐藏
     */
    private void adjustWindowOffset()
    {
        // For a 500 px tall window the bottom margin becomes -500, placing it just outside the
        // visible area.
        int linearHeight = mLlWindow.getHeight();
        windowParams.setMargins(0, 0, 0,
                -linearHeight);
        mLlWindow.setLayoutParams(windowParams);
    }
    /**
     * 提交尿量信息
     * @param nl 尿量值
     */
    private void submitNl(int nl)
    {
        LoadingCallback callback = new LoadingCallback(activityContext)
        {
            @Override
            public void onError(String step, String errorNo) {
                ToastUtils.show("提交失败，请重试！");
            }

            // The response data is read in this three-argument overload: a non-empty testDataId
            // ends the measurement, anything else asks the user to retry.
            @Override
            public void onError(String data, String code, String message) {
                try {
                    String testDataId = new JSONObject(data).optString("testDataId");
                    // optString gives an empty string when the key is missing, which leads to the
                    // retry message.
                    if (testDataId != null && !testDataId.equals(""))
                        finishMeasure();
                    else
                        Toast.makeText(context, "添加数据失败，请重试！", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The date sent is whatever the label shows, in yyyy-MM-dd form from initView or the
        // picker.
        selectedDate = tv_time.getText().toString().trim();
        ApiRequests.addNlTestData(callback,userId,selectedDate,timeOfDay,nl+"","1");
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_write_nl;
    }

    @Override
    protected void initView() {
        userId = getArguments().getString("patientUserId");
        activityContext = getActivity();

        // Restores the day value should the field ever be null when the view is rebuilt.
        if(timeOfDay==null)
            timeOfDay = "1";
        // Defaults the label and selectedDate to today's date, with no time part.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        selectedDate = sdf.format(date);

        mRlTime.setOnClickListener(this);
        tv_time.setText(selectedDate);
        tv_sure.setOnClickListener(this);
        // Only the two known radio ids change timeOfDay; any other id leaves the previous value.
        rg_nl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.rb_day:
                        timeOfDay = "1";
                        break;
                    case R.id.rb_night:
                        timeOfDay = "2";
                        break;
                }
            }
        });
        /*设置尿量值选择*/
        nlValues = new Integer[(maxNl - minNl+1)];
        for (int i=0; i<nlValues.length; i++) {
            nlValues[i] = minNl + i;
        }
        mRlNl.setOnClickListener(this);
        // Captured before any click or scroll can reach adjustWindowOffset or onClick, both of
        // which modify it.
        windowParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();
        /*设置尿量选择控件步长*/
        mPickNL.setLeftStep(10);
        mPickNL.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelectedChanged(PickValueView view, Object value, Object secondValue, Object data) {
                // The picker only receives nlValues, so the value is an Integer and the cast
                // holds.
                nlValue = (Integer) value;
                tv_nl.setText(nlValue + "");
            }
        });
        /*时间选择控件*/
        mPickDate.setViewType(1);
        mPickDate.setOnSelectedChangeListener(new PickTimeView.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(PickTimeView pickView, long timeStamp) {
                // Date-only formatting, matching the yyyy-MM-dd default set above.
                selectedDate = DateUtils2.formatDate(timeStamp);
                tv_time.setText(selectedDate);
            }
        });
        mPickDate.setIsCurrentTimeMax(true);
        /*设置内容区域滑动监听，弹出框随之滑动*/
        mRlContent.setOnScrollListner(new ObserverRelativeLayout.OnScrollListener() {
            // Any scroll of the content hides the open picker window.
            @Override
            public void onScroll() {
                adjustWindowOffset();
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
            case R.id.writeNL_rlTime:
                mPickNL.setVisibility(View.GONE);
                mPickDate.setVisibility(View.VISIBLE);
                windowParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(windowParams);
                break;
            case R.id.writeNL_rlNL:
                mPickDate.setVisibility(View.GONE);
                mPickNL.setVisibility(View.VISIBLE);
                windowParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(windowParams);
                // Positions the picker on the current value, 400 on first use, and writes it to
                // the label so confirm has something to check.
                mPickNL.setValues(nlValues,nlValue);
                tv_nl.setText(nlValue+"");
                break;
            case R.id.tv_sure:
                // Guards the empty label first; checkAndSubmit repeats the parse and also rejects
                // zero and values over 3000.
                String nl = tv_nl.getText().toString().trim();
                if("".equals(nl))
                {
                    ToastUtils.show("请选择尿量值！");
                    break;
                }
                // checkAndSubmit does the numeric range check and submits on success.
                checkAndSubmit();
                break;
            default:
                break;
        }
    }
}
