/*
 * Shows one assessment report as a stack of sections built at run time, and drives its workflow
 * through ArchiveApi. onResume either initializes the report first or fetches the summary
 * directly. The summary callback stores the report status and items, sets up the submit button,
 * and rebuilds every section through buildSections. Items are split by dataType into four groups,
 * and each group is shown editable, read-only or not at all, depending on permissions and report
 * status. Tapping an item opens a web survey, while the diagnosis block edits its text in place
 * and refetches the summary after saving. The submit button either opens a doctor chooser or
 * builds the final report, and on success the host activity is finished when it is still attached.
 */
package com.lorletor.doctor.profile.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ArchiveApi;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.NoticePopup;
import com.lorletor.doctor.helper.OnIndexSelectedListener;
import com.lorletor.doctor.profile.CreateProfileActivity;
import com.lorletor.doctor.profile.adapter.AssessmentAdapter;
import com.lorletor.doctor.profile.adapter.ChooseDoctorAdapter;
import com.lorletor.doctor.profile.callback.TemplateItemClickListener;
import com.lorletor.doctor.profile.model.SimpleDoctor;
import com.lorletor.doctor.profile.model.TemplateItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssessmentFragment extends BaseFragment {

    /**
     * Container that buildSections clears and refills with every section each time the summary
     * loads.
     */
    @ViewId(R.id.FragmentAssessment_ll_root) private LinearLayout llRoot;
    /**
     * Made visible only by the summary callback, when the status and permission allow submitting
     * or building the report; that callback also sets its label and makes this fragment its click
     * listener.
     */
    @ViewId(R.id.FragmentAssessment_btn_submit) private Button btnSubmit;

    /**
     * Full item list from the last summary response, replaced on every fetch and read by
     * buildSections.
     */
    private ArrayList<TemplateItem> summaryItems;
    /**
     * These four groups are refilled by buildSections from summaryItems, by dataType "1", "2", "3"
     * and "4"; onClick checks all four for unfinished items before it allows submitting.
     */
    private ArrayList<TemplateItem> normalItems;
    private ArrayList<TemplateItem> complicationItems;
    private ArrayList<TemplateItem> treatmentItems;
    private ArrayList<TemplateItem> diagnoseItems;
    /**
     * Doctors returned by the team-staff request; the popup toggles their isCheck flags.
     */
    private ArrayList<SimpleDoctor> doctorList;

    /**
     * Views inside the inflated diagnosis layout. addDiagnoseItem rebinds them on each rebuild,
     * and showSaveMode and showViewMode switch which of them is visible.
     */
    private EditText reportEditText;
    private TextView reportContentView;
    private TextView assessmentNameView;
    private TextView editButton; //编辑或保存


    private String reportId; //评估报告ID
    private String templateId; //评估模板ID
    private String staffUserId; //员工用户ID
    private boolean initReport; //是否初始化报告
    private String templateName; //模板名称
    private int patientUserId; //病人ID
    private String reportStatus; //报告状态


    /**
     * Set by addDiagnoseItem to the first diagnosis item; after a successful save,
     * saveDiagnoseCallback copies inputComments into it.
     */
    private TemplateItem currentItem; //诊断信息（后台获取）
    private String inputComments; //诊断信息（本地输入）

    /**
     * Each callback is built once in initData and reused for every request of its kind.
     */
    private ApiCallback summaryCallback;
    private ApiCallback initReportCallback;
    private ApiCallback submitCallback;
    private ApiCallback saveDiagnoseCallback;

    @Override protected int getContentLayoutId() {
        return R.layout.fragment_assessment;
    }

    @Override protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * Reads the launch arguments. Without a bundle the fields keep their defaults, so initReport
     * stays false and onResume goes straight to the summary fetch.
     */
    @Override protected void initView() {
        // 获取传入数据
        Bundle bundle = getArguments();
        if (bundle != null) {
            reportId = bundle.getString("assessmentReportId"); //评估报告ID
            templateId = bundle.getString("templateId"); //模板ID
            initReport = bundle.getBoolean("initReport");    //是否初始化报告
            templateName = bundle.getString("templateName"); //模板名称
            patientUserId = bundle.getInt("patientUserId"); //病人ID
            reportStatus = bundle.getString("reportStatus"); //报告状态
        }
    }

    /**
     * Only creates the callbacks; no request is sent until onResume.
     */
    @Override protected void initData() {
        summaryCallback = new ApiCallback(context) {
            @Override protected void onSuccess(String res, String code, String msg) {
                // Parses summaryDetails, reportStatus and staffUserId; an exception anywhere in
                // this block is printed and the remaining steps are skipped.
                try {
                    JSONObject object = new JSONObject(res);
                    JSONArray array = object.getJSONArray("summaryDetails");
                    summaryItems = JsonUtils.fromJson(array.toString(), new TypeReference<ArrayList<TemplateItem>>() {});
                    // The status from the response replaces the one passed in the arguments, so
                    // every later permission check uses it.
                    reportStatus = object.optString("reportStatus"); //为当前评估模块的报告状态
                    staffUserId = object.optString("staffUserId");

                    // The button is configured only when there are items: status "2" with SUBMIT
                    // permission gives the submit-to-doctor action, and status "3" with REPORT
                    // permission gives the build-report action.
                    if (summaryItems == null || summaryItems.isEmpty()) { }
                    else {
                        if ("2".equals(reportStatus)) {
                            if (userInfo.userPermission.getValueByName("JD", reportStatus, "SUBMIT")) {
                                btnSubmit.setVisibility(View.VISIBLE);
                                btnSubmit.setText("\u63d0\u4ea4\u7ed9\u533b\u751f");
                                btnSubmit.setOnClickListener(AssessmentFragment.this);
                            }
                        }
                        else if ("3".equals(reportStatus)) {//已给医生
                            if (userInfo.userPermission.getValueByName("JD", reportStatus, "REPORT")) {
                                btnSubmit.setVisibility(View.VISIBLE);
                                btnSubmit.setText("\u751f\u6210\u62a5\u544a");
                                btnSubmit.setOnClickListener(AssessmentFragment.this);
                            }
                        }
                    }
                    // With an empty list this clears the old sections and adds none.
                    buildSections();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // After the report is initialized, the host activity, if it is a CreateProfileActivity
        // that offers a callback, is asked to reload the health summary; then this fragment loads
        // its own assessment summary.
        initReportCallback = new ApiCallback(context) {
            @Override protected void onSuccess(String res, String code, String msg) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof CreateProfileActivity) {
                    CreateProfileActivity create_profile_activity = (CreateProfileActivity) activity;
                    ApiCallback callback = create_profile_activity.getProfileCallback();
                    if (callback != null) {
                        ArchiveApi.getUserHealthySummary(callback, reportId);
                    }
                }
                ArchiveApi.getAssessmentSummary(summaryCallback, reportId, 2);
            }
        };

        // A null or empty doctor list shows a toast instead of opening the popup.
        submitCallback = new ApiCallback(context) {
            @Override protected void onSuccess(String res, String code, String msg) {
                //获取医生列表，并弹出医生选择框
                doctorList = JsonUtils.fromJson(res, new TypeReference<ArrayList<SimpleDoctor>>() {});
                if (doctorList == null || doctorList.isEmpty()) {
                    ToastUtil.show(context.getString(R.string.profile_noValidDoctor));
                }
                else {
                    showDoctorPopup(btnSubmit, doctorList);
                }
            }
        };

        // After a successful save, the typed text is stored in currentItem so view mode shows it
        // at once. The block then switches to view mode, editable again only with ADD-DIAGNOSE
        // permission, and the summary is refetched, which rebuilds all sections.
        saveDiagnoseCallback = new ApiCallback(context) {
            @Override protected void onSuccess(String res, String code, String msg) {
                if (currentItem != null) {
                    currentItem.reportComments = inputComments;
                }
                if (userInfo.userPermission.getValueByName("JD", reportStatus, "ADD-DIAGNOSE")) {
                    showViewMode(currentItem, true);
                }
                else {
                    showViewMode(currentItem, false);
                }
                ArchiveApi.getAssessmentSummary(summaryCallback, reportId, 2);
            }
        };
    }

    /**
     * Runs on each resume, not only the first, so the sections are refetched whenever the fragment
     * comes back to the front; when initReport is set, the init request is sent each time as well.
     */
    @Override public void onResume() {
        super.onResume();
        if (initReport) {
            ArchiveApi.initUserArchiveReport(initReportCallback, templateId, templateName, userId, reportId);
        }
        else {
            ArchiveApi.getAssessmentSummary(summaryCallback, reportId, 2);
        }
    }

    /**
     * Handles only the submit button, whose action depends on reportStatus at the moment of the
     * tap; for any other status, or without permission, the tap does nothing.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FragmentAssessment_btn_submit://提交给医生
                if ("2".equals(reportStatus)) { //仅填写报告
                    if (userInfo.userPermission.getValueByName("JD", reportStatus, "SUBMIT")) {
                        // The four groups are filled in buildSections. A null or empty group counts
                        // as done and never blocks submission.
                        boolean isAllSelected = allItemsDone(normalItems) && allItemsDone(complicationItems) && allItemsDone(treatmentItems) && allItemsDone(diagnoseItems);
                        if (isAllSelected) {
                            // staffId and the patient ID, as text, are sent with a fixed function
                            // code; the result arrives in submitCallback, which opens the doctor
                            // chooser.
                            ArchiveApi.getUserTeamStaffByFunctionCode(submitCallback, staffId, patientUserId + "", "JD_3_REPORT");
                        }
                        else {
                            // Shown when at least one group still has an item with status "1".
                            NoticePopup noticePopup = new NoticePopup(getActivity(), context.getString(R.string.profile_noticeFillAssessment), 2);
                            noticePopup.showAtLocation(btnSubmit, Gravity.CENTER, 0, 0);
                        }
                    }
                }
                else if ("3".equals(reportStatus)) { //已给医生
                    if (userInfo.userPermission.getValueByName("JD", reportStatus, "REPORT")) { //生成报告
                        // On success the host activity is finished, and the button stops handling
                        // taps.
                        ArchiveApi.buildAssessmentReport(new ApiCallback(context) {
                            @Override protected void onSuccess(String res, String code, String msg) {
                                ToastUtil.show(context.getString(R.string.profile_reportSuccess));
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                                btnSubmit.setOnClickListener(null);
                            }
                        }, reportId, userId);
                    }
                }
                break;
        }
    }

    /* 所有评估项都已完成（没有状态为1的项）时返回true */
    private boolean allItemsDone(ArrayList<TemplateItem> models) {
        if (models == null || models.isEmpty()) { return true; }
        // Any status other than "1" counts as done; for example, statuses "2", "2", "1" return
        // false at the third item.
        for (TemplateItem m : models) {
            if ("1".equals(m.status)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the whole screen. It clears llRoot, regroups summaryItems, then adds up to four
     * sections in a fixed order: general, treatment, complication, diagnosis. sectionIndex counts
     * only the sections actually added, so the first section added is the only one drawn without a
     * gray spacer above it.
     */
    private void buildSections() {
        llRoot.removeAllViews(); //初始化

        //有多个子项
        normalItems = new ArrayList<>();
        complicationItems = new ArrayList<>();
        treatmentItems = new ArrayList<>();
        diagnoseItems = new ArrayList<>();


        // Items whose dataType is not "1" to "4" fall into no group and are not shown.
        for (TemplateItem m : summaryItems) {
            if ("1".equals(m.dataType)) {
                normalItems.add(m);
            }
            else if ("2".equals(m.dataType)) {
                complicationItems.add(m);
            }
            else if ("3".equals(m.dataType)) {
                treatmentItems.add(m);
            }
            else if ("4".equals(m.dataType)) {
                diagnoseItems.add(m);
            }
        }

        int sectionIndex = 0;


        // Each section is editable when its permission is granted; without it, statuses "3", "4"
        // and "5" still show it read-only, and other statuses hide it. For example, status "2"
        // without NORMAL-ASSESS adds no general section, so a treatment section, if added, becomes
        // first and has no spacer.
        if (userInfo.userPermission.getValueByName("JD", reportStatus, "NORMAL-ASSESS")) {
            sectionIndex = addSection(sectionIndex, "\u4e00\u822c\u5efa\u6863\u8bc4\u4f30", normalItems, true);
        }
        else if ("3".equals(reportStatus) || "4".equals(reportStatus) || "5".equals(reportStatus)) {
            sectionIndex = addSection(sectionIndex, "\u4e00\u822c\u5efa\u6863\u8bc4\u4f30", normalItems, false);
        }

        // Treatment is placed before complication here, although its dataType is "3" and
        // complication's is "2".
        if (userInfo.userPermission.getValueByName("JD", reportStatus, "TREAT-ASSESS")) {
            sectionIndex = addSection(sectionIndex, "\u6cbb\u7597\u98ce\u9669\u8bc4\u4f30", treatmentItems, true);
        }
        else if ("3".equals(reportStatus) || "4".equals(reportStatus) || "5".equals(reportStatus)) {
            sectionIndex = addSection(sectionIndex, "\u6cbb\u7597\u98ce\u9669\u8bc4\u4f30", treatmentItems, false);
        }

        if (userInfo.userPermission.getValueByName("JD", reportStatus, "COMPLICATION-ASSESS")) {
            sectionIndex = addSection(sectionIndex, "\u5e76\u53d1\u75c7\u98ce\u9669\u8bc4\u4f30", complicationItems, true);

        }
        else if ("3".equals(reportStatus) || "4".equals(reportStatus) || "5".equals(reportStatus)) {
            sectionIndex = addSection(sectionIndex, "\u5e76\u53d1\u75c7\u98ce\u9669\u8bc4\u4f30", complicationItems, false);
        }

        // The diagnosis block comes last and uses sectionIndex only to decide whether a spacer
        // goes above it.
        if (userInfo.userPermission.getValueByName("JD", reportStatus, "ADD-DIAGNOSE")) {
            addDiagnoseSection(sectionIndex, diagnoseItems, true);
        }
        else if ("3".equals(reportStatus) || "4".equals(reportStatus) || "5".equals(reportStatus)) {
            addDiagnoseSection(sectionIndex, diagnoseItems, false);
        }
    }

    /**
     * For a null or empty list nothing is drawn and the index comes back unchanged. Otherwise the
     * section is drawn, with a spacer unless it is the first, and the index plus one is returned.
     * Example: lists of 3, 0 and 2 items move the index 0→1, 1→1, 1→2, and only the third list
     * gets a spacer.
     */
    private int addSection(int sectionIndex, String title, ArrayList<TemplateItem>
            items, boolean canUpdate) {
        if (items != null && !items.isEmpty()) {
            if (sectionIndex == 0) {
                addItemSection(title, items, false, canUpdate);
            }
            else {
                addItemSection(title, items, true, canUpdate);
            }
            sectionIndex += 1;
        }
        return sectionIndex;
    }

    /**
     * Applies the same spacer rule as addSection, but for the single diagnosis block.
     */
    private void addDiagnoseSection(int sectionIndex, ArrayList<TemplateItem> items, boolean canUpdate) {
        if (items != null && !items.isEmpty()) {
            if (sectionIndex == 0) {
                addDiagnoseItem("\u8bca\u65ad", items, false, canUpdate);
            }
            else {
                addDiagnoseItem("\u8bca\u65ad", items, true, canUpdate);
            }
            sectionIndex += 1;
        }
    }

    //添加一般评估，子元素多个
    private void addItemSection(String title, ArrayList<TemplateItem> items,
                                boolean canAddEnding, final boolean canUpdate) {
        // A 10 dp gray strip separates this section from the one above it.
        if (canAddEnding) { //加分隔块
            View view_ending = new View(context);
            LinearLayout.LayoutParams view_linear_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(10));
            view_ending.setBackgroundColor(getResources().getColor(R.color.gray_f0));
            llRoot.addView(view_ending, view_linear_params);
        }
        // Header row: a small 3×15 dp bar followed by the title, with a 1 dp line added below the
        // row.
        LinearLayout ll_item_title = new LinearLayout(context);
        ll_item_title.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams ll_item_title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //内边距
        ll_item_title.setPadding(AppUtils.dpToPx(13), AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
        ll_item_title.setOrientation(LinearLayout.HORIZONTAL);

        View view_v = new View(context);
        LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(AppUtils.dpToPx(3), AppUtils.dpToPx(15));
        view_v.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_main_5));
        view_params.gravity = Gravity.CENTER_VERTICAL;
        ll_item_title.addView(view_v, view_params);

        TextView tv_title = new TextView(context);
        LinearLayout.LayoutParams item_ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_title.setTextColor(getResources().getColor(R.color.main_color));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv_title.setText(title);
        item_ll_params.leftMargin = AppUtils.dpToPx(5);
        ll_item_title.addView(tv_title, item_ll_params);
        llRoot.addView(ll_item_title, ll_item_title_params);

        View line = new View(context);
        LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        line.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_main_5));
        llRoot.addView(line, line_params);

        //recycleView列表加载
        RecyclerView rv_items = new RecyclerView(context);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(OrientationHelper.VERTICAL);
        rv_items.setLayoutManager(manager);

        rv_items.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(context).color(getResources().getColor(R.color.line_light)).size(2).build());
        LinearLayout.LayoutParams rv_items_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llRoot.addView(rv_items, rv_items_params);

        // Both adapter listeners open the same survey, with canUpdate mapped to formFlag 1
        // (editable) or 0 (read-only).
        AssessmentAdapter adapter = new AssessmentAdapter(context, items);
        adapter.setListener(new TemplateItemClickListener() {
            @Override
            public void onItemClick(int position, TemplateItem model) {
                if (canUpdate) {
                    openSurvey(model, 1);
                }
                else {
                    openSurvey(model, 0);
                }
            }
        });
        adapter.setItemClickListener(new OnIndexSelectedListener() {
            @Override public void onIndexSelected(int position) {
                if (canUpdate) {
                    // position indexes the same items list that was handed to the adapter.
                    openSurvey(items.get(position), 1);
                }
                else {
                    openSurvey(items.get(position), 0);
                }
            }
        });
        rv_items.setAdapter(adapter);
    }

    //打开问卷
    private void openSurvey(TemplateItem model, int formFlag) { //formFlag 1可编辑，0不可编辑
        // The URL depends on status: "2" opens the view page and carries the form flag, while "1"
        // opens the fill page without one. Example: id 7, patient 12, status "2" and flag 1 append
        // userGeneralModelRecordId=7&userId=12&operatorUserId=(userId)&againFlag=0&flag=1 to
        // SURVEY_VIEW_URL.
        String baseUrl = null;
        if ("2".equals(model.status)) { // 已完成：查看问卷
            baseUrl = ApiConfig.SURVEY_VIEW_URL + "userGeneralModelRecordId=" + model.id + "&userId=" + patientUserId + "&operatorUserId=" + userId + "&againFlag=0" + "&flag=" + formFlag;
        }
        else if ("1".equals(model.status)) { // 未完成：进行填写
            baseUrl = ApiConfig.SURVEY_FILL_URL + "userGeneralModelRecordId=" + model.id + "&userId=" + patientUserId + "&operatorUserId=" + userId + "&againFlag=0";
        }
        // Started with the application context and titled with the item's surveyMoudleName.
        Navigator.startWebViewWithTitle(AppUtils.getAppContext(), baseUrl, model.surveyMoudleName);
    }

    /**
     * Only the first diagnosis item is shown and edited. It becomes currentItem, which
     * saveDiagnoseCallback updates. The view fields are rebound to this newly inflated layout on
     * every rebuild, because buildSections removes the old one.
     */
    private void addDiagnoseItem(String title, ArrayList<TemplateItem> items, boolean canAddEnding, boolean canUpdate) {
        // Guards items.get(0) below against a null or empty list.
        if (items == null || items.isEmpty()) { return; }
        if (canAddEnding) {
            View view_ending = new View(context);
            LinearLayout.LayoutParams view_linear_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(10));
            view_ending.setBackgroundColor(getResources().getColor(R.color.gray_f0));
            llRoot.addView(view_ending, view_linear_params);
        }
        View view = View.inflate(context, R.layout.item_assessment_diagnose, null);

        // 初始化控件
        reportEditText = (EditText) view.findViewById(R.id.FragmentAssessment_et_assessmentContent);
        reportContentView = (TextView) view.findViewById(R.id.FragmentAssessment_tv_assessmentContent);
        assessmentNameView = (TextView) view.findViewById(R.id.FragmentAssessment_tv_assessmentName);
        editButton = (TextView) view.findViewById(R.id.FragmentAssessment_tv_edit);


        final TemplateItem model = currentItem = items.get(0);
        assessmentNameView.setText(title);
        // Status "1" opens straight into the editor; any other status shows the saved text with an
        // edit button whose effect depends on canUpdate.
        if ("1".equals(model.status)) { //保存模式
            showSaveMode(model);
        }
        else { // 查看模式
            showViewMode(model, canUpdate);
        }
        LinearLayout.LayoutParams root_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llRoot.addView(view, root_params);
    }

    /**
     * Turns the block into an editor: the text field is prefilled with any saved comments, and the
     * button now saves.
     */
    private void showSaveMode(final TemplateItem model) {
        editButton.setText("\u786e\u5b9a");
        reportEditText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(model.reportComments)) {
            reportEditText.setText(model.reportComments);
        }
        reportContentView.setVisibility(View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDiagnose(model);
            }
        });
    }

    /**
     * Shows the saved comments as plain text; the button reopens the editor when canUpdate is true
     * and otherwise shows a no-permission toast.
     */
    private void showViewMode(final TemplateItem model, final boolean canUpdate) {
        editButton.setText("\u7f16\u8f91");
        reportEditText.setVisibility(View.GONE);
        reportContentView.setVisibility(View.VISIBLE);
        reportContentView.setText(model.reportComments);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canUpdate) {
                    showSaveMode(model);
                }
                else {
                    ToastUtil.show(getString(R.string.no_user_permission));
                }
            }
        });
    }

    /**
     * The trimmed text must be 2 to 999 characters long. For example, "ok" (2 characters) is sent,
     * while "a" or a 1000-character text shows the length notice. inputComments is kept so that
     * saveDiagnoseCallback can copy it into currentItem.
     */
    private void saveDiagnose(TemplateItem m) {
        inputComments = reportEditText.getText().toString().trim();
        if (TextUtils.isEmpty(inputComments) || inputComments.length() >= 1000 || inputComments.length() <= 1) {
            ToastUtil.show(context.getString(R.string.profile_noticeTextLength));
        }
        else {
            // Saved under the item's id together with the current staffId.
            ArchiveApi.updateDiagnosis(saveDiagnoseCallback, m.id, staffId, inputComments);
        }
    }

    /***************************************************************************
     * Choose Doctor
     **********************************************************************************/
    private void showDoctorPopup(View view, final ArrayList<SimpleDoctor> doctorList) {
        // Builds a full-screen popup for picking one doctor; confirming sends the report to the
        // checked doctor.
        View contentView = View.inflate(context, R.layout.pop_choose_doctor, null);
        // Full screen and focusable; it is closed by the cancel button or right after the send
        // request is made.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setOutsideTouchable(false);

        RecyclerView rv_pop_choice = (RecyclerView) contentView.findViewById(R.id.rv_pop_choice);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(OrientationHelper.VERTICAL);
        rv_pop_choice.setLayoutManager(manager);

        TextView iv_pop_cancel = (TextView) contentView.findViewById(R.id.iv_pop_cancel);
        TextView iv_pop_sure = (TextView) contentView.findViewById(R.id.iv_pop_sure);
        TextView tv_pop_title = (TextView) contentView.findViewById(R.id.tv_pop_title);
        tv_pop_title.setText(R.string.profile_noticeChooseDoctor);

        iv_pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        iv_pop_sure.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Takes the first doctor whose isCheck is set; the selection listener below clears
                // the previous choice before it checks a new one.
                SimpleDoctor doctor = findCheckedDoctor(doctorList);
                if (doctor == null) {

                    ToastUtil.show(context.getString(R.string.profile_notChooseDoctor));

                }
                else {
                    // The popup is dismissed right after the request is sent, without waiting for
                    // the reply. On success the host activity finishes; if the fragment is
                    // detached, a success toast shows instead and the button stops responding.
                    ArchiveApi.sendAssessmentReportToDoctor(new ApiCallback(context) {
                        @Override protected void onSuccess(String res, String code, String msg) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            else {
                                ToastUtil.show(context.getString(R.string.profile_submitSuccess));
                                btnSubmit.setOnClickListener(null);
                            }

                        }
                    }, reportId, doctor.USER_ID);
                    mPopupWindow.dismiss();
                }
            }
        });

        final ChooseDoctorAdapter adapter = new ChooseDoctorAdapter(context, doctorList);

        adapter.setItemClickListener(new OnIndexSelectedListener() {
            @Override public void onIndexSelected(int position) {
                // Single-choice toggle: tapping an unchecked doctor first clears the checked one,
                // then checks the tapped one, while tapping the checked doctor unchecks it and
                // leaves none. Example: with A checked, tapping B gives A false and B true;
                // tapping B again leaves none checked.
                SimpleDoctor doctor = doctorList.get(position);
                if (!doctor.isCheck) {
                    SimpleDoctor d = findCheckedDoctor(doctorList);
                    if (d != null) {
                        d.isCheck = false;
                    }
                }
                doctor.isCheck = !doctor.isCheck;
                // Hands the list back to the adapter so the changed flags are redrawn.
                adapter.setItems(doctorList);
            }
        });
        rv_pop_choice.setAdapter(adapter);
        rv_pop_choice.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(context).size(AppUtils.dpToPx(1)).color(getResources().getColor(R.color.line_light)).build());
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Linear scan that returns the first checked doctor, or null when none is checked or the list
     * is empty.
     */
    private SimpleDoctor findCheckedDoctor(ArrayList<SimpleDoctor> doctorList) {
        for (int i = 0; i < doctorList.size(); i++) {
            SimpleDoctor model = doctorList.get(i);
            if (model.isCheck) {
                return model;
            }
        }
        return null;
    }

}
