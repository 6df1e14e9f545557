/*
 * Shows one patient's admission summary: basic details, service package, recent prescriptions,
 * diagnoses, emergency contact and screening status. initView reads targetId from the arguments
 * and wires the click targets. initData sends one TaskApi.getUserAdmission request for that id. A
 * successful JSON object reply is parsed with fastjson into patientInfo, its assessment and
 * diagnosis lists are sorted, and showPatientInfo fills every section from it. patientInfo is the
 * state shared between that load and onClick, which uses it for the phone call and the screening
 * page address.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.StringUtils;
import com.lorletor.doctor.record.adapter.PatientAssessAdapter;
import com.lorletor.doctor.record.adapter.RecentDrugAdapter;
import com.lorletor.doctor.record.bean.PatientInfoBean;
import com.lorletor.doctor.record.bean.UserIDCBean;
import com.lorletor.doctor.widget.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatientInfoFragment extends BaseFragment {
    @ViewId(R.id.fragmentPatientInfo_tv_main_diagnose)
    private TextView tvMainDiagnose;
    @ViewId(R.id.fragmentPatientInfo_tv_diagnose)
    private TextView tvDiagnose;
    @ViewId(R.id.fragmentPatientInfo_mlv_medicine)
    private MyListView mlvMedicine;
    @ViewId(R.id.fragmentPatientInfo_mlv_assess)
    private MyListView mlvAssess;

    @ViewId(R.id.fragmentPatientInfo_tv_contacts_name)
    private TextView tvContactsName;
    @ViewId(R.id.fragmentPatientInfo_tv_contacts_relation)
    private TextView tvContactsRelation;
    @ViewId(R.id.fragmentPatientInfo_tv_contacts_phone)
    private TextView tvContactsPhone;
    @ViewId(R.id.fragmentPatientInfo_tv_contacts_degree)
    private TextView tvContactsDegree;
    @ViewId(R.id.fragmentPatientInfo_tv_contacts_job)
    private TextView tvContactsJob;
    @ViewId(R.id.fragmentPatientInfo_tv_contacts_payment)
    private TextView tvContactsPayment;
    @ViewId(R.id.fragmentPatientInfo_tv_contacts_address)
    private TextView tvContactsAddress;
    @ViewId(R.id.fragmentPatientInfo_ll_contacts)
    private LinearLayout llContacts;
    @ViewId(R.id.fragmentPatientInfo_tv_no_medicine)
    private TextView tvNoMedicine;
    @ViewId(R.id.fragmentPatientInfo_tv_no_assess)
    private TextView tvNoAssess;
    @ViewId(R.id.fragmentPatientInfo_ll_more_medicine)
    private LinearLayout llMoreMedicine;
    @ViewId(R.id.scrollview)
    private ScrollView scrollview;
    @ViewId(R.id.framentPatientInfo_tv_hospital_record)
    private TextView tvHospitalRecord;
    @ViewId(R.id.fragmentPatientInfo_tv_team)
    private TextView tvTeamName;
    @ViewId(R.id.fragmentPatientInfo_tv_service_name)
    private TextView tvServiceName;
    @ViewId(R.id.fragmentPatientInfo_tv_price)
    private TextView tvPrice;
    @ViewId(R.id.fragmentPatientInfo_tv_time)
    private TextView tvTime;
    @ViewId(R.id.fragmentPatientInfo_tv_vip)
    private TextView tvVip;
    @ViewId(R.id.fragmentPatientInfo_tv_name)
    private TextView tvUserName;
    @ViewId(R.id.fragmentPatientInfo_tv_sex_age)
    private TextView tvUserSexAge;
    @ViewId(R.id.fragmentPatientInfo_tv_phone)
    private TextView tvUserPhone;
    @ViewId(R.id.fragmentPatientInfo_iv_icon)
    private ImageView ivUserIcon;
    @ViewId(R.id.fragmentPatientInfo_tv_screening)
    private TextView tvScreening;

    /**
     * Key for the admission request, the hospital record page and the userId in the screening
     * address. initView reads it from getArguments(), so arguments must be set before the fragment
     * starts.
     */
    private String targetId;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Null until a load succeeds; each later successful load replaces it.
     */
    private PatientInfoBean patientInfo;
    /**
     * Rebuilt on each load that has drugs. The more row's click handler reads this field to swap
     * in the full list.
     */
    private RecentDrugAdapter drugAdapter;
    private PatientAssessAdapter assessAdapter;

    /**
     * Both values are built from userIDC on each load in showPatientInfo.
     */
    private String mainDiagnosis;
    private String secondaryDiagnosis;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_patient_info;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentPatientInfo_tv_phone://拨打电话
                // ACTION_CALL places the call directly instead of opening the dialer, which on
                // Android needs the CALL_PHONE permission. Nothing happens before data has loaded
                // or when no mobile number came back.
                if (patientInfo != null && patientInfo.userInfo.mobile != null) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + patientInfo.userInfo.mobile)));
                }
                break;
            case R.id.framentPatientInfo_tv_hospital_record:// 住院记录
                Navigator.startHospitalRecord(context, targetId);
                break;
            case R.id.fragmentPatientInfo_tv_screening:// 筛查结果
                // The address joins WEB_BASE_URL, a fixed path, and the query values vType=YS,
                // userId=targetId and admissionId from the loaded data. This button is made
                // visible only by showPatientInfo, when screeningResultPage is Y.
                String webViewUrl = ApiConfig.WEB_BASE_URL
                        + "newc/zyda/jksc_detail.htm?vType=YS&userId="
                        + targetId + "&admissionId=" + patientInfo.admissionId;
                Navigator.startWebViewWithTitle(context, webViewUrl, "健康风险筛查表");
                break;
        }
    }

    @Override
    protected void initView() {
        targetId = getArguments().getString("targetId");
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageOptionsFactory.createOptions(R.drawable.icon_user_head_80);// 默认头像
        // All three views route to this fragment's onClick, which tells them apart by view id.
        tvHospitalRecord.setOnClickListener(this);
        tvScreening.setOnClickListener(this);
        tvUserPhone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Errors are ignored, so the page keeps its layout defaults.
        TaskApi.getUserAdmission(new LoadingCallback(context) {
            @Override
            public void onError(String data, String status) {
            }

            @Override
            public void onSuccess(String data, String status, String successCode) {
                // Only a SUCCESS status with a JSON object body is parsed; anything else leaves
                // the page and patientInfo as they were.
                if ("SUCCESS".equals(status)) {
                    if (JsonUtils.isJsonObject(data)) {
                        patientInfo = JSON.parseObject(data, PatientInfoBean.class);
                        if (patientInfo != null) {
                            if (patientInfo.assessList != null && patientInfo.assessList.size() > 0) {
                                // Both lists are sorted by their beans' natural ordering before
                                // display. The diagnosis order matters because showPatientInfo
                                // joins secondary names in list order.
                                Collections.sort(patientInfo.assessList);
                            }
                            if (patientInfo.userIDC != null && patientInfo.userIDC.size() > 0) {
                                Collections.sort(patientInfo.userIDC);
                            }
                            showPatientInfo();
                        }
                    }
                }
            }
        }, targetId);
    }


    /**
     * This fills the whole page. It expects patientInfo and its userInfo to be non-null.
     */
    private void showPatientInfo() {
        // 最近处方药
        if (patientInfo.recentDugs != null && patientInfo.recentDugs.size() > 0) {
            tvNoMedicine.setVisibility(View.GONE);
            // Example: with five drugs only the first two go into the adapter and the more row
            // appears. Tapping the row hands all five to the same adapter and hides it. With one
            // or two drugs the full list is shown and the row stays hidden.
            if (patientInfo.recentDugs.size() > 2) {
                llMoreMedicine.setVisibility(View.VISIBLE);
                llMoreMedicine.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        drugAdapter.setItems(patientInfo.recentDugs);
                        llMoreMedicine.setVisibility(View.GONE);
                    }
                });
                List drugs = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    drugs.add(patientInfo.recentDugs.get(i));
                }
                drugAdapter = new RecentDrugAdapter(drugs, context);
                mlvMedicine.setAdapter(drugAdapter);
            } else {
                llMoreMedicine.setVisibility(View.GONE);
                drugAdapter = new RecentDrugAdapter(patientInfo.recentDugs, context);
                mlvMedicine.setAdapter(drugAdapter);
            }
        } else {
            tvNoMedicine.setVisibility(View.VISIBLE);
            llMoreMedicine.setVisibility(View.GONE);
        }

        // 上方基本信息
        imageLoader.displayImage(patientInfo.userInfo.imgUrl, ivUserIcon, displayOptions);
        tvUserName.setText(patientInfo.userInfo.userName);
        tvUserPhone.setText("联系电话：" + patientInfo.userInfo.mobile);
        tvUserSexAge.setText(patientInfo.userInfo.sex + "|" + patientInfo.userInfo.age + "岁");

        // VIP
        if (patientInfo.payment == 2) {
            tvVip.setVisibility(View.VISIBLE);
        } else {
            tvVip.setVisibility(View.GONE);
        }

        tvServiceName.setText("套餐名称：" + StringUtils.nullToEmpty(patientInfo.serviceName));
        tvTeamName.setText("服务团队：" + StringUtils.nullToEmpty(patientInfo.teamName));
        // The price is written only when serviceMoney is non-empty; otherwise the view keeps its
        // earlier text. The neighbouring labels instead print an empty value.
        if (patientInfo.serviceMoney != null && patientInfo.serviceMoney.length() > 0) {
            tvPrice.setText(patientInfo.serviceMoney + "元");
        }
        tvTime.setText("到期时间：" + StringUtils.nullToEmpty(patientInfo.serviceEndDate));

        // Both strings are reset first so a reload does not append to the previous result. The
        // entry with orderIndex 1 becomes the main diagnosis, the last one if there are several.
        // Every other name is joined with ; and no separator follows the final list entry.
        // Example: [1 A, 2 B, 3 C] gives main A and secondary B;C.
        if (patientInfo != null && patientInfo.userIDC != null && patientInfo.userIDC.size() > 0) {
            mainDiagnosis = "";
            secondaryDiagnosis = "";
            for (int i = 0; i < patientInfo.userIDC.size(); i++) {
                UserIDCBean bean = patientInfo.userIDC.get(i);
                if (bean.orderIndex == 1) {
                    mainDiagnosis = bean.diseaseName;
                } else {
                    if (i == patientInfo.userIDC.size() - 1) {
                        secondaryDiagnosis += bean.diseaseName;
                    } else {
                        secondaryDiagnosis += bean.diseaseName + ";";
                    }
                }
            }
            tvMainDiagnose.setText("主要诊断：" + mainDiagnosis);
            tvDiagnose.setText("次要诊断：" + secondaryDiagnosis);
        } else {
            // With no diagnoses only the main line changes; the secondary line keeps its previous
            // text.
            tvMainDiagnose.setText("暂无诊断");
        }

        // 联系人
        if (patientInfo.userArchiveInfo != null) {
            llContacts.setVisibility(View.VISIBLE);
            tvContactsName.setText("紧急联系人：" + patientInfo.userArchiveInfo.contactName);
            tvContactsRelation.setText("关系：" + patientInfo.userArchiveInfo.contactRelation);
            tvContactsPhone.setText("联系电话：" + patientInfo.userArchiveInfo.contactMobile);
            tvContactsDegree.setText("受教育程度：" + patientInfo.userArchiveInfo.educationLevel);
            tvContactsJob.setText("职业：" + patientInfo.userArchiveInfo.profession);
            tvContactsPayment.setText("主要医疗付费方式："
                    + patientInfo.userArchiveInfo.medicalPayment);
            tvContactsAddress.setText("现居地址：" + patientInfo.userArchiveInfo.presentRegionFullName);
        } else {
            llContacts.setVisibility(View.GONE);
        }

        if ("Y".equals(patientInfo.screeningResultPage)) {
            tvScreening.setVisibility(View.VISIBLE);
        } else {
            tvScreening.setVisibility(View.GONE);
        }

        // 入院
        if (patientInfo.hasAdmission == 1) {
            switch (patientInfo.admissionStatus) {
                case 2: // 筛查已完成
                    if (patientInfo.assessList != null && patientInfo.assessList.size() > 0) {
                        tvNoAssess.setVisibility(View.GONE);
                        // 评估内容
                        assessAdapter = new PatientAssessAdapter(patientInfo.assessList, context);
                        mlvAssess.setAdapter(assessAdapter);
                    } else {
                        tvNoAssess.setText("经筛查，该用户的健康状况良好！");
                        tvNoAssess.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    tvNoAssess.setText("筛查中…");
                    tvNoAssess.setVisibility(View.VISIBLE);
                    break;
            }
            // 没有入院
        } else {
            tvNoAssess.setText("健康风险筛查未完成");
            tvNoAssess.setVisibility(View.VISIBLE);
        }

        // 頁面的ScrollView滾動到最上方
        scrollview.smoothScrollTo(0, 0);
    }
}
