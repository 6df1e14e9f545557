/*
 * Shows a patient's health record summary for an assessment report and lets a permitted user pick
 * a disease and a template for it. initData requests the summary, and its callback fills the
 * record fields, the header title and, when a template is already set, the detail fragment.
 * Tapping the disease row loads the standard department list, then the templates of one entry, and
 * opens a choice dialog. Choosing a different template asks the server to initialise the report
 * and then requests the summary again through the same callback. The callbacks share the record
 * fields, the name lists and the dialog through the activity.
 */
package com.lorletor.doctor.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ArchiveApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.NoticePopup;
import com.lorletor.doctor.profile.fragment.ProfileDetailFragment;
import com.lorletor.doctor.profile.model.SimpleDep;
import com.lorletor.doctor.profile.model.Template;
import com.lorletor.doctor.profile.view.TemplateChooseDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileActivity extends BaseActivity {
    /**------------------------------------ui below-------------------------------------*/
    @ViewId(R.id.ActivityCreateProfile_rl_chooseDisease)
    private RelativeLayout rlChooseDisease;
    /** 档案ID */
    @ViewId(R.id.ActivityCreateProfile_tv_profileId)
    private TextView tvProfileId;
    @ViewId(R.id.ActivityCreateProfile_tv_templateName)
    private TextView tvTemplateName;
    /**------------------------------------variebles below-------------------------------------*/
    /** 模版ID */
    private String templateId;
    /**
     * Template name from the last summary; updateTitle only overwrites the shown template name
     * when this is non-empty.
     */
    private String templateName;
    /** 测评id */
    private String assessmentReportId;
    /**
     * Patient user id from the summary, 0 when the field is missing, passed on to the detail
     * fragment.
     */
    private int patientUserId;
    /** 档案状态 */
    private String status;
    /** 档案ID */
    private String healthRecordId;

    /** 病种列表 */
    private ArrayList<SimpleDep> simpleDeps;
    /**
     * Display names of simpleDeps, kept index-aligned with it so a name's position selects the
     * matching standardId.
     */
    private ArrayList<String> standardNames;
    /**
     * Names of templates in the same order, so a name's index finds its Template.
     */
    private ArrayList<String> templateNames;
    private ArrayList<Template> templates;
    private Template selectedTemplate;
    /**
     * Read from the intent in initView and forwarded to the detail fragment unchanged.
     */
    private boolean onlyView;
    /**
     * Holds the standard name last chosen in the dialog; loadTemplates matches it against
     * standardNames, and an empty or unmatched value falls back to the first entry.
     */
    private String diseaseId;
    /** 选项卡弹框 */
    private TemplateChooseDialog templateDialog;
    /**
     * The four callbacks are assigned in initData and read from their fields when a response
     * arrives, so each step of the chain uses whatever callback the field holds at that moment.
     */
    private ApiCallback profileCallback;
    private ApiCallback diseaseCallback;
    private ApiCallback templateCallback;
    private ApiCallback reloadCallback;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_create_profile;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        rlChooseDisease.setOnClickListener(this);
        // Every later permission check reads userInfo.userPermission, so a missing user, staff or
        // permission object leads to a redirect to login.
        if (userInfo == null || userInfo.staff == null || userInfo.userPermission == null) {
            ToastUtil.showToast(currentActivity.getString(R.string.login_exception));
            Navigator.redirectToLogin(currentActivity);
        }
        assessmentReportId = getIntent().getStringExtra("assessmentReportId");
        onlyView = getIntent().getBooleanExtra("onlyView", false);
    }

    @Override
    protected void initData() {
        diseaseCallback = new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String jsonText, String code, String message) {
                // Builds the department list and its name list before loadTemplates, which returns
                // early while the list is null or empty.
                simpleDeps = JsonUtils.fromJson(jsonText, new TypeReference<ArrayList<SimpleDep>>() {});
                setStandardNames(simpleDeps);
                loadTemplates(diseaseId);
            }
        };
        templateCallback = new ApiCallback() {
            @Override
            protected void onSuccess(String jsonText, String code, String message) {
                // Any other code leaves the list and dialog as they were.
                if ("SUCCESS".equals(code)) {
                    // The name list is rebuilt from this list in the same order, which
                    // onTemplateSelected relies on when it maps a name back to a Template.
                    templates = JsonUtils.fromJson(jsonText, new TypeReference<ArrayList<Template>>() {});
                    setTemplateNames(templates);
                    // The dialog is built once, with the standard names known at that time; later
                    // loads only replace its template items through setItems.
                    if (templateDialog == null) {
                        templateDialog = new TemplateChooseDialog(currentActivity, standardNames, templateNames);
                        templateDialog.setListener(new TemplateChooseDialog.TemplateChooseListener() {
                            @Override
                            public void onPositionSelected(int position, String value) {
                                // The dialog reports a standard name here; storing it lets a later
                                // department reload keep the same choice, and the templates of
                                // that entry are fetched again, which shows the dialog again.
                                String diseaseId = value;
                                CreateProfileActivity.this.diseaseId = diseaseId;
                                loadTemplates(diseaseId);
                            }

                            @Override
                            public void onTemplateSelected(String diseaseId, String templateName) {
                                CreateProfileActivity.this.diseaseId = diseaseId;
                                if (TextUtils.isEmpty(templateName)) {
                                    ToastUtil.showToast(getString(R.string.profile_diseaseType));
                                } else {
                                    // indexOf returns the first match, so with duplicate template
                                    // names the earliest template wins; the size check guards
                                    // against templateNames and templates being out of step.
                                    int position = templateNames.indexOf(templateName);
                                    if (position != -1 && templates != null && templates.size() > position) {
                                        selectedTemplate = templates.get(position);
                                        tvTemplateName.setText(selectedTemplate.templateName);
                                        templateDialog.dismiss();
                                        // Re-initialising happens only when no template is set yet
                                        // or the choice differs from the current one; picking the
                                        // same template just closes the dialog.
                                        if (TextUtils.isEmpty(templateId)
                                                || (!TextUtils.isEmpty(templateId) && !templateId.equals(selectedTemplate.templateId))) {
                                            // On success reloadCallback requests the summary
                                            // again, so the new templateId reaches profileCallback
                                            // and the detail fragment is shown for it.
                                            ArchiveApi.initUserArchiveReport(reloadCallback, selectedTemplate.templateId, selectedTemplate.templateName, userId, assessmentReportId);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onPositionCancelled(int position, String value) {
                            }
                        });
                    }
                    templateDialog.setItems(templateNames);
                    templateDialog.show();
                }
            }
        };

        reloadCallback = new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String jsonText, String code, String message) {
                ArchiveApi.getUserHealthySummary(profileCallback, assessmentReportId);
            }
        };
        profileCallback = new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String jsonText, String code, String message) {
                try {
                    // optString gives an empty string and optInt gives 0 for missing keys, so
                    // absent fields clear earlier values; only malformed JSON reaches the catch,
                    // and then no field is updated.
                    JSONObject json = new JSONObject(jsonText);
                    String sex = json.optString("sex");
                    int age = json.optInt("age");
                    String userName = json.optString("userName");
                    healthRecordId = json.optString("healtyRecordId");
                    templateId = json.optString("templateId");
                    templateName = json.optString("templateName");
                    patientUserId = json.optInt("userId");
                    status = json.optString("status");
                    updateTitle(age, sex, userName);
                    // Without a templateId no detail fragment is added and a template must be
                    // chosen first.
                    if (!TextUtils.isEmpty(templateId)) {
                        showProfileDetail(templateId, templateName, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Issued last so profileCallback is already assigned when the request is made.
        ArchiveApi.getUserHealthySummary(profileCallback, assessmentReportId);
    }

    /** 返回获取档案摘要的回调 */
    public ApiCallback getProfileCallback() {
        return profileCallback;
    }

    /**
     * Appends sex and age to the title when either is known, skipping age when it is 0 or below
     * and sex when it is empty; for example age 30 and sex M give name(M, 30), age 0 and sex M
     * give name(M), and age 0 with no sex leaves the name alone.
     */
    private void updateTitle(int age, String sex, String name) {
        if (age > 0 || !TextUtils.isEmpty(sex)) {
            if (age <= 0) {
                name = name + "(" + sex + ")";
            } else if (TextUtils.isEmpty(sex)) {
                name = name + "(" + age + ")";
            } else {
                name = name + "(" + sex + ", " + age + ")";
            }
        }
        headBar.setTitle(name);
        tvProfileId.setText(healthRecordId);
        if (!TextUtils.isEmpty(templateName)) {
            tvTemplateName.setText(templateName);
        }

    }

    /** 按病种名称查找对应病种，找不到时取第一个 */
    private void loadTemplates(String diseaseId) {
        if (simpleDeps == null || simpleDeps.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(diseaseId)) {
            ArchiveApi.getAllHealthTemplates(templateCallback, simpleDeps.get(0).standardId);
        } else {
            // Example: with standardNames [A, B] and diseaseId B, position is 1 and the templates
            // of simpleDeps.get(1) are requested; an unknown name falls back to index 0.
            int position = standardNames.indexOf(diseaseId);
            if (position != -1 && simpleDeps.size() > position) {
                ArchiveApi.getAllHealthTemplates(templateCallback, simpleDeps.get(position).standardId);
            } else {
                ArchiveApi.getAllHealthTemplates(templateCallback, simpleDeps.get(0).standardId);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ActivityCreateProfile_rl_chooseDisease:
                // Changing the disease needs a non-empty record status and a permission that the
                // stored user permissions grant for that status.
                if (TextUtils.isEmpty(status) || !userInfo.userPermission.getValueByName("JD", status, "CHOOSE-ILL")) {
                    ToastUtil.showToast(getString(R.string.no_user_permission));
                } else {
                    // With no template yet the department list loads directly; otherwise a
                    // confirmation popup must be accepted before it is requested.
                    if (TextUtils.isEmpty(templateId)) {
                        ArchiveApi.getStandardDeptTree(diseaseCallback);
                    } else {
                        new NoticePopup(currentActivity, getString(R.string.profile_changeTemplate), 1, "取消", "确定") {
                            @Override
                            public void onConfirm() {
                                ArchiveApi.getStandardDeptTree(diseaseCallback);
                                dismiss();
                            }
                        }.showAtLocation(rlChooseDisease, Gravity.CENTER, 0, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Packs the record context into the fragment arguments and adds the fragment to the main
     * container; the only caller here passes false for intiReport.
     */
    private void showProfileDetail(String templateId, String templateName, boolean intiReport) {
        final ProfileDetailFragment fragment = new ProfileDetailFragment();
        Bundle b = new Bundle();
        b.putString("templateId", templateId);
        b.putString("assessmentReportId", assessmentReportId);
        b.putString("templateName", templateName);
        b.putInt("patientUserId", patientUserId);
        b.putBoolean("initReport", intiReport);
        b.putBoolean("onlyView", onlyView);
        fragment.setArguments(b);
        addFragment(fragment, R.id.ActivityCreateProfile_fl_main);
    }

    private void setTemplateNames(ArrayList<Template> templates) {
        if (templates == null) {
            return;
        }
        templateNames = new ArrayList<String>();
        for (int i = 0; i < templates.size(); i++) {
            templateNames.add(templates.get(i).templateName);
        }
    }

    /**
     * Null input keeps the previous list; loadTemplates relies on index i here matching simpleDeps
     * index i.
     */
    private void setStandardNames(ArrayList<SimpleDep> simpleDeps) {
        if (simpleDeps == null) {
            return;
        }
        standardNames = new ArrayList<String>();
        for (int i = 0; i < simpleDeps.size(); i++) {
            standardNames.add(simpleDeps.get(i).standardName);
        }
    }

}
