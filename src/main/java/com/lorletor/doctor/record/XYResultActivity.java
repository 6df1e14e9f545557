/*
 * Shows the details of one test, fetched from the server by the test id passed in the launching
 * intent. initView reads that id and calls loadResult. A successful answer goes to parseResult,
 * which turns the JSON into an XYResultBean held in result, and showResult then copies it into the
 * views and the readings list. The head bar's right button opens the history screen for the
 * result's user, but only once result has been set.
 */
package com.lorletor.doctor.record;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.adapter.XYHistoryAdapter;
import com.lorletor.doctor.record.bean.UserTestDataSymptom;
import com.lorletor.doctor.record.bean.XYHistoryBean;
import com.lorletor.doctor.record.bean.XYResultBean;
import com.lorletor.doctor.widget.MyListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class XYResultActivity extends BaseActivity {

    @ViewId(R.id.tv_test_time)
    private TextView tv_test_time;
    @ViewId(R.id.tv_ssy)
    private TextView tv_ssy;
    @ViewId(R.id.tv_szy)
    private TextView tv_szy;
    @ViewId(R.id.tv_xl)
    private TextView tv_xl;
    @ViewId(R.id.tv_symptom)
    private TextView tv_symptom;
    @ViewId(R.id.mlv_xy_result)
    private MyListView mlv_xy_result;
    @ViewId(R.id.tv_suggest)
    private TextView tv_suggest;
    @ViewId(R.id.tv_result)
    private TextView tv_result;
    @ViewId(R.id.tv_testEnvironment)
    private TextView tv_testEnvironment;
    @ViewId(R.id.tv_period)
    private TextView tv_period;
    @ViewId(R.id.tv_test_num)
    private TextView tv_test_num;

    private XYHistoryAdapter adapter;
    /**
     * Test id taken from the launching intent and sent with the request; it is null when the
     * intent has no such extra.
     */
    private String testId;
    /**
     * Stays null until a response reaches parseResult, and onHeadRightClick relies on that to
     * ignore early taps.
     */
    private XYResultBean result;
    /**
     * Assigned in initView before loadResult runs, because the loading callback is constructed
     * with it.
     */
    private Context context;

    /**
     * Only a successful answer continues, into parseResult; the failure handler is empty, so on
     * failure the views keep their layout defaults.
     */
    private void loadResult() {
        ApiRequests.getTestDataInfo(new LoadingCallback(context) {
            @Override
            public void onFailure(String response, String responseStr) {
            }

            @Override
            public void onSuccess(String response, String responseStr, String tag) {
                parseResult(response);
            }
        }, testId);
    }

    /**
     * Does nothing while result is null; otherwise it fills the views from the fields parseResult
     * set.
     */
    private void showResult() {
        if (result != null) {
            tv_test_time.setText(result.testTime);
            tv_ssy.setText(result.ssy_num);
            tv_szy.setText(result.szy_num);
            tv_xl.setText(result.xl_num);
            tv_suggest.setText(result.userHealthySuggest);
            tv_result.setText(result.userAlertResult);
            tv_testEnvironment.setText(result.testEnvName);

            // The readings list gets an adapter only when it has at least one entry, so an empty
            // or absent list leaves the list view as it was.
            if (result.xyTestDataVoList != null && result.xyTestDataVoList.size() > 0) {
                adapter = new XYHistoryAdapter(result.xyTestDataVoList, currentActivity);
                mlv_xy_result.setAdapter(adapter);
            }
            if (result.symptomList != null && result.symptomList.size() > 0) {
                // Joins the symptom names with the separator mark, so names A, B and C give A、B、C;
                // an empty or absent list shows the fixed placeholder text instead.
                String symptoms = "";
                for (int i = 0; i < result.symptomList.size(); i++) {
                    if (i == 0) {
                        symptoms += result.symptomList.get(i).symptomName;
                    } else {
                        symptoms += "、" + result.symptomList.get(i).symptomName;
                    }
                }
                tv_symptom.setText(symptoms);
            } else {
                tv_symptom.setText("无症状");
            }
            // Period and count keep their layout text when the response leaves them empty; a count
            // of 3 is shown as 3 followed by the unit suffix.
            if (!TextUtils.isEmpty(result.testTimeName)) {
                tv_period.setText(result.testTimeName);
            }
            if (!TextUtils.isEmpty(result.testCount)){
                tv_test_num.setText(result.testCount+"次");
            }
        }
    }

    /**
     * optString yields an empty string for a missing key, so an absent field becomes empty text
     * rather than null.
     */
    protected void parseResult(String response) {
        result = new XYResultBean();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The three readings sit in the nested dataDets object; an empty object stands in when
            // it is missing, so the three reads below give empty strings.
            JSONObject duration = jsonObject.optJSONObject("dataDets");
            if (duration == null) {
                duration = new JSONObject();
            }
            result.ssy_num = duration.optString("SSY");
            result.szy_num = duration.optString("SZY");
            result.xl_num = duration.optString("XL_OF_XY");
            result.testTime = jsonObject.optString("testTime");
            result.userHealthySuggest = jsonObject.optString("userHealthySuggest");
            result.userAlertResult = jsonObject.optString("userAlertResult");
            result.userId = jsonObject.optString("userId");
            result.testCount = jsonObject.optString("testCount");
            result.testTimeName = jsonObject.optString("testTimeName");
            result.testEnvId = jsonObject.optString("testEnvId");
            result.testEnvName = jsonObject.optString("testEnvName");
            // Each array is read back as its JSON text and handed to JsonUtils with a
            // TypeReference, so that Jackson can build the typed list.
            ArrayList<UserTestDataSymptom> userTestDataSymptoms = JsonUtils.fromJson(jsonObject.optString("symptomList"), new TypeReference<ArrayList<UserTestDataSymptom>>() {
            });
            result.symptomList = userTestDataSymptoms;
            ArrayList<XYHistoryBean> xyHistoryBeans = JsonUtils.fromJson(jsonObject.optString("xyTestDataVoList"), new TypeReference<ArrayList<XYHistoryBean>>() {
            });
            result.xyTestDataVoList = xyHistoryBeans;
            showResult();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_xy_result;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    /**
     * Sets context and testId first, because loadResult needs both.
     */
    @Override
    protected void initView() {
        context = this;
        headBar.setTitle("血压");
        headBar.setRightTextView("历史数据");
        testId = getIntent().getStringExtra("testId");
        loadResult();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onHeadRightClick() {
        // the result is not there until the request has answered
        if (result == null) {
            return;
        }
        // Opens the history screen for the user the shown result belongs to.
        Navigator.startRecordHistory(currentActivity, result.userId, 1);
    }
}
