/*
 * Shows one temperature measurement fetched by the testId extra. initView sets up the header and
 * calls loadResult; its callback passes the reply to parseResult, which fills a TemperatureBean
 * and the symptom text and then calls bindResult. bindResult shows the time, value and result text
 * and moves a marker over a coloured bar to the band the temperature falls in. The right header
 * action "历史记录" is added only when the isWrite extra is true, which is the default, and it opens
 * the history screen once data has loaded.
 */
package com.lorletor.doctor.record;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.ViewUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.bean.TemperatureBean;

import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureResultActivity extends BaseActivity {

    /**
     * Id of the measurement to fetch, taken from the intent in initView.
     */
    private String testId;

    @ViewId(R.id.activityTemperature_tv_symptom)
    private TextView tvSymptom;

    @ViewId(R.id.activityTemperature_tv_temperature)
    private TextView tvTemperature;

    @ViewId(R.id.activityTemperature_tv_typeName)
    private TextView tvTypeName;

    @ViewId(R.id.activityTemperature_ll_bar)
    private LinearLayout llBar;

    @ViewId(R.id.activityTemperature_ll_mark)
    private LinearLayout llMark;

    @ViewId(R.id.activityTemperature_tv_result)
    private TextView tv_result;

    @ViewId(R.id.activityTemperature_tv_test_time)
    private TextView tv_test_time;

    @ViewId(R.id.activityTemperature_iv_progressbar)
    private ImageView ivProgressbar;

    /**
     * Defaults to true when the extra is absent, which shows the history action.
     */
    private boolean isWriteMode;

    /**
     * Null until parseResult runs, which onHeadRightClick checks.
     */
    private TemperatureBean temperatureBean;
    private Context context;

    /**
     * The bar is split into six equal bands with upper bounds 36.1, 37.3, 38.1, 39.1 and 41.0,
     * each inclusive. The marker is centred on its band's midpoint, at an odd twelfth of the bar
     * width. The bar is taken to be horizontally centred on the screen, so half the spare width is
     * added before half the marker width is subtracted.
     */
    private void updateMarkerPosition(double temperature) {

        int parentWidth;
        int barWidth;
        int markWidth;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        parentWidth = dm.widthPixels;// 屏幕的宽度
        barWidth = ViewUtils.measureWidth(ivProgressbar);// 获取进度条的宽度
        markWidth = ViewUtils.measureWidth(llMark);// 箭头的宽度
        int margin;

        if (temperature <= 36.1) {
            // Multiplying before dividing keeps integer precision. Example: screen 1080, bar 960,
            // marker 40 at 37.0 degrees gives the second band, 960*3/12 + (1080-960)/2 - 40/2 =
            // 240 + 60 - 20 = 280.
            margin = barWidth * 1 / 12 + (parentWidth - barWidth) / 2 - markWidth / 2;
            llMark.setBackgroundResource(R.drawable.icon_33);
        } else if (temperature <= 37.3) {
            margin = barWidth * 3 / 12 + (parentWidth - barWidth) / 2 - markWidth / 2;
            llMark.setBackgroundResource(R.drawable.icon_30);
        } else if (temperature <= 38.1) {
            margin = barWidth * 5 / 12 + (parentWidth - barWidth) / 2 - markWidth / 2;
            llMark.setBackgroundResource(R.drawable.icon_31);
        } else if (temperature <= 39.1) {
            margin = barWidth * 7 / 12 + (parentWidth - barWidth) / 2 - markWidth / 2;
            llMark.setBackgroundResource(R.drawable.icon_32);
        } else if (temperature <= 41.0) {
            margin = barWidth * 9 / 12 + (parentWidth - barWidth) / 2 - markWidth / 2;
            llMark.setBackgroundResource(R.drawable.icon_34);
        } else {
            margin = barWidth * 11 / 12 + (parentWidth - barWidth) / 2 - markWidth / 2;
            llMark.setBackgroundResource(R.drawable.icon_34_1);
        }
        // Only the left margin is set, so the marker's position comes entirely from the computed
        // offset.
        LinearLayout.LayoutParams ll_layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_layout_params.setMargins(margin, 0, 0, 0);
        llMark.setLayoutParams(ll_layout_params);

    }

    private void loadResult() {

        ApiRequests.getTestDataById(new ApiCallback(context) {
            @Override
            protected void onSuccess(String result, String retCode, String retInformation) {
                // A successful reply is passed straight to parseResult on the activity.
                TemperatureResultActivity.this.parseResult(result);
            }
        }, testId);
    }

    private void bindResult() {

        // optString never returns null, so this check is safe on a missing time; only the text
        // before the first space is shown.
        if (temperatureBean.testTime.contains(" ")) {
            temperatureBean.testTime = temperatureBean.testTime.split(" ")[0];
        }

        tv_test_time.setText(temperatureBean.testTime);
        tvTemperature.setText(temperatureBean.temperature);
        tv_result.setText(temperatureBean.userAlertResult);

        // An empty or non-numeric temperature leaves the marker where it is, while the texts above
        // are still shown.
        try {
            updateMarkerPosition(Double.parseDouble(temperatureBean.temperature));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    protected void parseResult(String result) {
        try {
            JSONObject rootobj = new JSONObject(result);

            JSONObject dataObj = rootobj.optJSONObject("dataDets");

            temperatureBean = new TemperatureBean();

            temperatureBean.testId = rootobj.optString("testDataId");
            temperatureBean.userAlertResult = rootobj.optString("userAlertResult");
            temperatureBean.testTime = rootobj.optString("testTime");
            // The temperature lives in the nested dataDets object; when that object is missing the
            // value becomes an empty string.
            temperatureBean.temperature = dataObj != null ? dataObj.optString("TEM_SUB") : "";
            temperatureBean.kpiCode = rootobj.optString("kpiCode");
            temperatureBean.kpiTitle = rootobj.optString("kpiTitle");

            temperatureBean.diet = rootobj.optString("diet");
            temperatureBean.symptom = rootobj.optString("symptom");

            temperatureBean.userId = rootobj.optString("userId");

            tvTypeName.setText("症状");

            // An empty symptom keeps whatever the layout already shows in that view.
            if (!TextUtils.isEmpty(temperatureBean.symptom)) {
                tvSymptom.setText(temperatureBean.symptom);
            }

            bindResult();
        } catch (JSONException e) {
            // A reply that is not a JSON object leaves temperatureBean unset, so nothing is shown
            // and the history action stays inactive.
            e.printStackTrace();
        }
    }


    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_temperature_result;
    }

    @Override
    protected void initView() {
        // Must be set before loadResult, which hands context to the callback.
        context = this;
        testId = getIntent().getStringExtra("testId");
        isWriteMode = getIntent().getBooleanExtra("isWrite", true);

        headBar.setTitle("测量结果");
        if (isWriteMode) {
            headBar.setRightTextView("历史记录");
        }
        loadResult();
    }

    @Override
    protected void onHeadRightClick() {
        // Ignores taps until the result has loaded, because the history screen needs the userId
        // from the reply.
        if (temperatureBean == null) {
            return;
        }
        // Opens history for this user with record type 9.
        Navigator.startRecordHistory(currentActivity, temperatureBean.userId, 9);
    }

    @Override
    public void onClick(View v) {

    }
}
