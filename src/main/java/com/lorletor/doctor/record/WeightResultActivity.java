/*
 * Shows one weight measurement fetched by the testId extra. initView sets the header, including a
 * "历史数据" action, and calls loadResult; its callback passes the reply to parseResult. parseResult
 * fills a WeightResultBean from the nested dataDets values and calls bindResult. bindResult shows
 * BMI, weight, height and the result text, then moves a marker over a five-band bar according to
 * the BMI.
 */
package com.lorletor.doctor.record;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.bean.WeightResultBean;

import org.json.JSONException;
import org.json.JSONObject;

public class WeightResultActivity extends BaseActivity {

    private String testId;

    private Context context;

    @ViewId(R.id.tv_bmi)
    private TextView tv_bmi;

    @ViewId(R.id.iv_weight_progressbar)
    private ImageView iv_weight_progressbar;

    @ViewId(R.id.ll_weight_mark)
    private LinearLayout ll_weight_mark;

    @ViewId(R.id.tv_weight)
    private TextView tv_weight;

    @ViewId(R.id.tv_sg)
    private TextView tv_sg;

    @ViewId(R.id.tv_result)
    private TextView tv_result;

    /**
     * Null until parseResult succeeds, which onHeadRightClick checks.
     */
    private WeightResultBean weightBean;

    /**
     * Measures with UNSPECIFIED specs, so it returns the width the view wants rather than its
     * laid-out width, and it works even before layout has run.
     */
    private int measureWidth(View view) {
        int parentWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int parentHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(parentWidth, parentHeight);
        view.getMeasuredHeight();
        return view.getMeasuredWidth();
    }

    /**
     * Five equal bands with inclusive upper bounds 18.5, 25.0, 28.0 and 32.0; the marker is
     * centred on the band midpoint at an odd tenth of the bar width. A NaN BMI fails every
     * comparison and lands in the last band.
     */
    private void updateMarkerPosition(double bmi) {
        int parentWidth;
        int barWidth;
        int markWidth;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        parentWidth = dm.widthPixels;// 屏幕的宽度
        barWidth = measureWidth(iv_weight_progressbar);// 获取进度条的宽度
        markWidth = measureWidth(ll_weight_mark);// 箭头的宽度
        int margin;

        if (bmi <= 18.5) {
            // Example: screen 1080, bar 800, marker 40, BMI 17 gives 800*1/10 + (1080-800)/2 -
            // 40/2 = 80 + 140 - 20 = 200.
            margin = barWidth * 1 / 10 + (parentWidth - barWidth) / 2 - markWidth / 2;
            ll_weight_mark.setBackgroundResource(R.drawable.icon_33);
        } else if (bmi <= 25.0) {
            margin = barWidth * 3 / 10 + (parentWidth - barWidth) / 2 - markWidth / 2;
            ll_weight_mark.setBackgroundResource(R.drawable.icon_30);
        } else if (bmi <= 28.0) {
            margin = barWidth * 5 / 10 + (parentWidth - barWidth) / 2 - markWidth / 2;
            ll_weight_mark.setBackgroundResource(R.drawable.icon_31);
        } else if (bmi <= 32.0) {
            margin = barWidth * 7 / 10 + (parentWidth - barWidth) / 2 - markWidth / 2;
            ll_weight_mark.setBackgroundResource(R.drawable.icon_32);
        } else {
            margin = barWidth * 9 / 10 + (parentWidth - barWidth) / 2 - markWidth / 2;
            ll_weight_mark.setBackgroundResource(R.drawable.icon_34);
        }
        LinearLayout.LayoutParams ll_layout_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_layout_params.setMargins(margin, 0, 0, 0);
        ll_weight_mark.setLayoutParams(ll_layout_params);

    }

    private void loadResult() {
        ApiRequests.getTestDataEntry(new LoadingCallback(context) {
            @Override
            public void onError(String errorCode, String errorMessage) {

            }

            @Override
            public void onResult(String result, String retCode, String retInformation) {

                // Any reply that reaches onResult is parsed; retCode is not checked here.
                WeightResultActivity.this.parseResult(result);

            }
        }, testId);
    }

    private void bindResult() {

        // Concatenation turns the double into text, so a missing BMI shows as "NaN".
        tv_bmi.setText("" + weightBean.bmi);
        tv_weight.setText(weightBean.weight + "Kg");
        tv_result.setText(weightBean.userAlertResult);
        // Height is multiplied by 100 and appended with "cm"; for example, 1.5 is shown as
        // "150.0cm".
        tv_sg.setText(weightBean.stature * 100.0 + "cm");

        updateMarkerPosition(weightBean.bmi);
    }

    protected void parseResult(String result) {
        try {
            JSONObject rootobj = new JSONObject(result);

            JSONObject dataObj = rootobj.optJSONObject("dataDets");
            // An empty object stands in for a missing dataDets, so the optDouble calls below
            // return NaN instead of failing.
            if (dataObj == null) {
                dataObj = new JSONObject();
            }

            weightBean = new WeightResultBean();

            weightBean.testId = rootobj.optString("testDataId");
            weightBean.userAlertResult = rootobj.optString("userAlertResult");

            weightBean.userId = rootobj.optString("userId");
            weightBean.bmi = dataObj.optDouble("TZ_BMI");
            weightBean.stature = dataObj.optDouble("SG_OF_TZ");
            weightBean.weight = dataObj.optDouble("TZ_SUB");

            bindResult();
        } catch (JSONException e) {
            // Invalid JSON leaves weightBean unset, so nothing is bound and the history action
            // does nothing.
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_weight_result;
    }

    @Override
    protected void initView() {

        // Must be set before loadResult, which passes context to LoadingCallback.
        context = this;

        headBar.setTitle("体重");

        headBar.setRightTextView("历史数据");

        testId = getIntent().getStringExtra("testId");

        loadResult();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onHeadRightClick() {
        // Ignores taps until the result has loaded, since the history screen needs the userId.
        if (weightBean == null) {
            return;
        }
        // Opens history for this user with record type 5.
        Navigator.startRecordHistory(currentActivity, weightBean.userId, 5);
    }

    @Override
    public void onClick(View view) {

    }
}
