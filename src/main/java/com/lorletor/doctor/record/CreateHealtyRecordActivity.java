/*
 * Shows a patient's health record as tabs over one web view area. A RadioGroup picks the tab, and
 * each tab adds a fresh AssessWebviewFragment whose page URL is built from the assessment report
 * id. The assessment page is added at start-up, while a summary request fills the title, record id
 * and template name and supplies templateId. Three tabs need that templateId, so the
 * checked-change listener ignores them until the summary has arrived. The summary callback then
 * re-checks such a tab if one was picked earlier.
 */
package com.lorletor.doctor.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.fragment.AssessWebviewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateHealtyRecordActivity extends BaseActivity {

    @ViewId(R.id.activityCreateHealtyRecord_tv_record_id)
    private TextView tvProfileId;

    @ViewId(R.id.activityCreateHealtyRecord_tv_ill_name)
    private TextView tvTemplateName;

    @ViewId(R.id.activityCreateHealtyRecord_rg_types)
    private RadioGroup rgTypes;

    /**
     * Holds the most recently added page fragment; each tab change replaces it with a new
     * instance.
     */
    private AssessWebviewFragment assessFragment;

    private String recordId;

    private String assessmentReportId;

    /**
     * Null until the summary arrives. After that it is never null, since optString yields an empty
     * string for a missing key, so any successful response unblocks the template tabs.
     */
    private String templateId;

    private String templateName;

    /**
     * Set from the patientId extra, then overwritten by userId from the summary response.
     */
    private String patientId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_create_healty_record;
    }

    /**
     * Builds the title as the name, then sex and age in parentheses: age 30 and sex "M" give
     * "Name(M, 30)", and age 0 shows sex alone. An empty sex counts as missing, so age 0 and no
     * sex give the name alone.
     */
    private void updateTitle(int age,String sex,String userName) {
        StringBuilder sb =new StringBuilder();
        sb.append(userName);
        if(age > 0 || !TextUtils.isEmpty(sex) ){
            sb.append("(");
            if (age <= 0) {
                sb.append(sex);
            } else if (TextUtils.isEmpty(sex)) {
                sb.append(age);
            } else {
                sb.append(sex)
                        .append(", ")
                        .append(age);
            }
            sb.append(")");
        }
        // The record id and template name are shown here as well, so they must be assigned before
        // this call, as loadSummary does.
        headBar.setTitle(sb.toString());
        tvProfileId.setText(recordId);
        tvTemplateName.setText(templateName);
    }

    private void loadSummary() {
        // Only onSuccess is handled here; until it runs, templateId stays null and the template
        // tabs stay inert.
        ApiRequests.getUserHealtySummary(new ApiCallback() {
            @Override
            protected void onSuccess(String result, String totalPage, String totalRecord) {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    String sex = rootObject.optString("sex");//性别
                    // optInt gives 0 when age is missing, which updateTitle treats as no age.
                    int age = rootObject.optInt("age");//年龄
                    String userName = rootObject.optString("userName");//名字
                    recordId = rootObject.optString("healtyRecordId");
                    // Until this response arrives templateId is null, so a template tab picked
                    // earlier is loaded here instead.
                    templateId = rootObject.optString("templateId");
                    templateName = rootObject.optString("templateName");
                    patientId = rootObject.optString("userId");
                    updateTitle(age,sex,userName);
                    // RadioGroup.check does nothing when given the id that is already checked, so
                    // clearCheck resets the group first. That fires the listener with -1, which
                    // matches no case. The second call then fires it again with the tab, now that
                    // templateId is set.
                    int checkedId = rgTypes.getCheckedRadioButtonId();
                    if (isTemplateTab(checkedId)) {
                        rgTypes.clearCheck();
                        rgTypes.check(checkedId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },assessmentReportId);
    }

    /**
     * The three tabs whose URLs carry templateId.
     */
    private boolean isTemplateTab(int id) {
        return id == R.id.activityCreateHealtyRecord_rb_test
                || id == R.id.activityCreateHealtyRecord_rb_medicalHistory
                || id == R.id.activityCreateHealtyRecord_rb_drugUseSituation;
    }

    @Override
    protected void initView() {
        assessmentReportId = getIntent().getStringExtra("assessmentReportId");
        patientId = getIntent().getStringExtra("patientId");
        // The request is asynchronous, so the listener set below can fire before templateId is
        // assigned.
        loadSummary();
        rgTypes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An ignored tap leaves the radio checked while the previous page keeps showing;
                // loadSummary re-checks it later to load the page.
                if (templateId == null && isTemplateTab(checkedId)) {
                    return;
                }
                switch (checkedId) {
                    case R.id.activityCreateHealtyRecord_rb_assessment:
                        // Builds the same URL as the default page added at the end of initView.
                        assessFragment = new AssessWebviewFragment();
                        String seUrl = ApiConfig.WEB_BASE_URL+"newc/jiankda/jiandpg.htm?vType=YS&"
                                +"assessmentReportId="+assessmentReportId;
                        Bundle sBundle = new Bundle();
                        sBundle.putString("url", seUrl);
                        assessFragment.setArguments(sBundle);
                        addFragment(assessFragment, R.id.activityCreateHealtyRecord_fl_webview);
                        break;
                    case R.id.activityCreateHealtyRecord_rb_test:
                        assessFragment = new AssessWebviewFragment();
                        // Template tabs send a templateTypeId together with assessmentReportId and
                        // templateId. Because of the guard above, they never run while templateId
                        // is null.
                        String soUrl = ApiConfig.TEMPLATE_BASE_URL+"Temp?templateTypeId=b1aff62da61e4e1abdf61053bbdb4cdd&"
                                +"assessmentReportId="+ assessmentReportId+"&templateId="+templateId;
                        Bundle soBundle = new Bundle();
                        soBundle.putString("url", soUrl);
                        assessFragment.setArguments(soBundle);
                        addFragment(assessFragment, R.id.activityCreateHealtyRecord_fl_webview);
                        break;
                    case R.id.activityCreateHealtyRecord_rb_medicalHistory:
                        assessFragment = new AssessWebviewFragment();
                        // This tab sends three comma-separated type ids in a single templateTypeId
                        // parameter.
                        String mUrl = ApiConfig.TEMPLATE_BASE_URL + "illInfo?templateTypeId=e200b7c09365404298126a8fede68ee5," +
                                "c7a16bc19c2740a6bbcd48192e041721,af0a21197a56453294d1fc64bf10c0d5&" +
                                "assessmentReportId="+assessmentReportId+"&templateId="+templateId;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("url", mUrl);
                        assessFragment.setArguments(mBundle);
                        addFragment(assessFragment, R.id.activityCreateHealtyRecord_fl_webview);
                        break;
                    case R.id.activityCreateHealtyRecord_rb_userInfo:
                        // Like the assessment tab, this page needs only assessmentReportId, so it
                        // works before the summary arrives.
                        assessFragment = new AssessWebviewFragment();
                        String rUrl = ApiConfig.WEB_BASE_URL + "newc/jiankda/gerxx.htm?vType=YS&" +
                                "assessmentReportId="+assessmentReportId;
                        Bundle rBundle = new Bundle();
                        rBundle.putString("url", rUrl);
                        assessFragment.setArguments(rBundle);
                        addFragment(assessFragment, R.id.activityCreateHealtyRecord_fl_webview);
                        break;
                    case R.id.activityCreateHealtyRecord_rb_drugUseSituation:
                        assessFragment = new AssessWebviewFragment();
                        String dUrl = ApiConfig.TEMPLATE_BASE_URL + "Temp?templateTypeId=e4f2b8ffaafd4ee99aeabad3db187230&"+
                                "assessmentReportId="+assessmentReportId+"&templateId="+templateId;

                        Bundle dBundle = new Bundle();
                        dBundle.putString("url", dUrl);
                        assessFragment.setArguments(dBundle);
                        addFragment(assessFragment, R.id.activityCreateHealtyRecord_fl_webview);
                        break;
                }
            }
        });
        // 默认显示评估页面
        assessFragment = new AssessWebviewFragment();
        // The default page is added directly rather than by checking a radio button, so the
        // listener does not run and this code marks no tab as checked.
        String seUrl = ApiConfig.WEB_BASE_URL+"newc/jiankda/jiandpg.htm?vType=YS&"
                +"assessmentReportId="+assessmentReportId;
        Bundle sBundle = new Bundle();
        sBundle.putString("url", seUrl);
        assessFragment.setArguments(sBundle);
        addFragment(assessFragment, R.id.activityCreateHealtyRecord_fl_webview);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
