/*
 * Loads one patient's daily peak-flow result for a given test record and displays it. initView
 * reads the two ids from the intent, titles the head bar and starts requestResult. The request's
 * success callback parses the JSON into flszResult and calls showResult, which fills the text
 * views and binds the bean's dataList to the list view through FlszResultAdapter.
 */
package com.lorletor.doctor.record;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.FlszResultAdapter;
import com.lorletor.doctor.record.bean.FlszResultBean;

public class FlszResultActivity extends BaseActivity {
    @ViewId(R.id.tv_date)
    private TextView tvDate;
    @ViewId(R.id.tv_symptom)
    private TextView tvSymptom;
    @ViewId(R.id.tv_variation)
    private TextView tvVariation;
    @ViewId(R.id.tv_flsz)
    private TextView tvFlsz;
    @ViewId(R.id.lv_flsz)
    private ListView lvFlsz;
    private FlszResultBean flszResult;
    private FlszResultAdapter adapter;

    private String testDataId;
    private String patientUserId;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_flsz_result;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        // Both ids come from the intent and are passed to the request as patientUserId followed by
        // testDataId.
        testDataId = this.getIntent().getStringExtra("testDataId");
        patientUserId = this.getIntent().getStringExtra("patientUserId");
        headBar.setTitle("当日峰流速值");
        headBar.setRightTextView("历史记录");

        requestResult();
    }

    @Override
    protected void initData() {

    }

    private void requestResult() {
        // The call is asynchronous. Until it succeeds, the views keep whatever the layout gave
        // them.
        ApiRequests.getTodayFlsz(new ApiCallback() {
            @Override
            protected void onSuccess(String jsonData, String message, String jsonPage) {
                // The anonymous TypeReference subclass tells the parser the target type
                // FlszResultBean.
                flszResult = JsonUtils.fromJson(jsonData, new TypeReference<FlszResultBean>() {
                });
                showResult();
            }
        }, patientUserId, testDataId);
    }

    private void showResult() {
        // If parsing yielded null, nothing is shown and no adapter is set.
        if (flszResult != null) {
            tvDate.setText(flszResult.testDate);
            tvSymptom.setText(flszResult.symptoms);
            tvVariation.setText(flszResult.variationRate);
            tvFlsz.setText(flszResult.maxOfHistory);
            // A new adapter is built from dataList on every call, replacing any earlier one.
            adapter = new FlszResultAdapter(flszResult.dataList, currentActivity);
            lvFlsz.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onHeadRightClick() {


    }
}
