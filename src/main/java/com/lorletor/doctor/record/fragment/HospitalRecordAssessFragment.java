/*
 * Fetches the admission assessment summary for the admission id passed in the arguments and shows
 * it in two parts: diagnosis text lines and a list of complication assessments. initView must run
 * before initData, because the request uses the admissionId read from the arguments. The success
 * callback parses the response into assessBean, and showAssess then renders everything from that
 * field. Tapping an assessment row opens its detail page in a web view titled with the
 * assessment's name.
 */
package com.lorletor.doctor.record.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.ComplicationAssessAdapter;
import com.lorletor.doctor.record.bean.ComplicationAssessBean;
import com.lorletor.doctor.record.bean.HosptitalRecordAssessBean;
import com.lorletor.doctor.record.bean.UserIDCBean;
import com.lorletor.doctor.widget.MyListView;

/**
 * 入院记录
 *
 */
public class HospitalRecordAssessFragment extends BaseFragment {

    /**
     * Read from the "ADMISSION_ID" argument in initView and sent as the only key of the summary
     * request.
     */
    private String admissionId;
    private String createDate;
    private String targetId;

    @ViewId(R.id.fragmentHospitalRecord_ll_assess)
    private LinearLayout llAssess;

    @ViewId(R.id.fragmentHospitalRecord_mlv_assess)
    private MyListView mlvAssess;

    @ViewId(R.id.fragmentHospitalRecord_tv_main_diagnose)//主要诊断
    private TextView tvMainDiagnose;

    @ViewId(R.id.fragmentHospitalRecord_tv_diagnose)//次要诊断
    private TextView tvDiagnose;

    /**
     * Parsed response, kept in a field so the item click listener reads the same list that the
     * adapter shows.
     */
    private HosptitalRecordAssessBean assessBean;
    private String mainDiagnose;
    private String secondaryDiagnose;// 主要诊断/次要诊断


    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_hospital_record_assess;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        // Without arguments all three ids stay null, and getAdmissionAssessSummary is called with
        // a null admission id.
        if (getArguments() != null) {
            admissionId = getArguments().getString("ADMISSION_ID");
            createDate = getArguments().getString("CREATE_DATE");
            targetId = getArguments().getString("targetId");
        }
    }

    @Override
    protected void initData() {
        ApiRequests.getAdmissionAssessSummary(new ApiCallback(context) {
            @Override
            protected void onSuccess(String response, String code, String msg) {
                // fromJson can yield null, and showAssess handles that by showing the no-diagnosis
                // text and hiding the assessment block.
                assessBean = JsonUtils.fromJson(response, new TypeReference<HosptitalRecordAssessBean>() {});
                showAssess();
            }
        }, admissionId);
    }

    private void showAssess() {
        if (assessBean != null) {

            // 诊断内容显示
            if (assessBean.jbResultList != null && assessBean.jbResultList.size() > 0) {
                // Reset before joining so both texts are built only from this response.
                secondaryDiagnose = "";
                mainDiagnose = "";
                // Entries are scanned in list order. The one with orderIndex 1 becomes the main
                // diagnosis, and if several carry 1 the last one wins. If none does, mainDiagnose
                // stays empty and only the label is shown.
                for (int i = 0; i < assessBean.jbResultList.size(); i++) {
                    UserIDCBean diagnoseItem = assessBean.jbResultList.get(i);
                    // 主要诊断
                    if (diagnoseItem.orderIndex == 1) {
                        mainDiagnose = diagnoseItem.diseaseName;
                    }
                    // 次要诊断
                    else {
                        // Every other entry is joined with ";" placed between entries. For
                        // example, [A(1), B(2), C(3)] gives main "A" and secondary
                        // "B;C".
                        if (secondaryDiagnose.isEmpty()) {
                            secondaryDiagnose += diagnoseItem.diseaseName;
                        } else {
                            secondaryDiagnose += ";" + diagnoseItem.diseaseName;
                        }
                    }
                }
                // 诊断内容显示
                tvMainDiagnose.setText("主要诊断：" + mainDiagnose);
                tvDiagnose.setText("次要诊断：" + secondaryDiagnose);
            } else {
                // Only the main line is replaced here; tvDiagnose keeps whatever text the layout
                // gave it.
                tvMainDiagnose.setText("暂无诊断");
            }


            // 评估结果
            if (assessBean.bfzResultList!=null&&assessBean.bfzResultList.size()>0) {
                llAssess.setVisibility(View.VISIBLE);
                ComplicationAssessAdapter assessadapter = new ComplicationAssessAdapter(assessBean.bfzResultList, context);
                mlvAssess.setAdapter(assessadapter);

                // position indexes bfzResultList directly, which matches the adapter built from
                // the same list.
                mlvAssess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ComplicationAssessBean item = assessBean.bfzResultList.get(position);
                        // The detail URL joins BASE_URL with the record's recordId; for recordId
                        // 42 it ends in "danxpg_detail.htm?vType=YS&recordId=42&type=1".
                        String url = ApiConfig.BASE_URL + "newc/pingg/danxpg_detail.htm?vType=YS&recordId=" + item.recordId + "&type=1";
                        // The assessment's surveyMoudleName becomes the title of the web page.
                        Navigator.startWebViewWithTitle(context, url, item.surveyMoudleName);
                    }
                });
            }else {
                llAssess.setVisibility(View.GONE);
            }

        } else {
            tvMainDiagnose.setText("暂无诊断");
            llAssess.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
