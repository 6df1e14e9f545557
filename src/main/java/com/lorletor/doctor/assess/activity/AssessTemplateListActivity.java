/*
 * Lists the assessment templates of one category and department, and opens the chosen one as a web
 * page. The category id, department id and patient id arrive as extras, and initData requests the
 * templates with the category and the department. The response feeds one adapter, whose item click
 * builds the page URL and starts WebViewActivity with request code 2. The result starts as
 * RESULT_CANCELED and becomes RESULT_OK only when that page reports completion, which is what lets
 * AssessCategoryActivity close behind it.
 */
package com.lorletor.doctor.assess.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.assess.adapter.AssessTemplateAdapter;
import com.lorletor.doctor.assess.bean.AssessTemplateBean;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.AssessmentApi;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;

/**
 * 选择评估表
 */
public class AssessTemplateListActivity extends BaseActivity {
    @ViewId(R.id.activityAssessTemplate_lv_template)
    private ListView lvTemplate;

    private String patientId;
    private String assessmentCategoryId;
    private int deptId;
    private AssessTemplateAdapter adapter;
    private ArrayList<AssessTemplateBean> templates;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_assess_template_list;
    }

    @Override
    protected void initView() {
        // Set first, so that leaving by back or by any other path reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        headBar.setTitle("选择评估表");
        patientId = getIntent().getStringExtra("patientId");
        assessmentCategoryId = getIntent().getStringExtra("assessmentCategoryId");
        // Falls back to -1 when the intent carries no int extra under "deptId".
        deptId = getIntent().getIntExtra("deptId", -1);

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        AssessmentApi.getAssessmentTemplate(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String resultData, String resultCode, String message) {
                templates = JsonUtils.fromJson(resultData, new TypeReference<ArrayList<AssessTemplateBean>>() {
                });
                refreshAdapter();
            }
        }, assessmentCategoryId, deptId);
    }


    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new AssessTemplateAdapter(templates, currentActivity);
            lvTemplate.setAdapter(adapter);
            lvTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The template id, patient id and inherited userId are joined into the query
                    // as they are; for template id 7 and patient id 12 the path ends
                    // "pinggb_detail.htm?moudleId=7&userId=12&staffUserId=" followed by userId and
                    // "&flag=1&vType=YS".
                    String url = ApiConfig.BASE_URL + "/newc/pingg/pinggb_detail.htm?moudleId=" + templates.get(position).templateId + "&userId=" + patientId + "&staffUserId=" + userId
                            + "&flag=1&vType=YS";
                    Intent intent = new Intent(currentActivity, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "" + url);
                    bundle.putString("titleName", "评估表详情");
                    intent.putExtras(bundle);
                    // Request code 2 is the code matched in onActivityResult below.
                    AssessTemplateListActivity.this.startActivityForResult(intent, 2);
                }
            });
        } else {
            adapter.setItems(templates);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
