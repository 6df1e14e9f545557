/*
 * A doctor-side patient screen with four tabs in a radio group (basic info, chat session, medical
 * records, health plan), each showing a fragment in one shared container. initData reads the
 * patient id, group id and requested tab from the intent and asks the server for chat info; that
 * callback stores the IM group id and the chat permission, loads the title, then either checks the
 * requested tab or opens chat directly. Tab changes pass through onCheckedChanged, which guards
 * unsaved health plan edits, then onRadioChecked picks a fragment and showPage adds it once by tag
 * and hides the previous one. An optional warning banner opens a handling screen with request code
 * 33, and the attention icon toggles follow status through the API, the patient filter cache and
 * an RxBus post.
 */
package com.lorletor.doctor.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.PreferenceUtils;
import com.lorletor.core.common.util.ToastUtils;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.event.PatientHolder;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.NoticePopup;
import com.lorletor.doctor.healthcenter.healthplan.fragment.HealthPlanDetailFragment;
import com.lorletor.doctor.patient.chat.ChatFragment;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.record.fragment.MedicalRecordsFragment;
import com.lorletor.doctor.record.fragment.PatientInfoFragment;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.lorletor.doctor.workbench.DealWarnWayActivity;
import com.lorletor.doctor.workbench.bean.WarnBean;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.manager.IMMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * <p/>
 * 医生端   基本资料界面
 */
public class MedicalInformationActicity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @ViewId(value = R.id.tv_title)
    private TextView tvTitle;
    @ViewId(value = R.id.iv_back)
    private ImageView ivBack;
    @ViewId(R.id.iv_attention)
    private ImageView ivCare;
    @ViewId(R.id.iv_history)
    private ImageView ivHistory;
    @ViewId(value = R.id.radio_group)
    private RadioGroup radioGroup;
    @ViewId(value = R.id.iv_record)
    private ImageView iv_record;
    @ViewId(value = R.id.radio_healthplan)
    private RadioButton radioHealthplan;
    @ViewId(value = R.id.rl_warn)
    private RelativeLayout rl_warn;
    //处理方式
    @ViewId(value = R.id.tv_deal)
    private TextView tv_deal;
    //警告详情
    @ViewId(value = R.id.tv_warn_detail)
    private TextView tv_warn_detail;

    /**
     * Patient user id from the "targetId" extra; passed to every fragment and API call, and parsed
     * with Integer.valueOf when toggling attention, so it must be numeric by then or a
     * NumberFormatException is thrown.
     */
    private String patientId;
    /**
     * Starts as the "groupId" extra and is replaced by the server's value in loadUserChatInfo;
     * chat, history and health plan pages read whichever value is current.
     */
    private String imGroupId;
    /**
     * Warning from the "warnBean" extra; when absent the warning banner stays hidden.
     */
    private WarnBean warnBean;

    @ViewId(value = R.id.rl_hint)
    private RelativeLayout rl_hint;
    @ViewId(value = R.id.iv_hint_know)
    private ImageView iv_hint_know;
    /**
     * Patient list event subscription, released in onDestroy.
     */
    private Subscription subscription;
    /**
     * Cached patient entry; null until the filter cache holds this patient id.
     */
    private PatientWithFilte patient;

    /**
     * Each page fragment is created on first display and then reused, so its arguments reflect the
     * state at that first moment.
     */
    private ChatFragment chatFragment;
    private PatientInfoFragment patientInfoFragment;
    private MedicalRecordsFragment medicalRecordsFragment;
    private HealthPlanDetailFragment healthPlanFragment;

    // 跳转详情页的 标志位 对应RadioGroupd的选中项位置
    private int pageNum;
    /**
     * Id of the last tab actually shown; compared against the checked button to detect leaving the
     * health plan tab.
     */
    private int currentCheckedId;
    /**
     * Server flag (canChat == 1), handed to ChatFragment as "isServiceEnable".
     */
    private boolean canChat;

    /**
     * True when the patient is followed (attentionStatus 1); it decides whether the attention
     * request follows or unfollows.
     */
    private boolean attentionStatus = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_medical_information;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        warnBean = (WarnBean) getIntent().getSerializableExtra("warnBean");
        if (warnBean != null) {
            rl_warn.setVisibility(View.VISIBLE);
            // Banner text is the test value and the upload time separated by two spaces.
            tv_warn_detail.setText(warnBean.dataDets.testValue + "  " + warnBean.uploadTime);
            tv_deal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(currentActivity, DealWarnWayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("testResulId", warnBean.testResulId);
                    bundle.putString("patientUserId", warnBean.userId);
                    bundle.putString("testName", warnBean.testName);
                    bundle.putString("kpiCode", warnBean.kpiCode);
                    bundle.putString("userName", warnBean.userName);
                    intent.putExtras(bundle);
                    // Request code 33 is matched in onActivityResult to hide or keep the banner.
                    startActivityForResult(intent, 33);
                }
            });
        } else {
            rl_warn.setVisibility(View.GONE);
        }
        //首次进入的提示
        if ("Y".equals(PreferenceUtils.getString("hospital_record_frist_hint", "Y"))) {
            rl_hint.setVisibility(View.VISIBLE);
            rl_hint.setOnClickListener(this);
            iv_hint_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_hint.setVisibility(View.GONE);
                    PreferenceUtils.putString("hospital_record_frist_hint", "N");
                }
            });

        } else {
            rl_hint.setVisibility(View.GONE);
        }
        fragmentManager = getSupportFragmentManager();
        ivBack.setOnClickListener(this);
        ivHistory.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        // Events are delivered on the main thread so the icon can be updated directly. Each
        // PatientListHolder event looks the patient up again, which covers the case where initData
        // found no cached entry and requested a refresh.
        subscription = RxBus.getInstance().observe(PatientListHolder.class).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<PatientListHolder>() {
            @Override
            public void call(PatientListHolder patientListHolder) {
                patient = PatientFilterCache.getInstance().findByUserId(patientId);
                if (patient != null) {
                    attentionStatus = patient.attentionStatus == 1;
                    ivCare.setOnClickListener(MedicalInformationActicity.this);
                    ivCare.setVisibility(View.VISIBLE);
                    ivCare.setImageResource(patient.attentionStatus == 1 ? R.drawable.ic_care : R.drawable.ic_nocare);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // pageNum defaults to -1, meaning no tab was requested and chat opens once the group id is
        // known.
        patientId = getIntent().getStringExtra("targetId");
        imGroupId = getIntent().getStringExtra("groupId");
        pageNum = getIntent().getIntExtra("pageNum", -1);
        // 先根据目标ID获取患者对应的群组ID
        loadUserChatInfo(patientId, imGroupId);
        patient = PatientFilterCache.getInstance().findByUserId(patientId);
        if (patient != null) {
            attentionStatus = patient.attentionStatus == 1;
            // The attention click is only registered when a cached patient exists, so the
            // attention callback can write to patient.
            ivCare.setOnClickListener(this);
            ivCare.setVisibility(View.VISIBLE);
            ivCare.setImageResource(patient.attentionStatus == 1 ? R.drawable.ic_care : R.drawable.ic_nocare);
        } else {
            // The attention icon stays hidden until the subscription finds the patient after this
            // refresh.
            PatientFilterCache.getInstance().refresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 33:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        rl_warn.setVisibility(View.GONE);
                        break;
                    case Activity.RESULT_CANCELED:
                        rl_warn.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            default:
                if (Activity.RESULT_OK != resultCode) {
                    return;
                }
                if (null == chatFragment) {
                    return;
                }
                switch (requestCode) {
                    case 1002:
                        if (Activity.RESULT_OK == resultCode) {
                            if (chatFragment.photoPath != null) {
                                chatFragment.appendMessageById(chatFragment.photoPath);
                            }
                        }
                        break;
                    case 1003:
                        if (ImageSelection.selectedImages.size() > 0) {
                            chatFragment.sendSelectedImages();
                        }
                        break;
                    case 1005:
                        chatFragment.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved health plan edits a confirm popup appears; only "confirm" detaches chat and
        // finishes, and cancelling keeps the screen. Otherwise chat is detached before the default
        // back handling.
        if (healthPlanFragment != null && healthPlanFragment.isModified()) {
            new NoticePopup(currentActivity, "健康计划修改的内容尚未提交，结束页面会导致修改的数据丢失，您是否确认结束页面？", "取消", "确认") {
                @Override
                public void onConfirm() {
                    detachChat();
                    finish();
                    dismiss();
                }
            }.showAtLocation(radioGroup, Gravity.CENTER, 0, 0);
        } else {
            detachChat();
            super.onBackPressed();
        }
    }

    /**
     * Stops the chat fragment receiving IM messages and saves its draft and read state before the
     * screen closes.
     */
    private void detachChat() {
        if (chatFragment != null) {
            IMMessageManager.getInstance().removeOnIMMessageListener(chatFragment);
            // 还原标题栏状态
            chatFragment.saveDraftAndMarkRead();
        }
    }

    // imGroupId 为聊天群组id
    private void loadUserChatInfo(String patientId, final String imGroupId) {
        // staffId is inherited and identifies the doctor making the request; errors only go to the
        // base callback.
        ApiRequests.getUserChatInfo(new ApiCallback(currentActivity) {

            @Override
            public void onError(String message, String exception) {
                super.onError(message, exception);
            }

            @Override
            protected void onSuccess(String result, String resultTip,
                                     String resultData) {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // optInt gives 0 when "canChat" is missing, so chat is then disabled;
                    // optString gives "" for a missing group id.
                    int type = jsonObject.optInt("canChat");
                    String imGroupId = jsonObject.optString("imGroupId");
                    // The local imGroupId shadows both the parameter and the field, so the server
                    // value is written to the field explicitly.
                    MedicalInformationActicity.this.imGroupId = imGroupId;

                    loadPatientName(imGroupId);
                    canChat = (type == 1);
                    // A valid index checks that child, e.g. pageNum 3 with four buttons checks the
                    // fourth; onCheckedChanged then shows its page. An out-of-range index falls
                    // through to chat when the group id is non-empty.
                    if (pageNum >= 0 && pageNum < radioGroup.getChildCount()) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(pageNum);
                        radioButton.setChecked(true);
                        currentCheckedId = radioButton.getId();
                    } else if (!imGroupId.isEmpty()) {
                        showChat(imGroupId);
                    }
                }
            }

        }, patientId, imGroupId, staffId);
    }

    private void loadPatientName(String imGroupId) {
        UserApi.getUserByImGroupId(new ApiCallback(currentActivity) {

            @Override
            protected void onSuccess(String result, String resultTip,
                                     String resultData) {
                if (!TextUtils.isEmpty(result)) {
                    String patientName = JsonUtils.getJsonString(result, "USER_NAME");
                    String diseaseTitle = JsonUtils.getJsonString(result, "diseaseTitle");
                    if (TextUtils.isEmpty(diseaseTitle)) {
                        tvTitle.setText(patientName);
                    } else {
                        // Titles longer than four characters keep their first four plus "...", so
                        // a six-character title becomes four characters and "..."; the result
                        // shows as "name (title)".
                        diseaseTitle = diseaseTitle.length() > 4 ? diseaseTitle.substring(0, 4) + "..." : diseaseTitle;
                        tvTitle.setText(patientName + " (" + diseaseTitle + ")");
                    }
                } else {
                    // An empty result leaves the title unset and only shows a toast.
                    ToastUtils.show("获取数据失败");
                }

            }

        }, imGroupId);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, final int checkedId) {
        // Leaving the health plan tab with unsaved edits asks first. Confirm shows the new page
        // and clears the modified flag. Cancel re-checks the health plan button, which re-enters
        // here with currentCheckedId still on health plan, so the else branch shows the health
        // plan again.
        if (group == radioGroup) {
            if (currentCheckedId == R.id.radio_healthplan &&
                    radioGroup.getCheckedRadioButtonId() != R.id.radio_healthplan) {
                if (healthPlanFragment != null && healthPlanFragment.isModified()) {
                    new NoticePopup(currentActivity, "健康计划修改的内容尚未提交，切换页面会导致修改数据丢失，您是否确认切换页面？", "取消", "确认") {
                        @Override
                        public void onConfirm() {
                            onRadioChecked(checkedId);
                            currentCheckedId = checkedId;
                            healthPlanFragment.setModified(false);
                            dismiss();
                        }

                        @Override
                        public void onCancel() {
                            super.onCancel();
                            radioHealthplan.setChecked(true);
                        }
                    }.showAtLocation(radioGroup, Gravity.CENTER, 0, 0);
                } else {
                    onRadioChecked(checkedId);
                    currentCheckedId = checkedId;
                }
            } else {
                onRadioChecked(checkedId);
                currentCheckedId = checkedId;
            }
        }
    }

    /**
     * Each tab shows its page and records an analytics event; unknown ids do nothing.
     */
    private void onRadioChecked(int checkedId) {
        switch (checkedId) {
            case R.id.radio_info://基本信息
                showPatientInfo();
                ActionStats.collectEvent("1", "患者_基础信息");
                break;
            case R.id.radio_session://会话信息
                showChat(imGroupId);
                ActionStats.collectEvent("1", "患者_会话消息");
                break;
            case R.id.radio_record://电子病历
                showMedicalRecords();
                ActionStats.collectEvent("1", "患者_电子病历");
                break;
            case R.id.radio_healthplan://健康计划
                showHealthPlan();
                ActionStats.collectEvent("1", "患者_健康计划");
                break;
        }
    }

    /**
     * Tags "1" to "4" map to chat, info, records and health plan. The add runs only when the tag
     * is not yet in the manager, and is committed before the show transaction so the fragment
     * exists when shown. commitAllowingStateLoss lets these commits run from network callbacks
     * even after the state is saved.
     */
    private void showPage(Fragment fragment, String tag) {
        if (null == fragmentManager.findFragmentByTag(tag)) {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_page, fragment, tag)
                    .commitAllowingStateLoss();
        }

        if (null != currentFragment) {
            fragmentManager.beginTransaction()
                    .hide(currentFragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    // 1
    private void showChat(String imGroupId) {
        // A null group id shows nothing; a session item that cannot be built shows a data error
        // toast and leaves the current page.
        if (imGroupId != null) {
            SessionItem chatBean = SessionItem.creatSessionItem(imGroupId);
            if (null != chatBean) {
                if (null == chatFragment) {
                    chatFragment = new ChatFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("sessionItem", chatBean);
                    bundle.putString("userId", patientId);
                    // canChat is read only when the fragment is first built, so a chat page opened
                    // before the server reply keeps false.
                    bundle.putBoolean("isServiceEnable", canChat);
                    chatFragment.setArguments(bundle);
                }
                showPage(chatFragment, "1");
            } else {
                ToastUtils.show(getString(R.string.data_err));
            }
        }
    }

    // 2
    private void showPatientInfo() {
        // Reports use of the info page with the current time on every display.
        ActionStats.reportFunctionUse("患者消息_基本信息",DateUtils2.now());
        if (null == patientInfoFragment) {
            patientInfoFragment = new PatientInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("targetId", patientId);
            patientInfoFragment.setArguments(bundle);
        }
        showPage(patientInfoFragment, "2");
    }

    // 3
    private void showMedicalRecords() {
        if (null == medicalRecordsFragment) {
            medicalRecordsFragment = new MedicalRecordsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("patientId", patientId);
            medicalRecordsFragment.setArguments(bundle);
        }
        showPage(medicalRecordsFragment, "3");
    }

    private void showHealthPlan() {
        // The extras are read on every call but only used when the fragment is first created.
        String readActivityId = getIntent().getStringExtra("healthPlanId");
        String healthPlanTempId = getIntent().getStringExtra("healthPlanTempId");
        boolean isMadePlan = getIntent().getBooleanExtra("madePlan", false);
        if (null == healthPlanFragment) {
            healthPlanFragment = new HealthPlanDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("patientUserId", patientId);
            bundle.putString("healthPlanTempId", healthPlanTempId);
            bundle.putString("healthPlanId", readActivityId);
            bundle.putBoolean("madePlan", isMadePlan);
            // The group id is passed only when known, so the fragment does not receive an empty
            // value.
            if (!TextUtils.isEmpty(imGroupId)) {
                bundle.putString("imGroupId", imGroupId);
            }
            healthPlanFragment.setArguments(bundle);
        }
        showPage(healthPlanFragment, "4");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops patient list events reaching this destroyed activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_record:
                Navigator.startHospitalRecord(currentActivity, patientId);
                break;
            case R.id.iv_history:
                Navigator.startPatinetHistoryMsg(this, imGroupId, patientId);
                ActionStats.collectEvent("1", "患者_历史记录");
                break;
            case R.id.iv_attention:
                // Sends "N" when already followed and "Y" otherwise. Only a "SUCCESS" code flips
                // the local flag, icon, cache (1 followed, 2 not), patient entry and toast, then
                // posts a PatientHolder event; errors and other codes leave everything unchanged.
                PatientApi.attentionPatient(new LoadingCallback() {
                    @Override
                    public void onError(String code, String errMsg) {
                    }

                    @Override
                    public void onResult(String data, String code, String message) {
                        if (!"SUCCESS".equals(code)) { return; }
                        attentionStatus = !attentionStatus;
                        ivCare.setImageResource(attentionStatus ? R.drawable.ic_care : R.drawable.ic_nocare);
                        PatientFilterCache.getInstance().updateAttentionStatus(patientId, attentionStatus ? 1 : 2);
                        patient.attentionStatus = attentionStatus ? 1 : 2;
                        ToastUtils.show(patient.attentionStatus == 1 ? "关注成功" : "取消关注成功");
                        RxBus.getInstance().post(new PatientHolder(patient));
                    }

                }, staffId, Integer.valueOf(patientId), attentionStatus ? "N" : "Y");
                break;
        }

    }
}
