/*
 * Patient record screen: a head bar titled with the patient's name and optional diagnosis, a radio
 * group of tabs that swap fragments into fl_main, and a chat fragment tied to an IM group session.
 * Patient details come from intent extras. When the name is missing they are fetched through
 * UserApi and the title is set in the callback. The session id comes either from the
 * "oppositeName" extra or from a chained lookup: loadServiceTeam stores teamId and calls
 * requestImSession, which stores imSessionId and calls showChat. teamId is later passed to
 * PatientInfoActivity, and onActivityResult routes request codes 1002, 1003 and 1005 to the chat
 * fragment.
 */
package com.lorletor.doctor.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.patient.chat.ChatFragment;
import com.lorletor.doctor.record.fragment.AssessFragment;
import com.lorletor.doctor.record.fragment.DataFragmentH5;
import com.lorletor.doctor.record.fragment.FollowUpFragment;
import com.lorletor.doctor.record.fragment.HealthHistoryFragment;
import com.lorletor.doctor.record.fragment.LifeFragment;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.lorletor.doctor.wardRound.fragment.RoundsFragment;
import com.lorletor.doctor.workbench.fragment.PrescribleListFragment;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.manager.IMMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthRecordActivity extends BaseActivity {
    @ViewId(R.id.rg_record)
    private RadioGroup rg_record;
    private HorizontalScrollView scrollLayer;
    private FragmentManager supportFragmentManager;
    private ChatFragment chatFragment;
    /**
     * The data, follow-up, consult, life, assess and rounds fragments are rebuilt on every tab
     * selection. The prescription, hospital, outpatient and exam fragments are built once and then
     * reused.
     */
    private Fragment dataFragment;
    private Fragment followUpFragment;
    private FollowUpFragment consultFragment;
    private Fragment lifeFragment;
    private PrescribleListFragment prescribleFragment;
    private Fragment assessFragment;
    private Fragment roundsFragment;
    private Fragment healthHistoryFragment;
    private Fragment examHistoryFragment;
    private Fragment hospitalHistoryFragment;

    private String patientId;//患者
    private String patientName;
    private String patientSex;
    private String patientAge;
    private String diagnose;
    private String teamId;
    private String oppositeName;//会话ID
    private String imSessionId;//1.跳转im会话传session;2.通过session判断是否有过session


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_health_record;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {

        // Used directly by the outpatient, exam, assess and rounds tabs, which replace the fl_main
        // content rather than going through addFragment.
        supportFragmentManager = getSupportFragmentManager();
        patientId = getIntent().getStringExtra("targetId");
        patientName = getIntent().getStringExtra("targetNickName");
        patientSex = getIntent().getStringExtra("targetSex");
        patientAge = getIntent().getStringExtra("targetAge");
        diagnose = getIntent().getStringExtra("targetDiagnose");

        oppositeName = getIntent().getStringExtra("oppositeName");

        // The fetch runs asynchronously and also overwrites sex and age from the response.
        // Anything that reads these fields before the callback sees the intent values.
        if (TextUtils.isEmpty(patientName)) {
            UserApi.getUserById(new ApiCallback(currentActivity) {
                @Override
                protected void onSuccess(String jsonData, String message, String jsonPage) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject != null) {
                            patientName = jsonObject.optString("userName");
                            patientSex = jsonObject.optString("sex");
                            patientAge = jsonObject.optString("age");

                            // The title is "name" alone, or "name (diagnosis)" when a diagnosis
                            // was passed.
                            if (TextUtils.isEmpty(diagnose)){
                                headBar.setTitle(patientName);
                            }else {
                                headBar.setTitle(patientName+" ("+diagnose+")");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, patientId);
        } else {
            if (TextUtils.isEmpty(diagnose)){
                headBar.setTitle(patientName);
            }else {
                headBar.setTitle(patientName+" ("+diagnose+")");
            }
        }

        headBar.setRightImageView(R.drawable.icon_mypatient_1);

        scrollLayer = (HorizontalScrollView) findViewById(R.id.sv_layer2);

        rg_record.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabSelected(checkedId);
            }
        });
    }

    @Override
    protected void initData() {
        loadServiceTeam();
        // A non-empty extra is used as the session id directly, and the chat opens immediately
        // without waiting for a lookup.
        if (!TextUtils.isEmpty(oppositeName)) {//intent session不为空，直接加入群会话聊天
            imSessionId = oppositeName;
            showChat(imSessionId);
        } else {
            loadServiceTeam();
        }
    }

    // 加载服务组群组
    private void loadServiceTeam() {
        ApiRequests.getUserServiceTeamByUserId(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String jsonData, String message, String jsonPage) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // optString yields "" when "teamId" is absent, and requestImSession is still
                    // called with that value.
                    teamId = jsonObject.optString("teamId");
                    requestImSession(teamId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, patientId);
    }

    //查询im sessionId
    private void requestImSession(String uatId) {
        ApiRequests.getUserTeamImGroupId(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String jsonData, String message, String jsonPage) {
                // An empty response leaves imSessionId unset, so a later press on the messages tab
                // shows an error toast instead of the chat.
                if (!TextUtils.isEmpty(jsonData)) {
                    imSessionId = jsonData;
                    showChat(imSessionId);
                }
            }
        }, patientId, uatId);
    }


    @Override
    public void onClick(View v) {
        v.getId();

    }

    private void onTabSelected(int checkedId) {

        // Every tab receives "userId". Individual cases add their own keys to this same bundle
        // before attaching it.
        Bundle bundle = new Bundle();
        bundle.putString("userId", patientId);

        switch (checkedId) {
            case R.id.rb_msgs: //消息

                ActionStats.reportFunctionUse("患者消息_患者消息", DateUtils2.now());

                // Without a session, the messages button is unchecked again and a toast is shown.
                if (!TextUtils.isEmpty(imSessionId)) {
                    showChat(imSessionId);
                } else {
                    RadioButton rb_msgs = (RadioButton) rg_record.findViewById(R.id.rb_msgs);
                    rb_msgs.setChecked(false);
                    ToastUtil.show("数据获取异常");
                }
                break;

            case R.id.rb_data:  //监测记录

                ActionStats.reportFunctionUse("患者消息_监测记录", DateUtils2.now());

                dataFragment = new DataFragmentH5();
                dataFragment.setArguments(bundle);
                addFragment(dataFragment, R.id.fl_main);
                break;
            case R.id.rb_follow_up:  //随访记录

                ActionStats.reportFunctionUse("患者消息_随访记录", DateUtils2.now());

                followUpFragment = new FollowUpFragment();
                // The follow-up and consult tabs use the same fragment class. Only surveyType
                // differs: "1" here, "4" for consultations.
                bundle.putString("surveyType", "1");
                followUpFragment.setArguments(bundle);
                addFragment(followUpFragment, R.id.fl_main);
                break;

            case R.id.rb_wenZhen:  //问诊记录

                ActionStats.reportFunctionUse("患者消息_问诊记录", DateUtils2.now());

                consultFragment = new FollowUpFragment();
                bundle.putString("surveyType", "4");
                consultFragment.setArguments(bundle);
                addFragment(consultFragment, R.id.fl_main);
                break;

            case R.id.rb_life:  //生活记录

                ActionStats.reportFunctionUse("患者消息_生活记录", DateUtils2.now());

                lifeFragment = new LifeFragment();
                lifeFragment.setArguments(bundle);
                addFragment(lifeFragment, R.id.fl_main);
                break;

            case R.id.rb_prescrible:  //药物处方

                ActionStats.reportFunctionUse("患者消息_药物处方", DateUtils2.now());

                // Created once, with its own bundle keyed "patientUserId" rather than the shared
                // "userId" bundle.
                if (prescribleFragment == null) {
                    prescribleFragment = new PrescribleListFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("patientUserId", patientId);
                    prescribleFragment.setArguments(bundle2);
                }
                addFragment(prescribleFragment, R.id.fl_main);
                break;

            case R.id.rb_info:  //住院记录

                ActionStats.reportFunctionUse("患者消息_住院记录", DateUtils2.now());

                if (hospitalHistoryFragment == null) {
                    hospitalHistoryFragment = new HealthHistoryFragment();
                    // HealthHistoryFragment is distinguished by type: "2" for hospital stays, "1"
                    // for outpatient visits and "3" for physical exams.
                    bundle.putString("type", "2");
                    hospitalHistoryFragment.setArguments(bundle);
                }
                addFragment(hospitalHistoryFragment, R.id.fl_main);
                break;

            case R.id.rb_health_history:  //门诊记录

                ActionStats.reportFunctionUse("患者消息_门诊记录", DateUtils2.now());

                if (healthHistoryFragment == null) {
                    healthHistoryFragment = new HealthHistoryFragment();
                    bundle.putString("type", "1");
                    healthHistoryFragment.setArguments(bundle);
                }
                // commitAllowingStateLoss lets the transaction commit even after the activity's
                // state has been saved.
                supportFragmentManager.beginTransaction().replace(R.id.fl_main, healthHistoryFragment).commitAllowingStateLoss();
                break;
            case R.id.rb_testbody_history:  //体检记录

                ActionStats.reportFunctionUse("患者消息_体检记录", DateUtils2.now());

                if (examHistoryFragment == null) {
                    examHistoryFragment = new HealthHistoryFragment();
                    bundle.putString("type", "3");
                    examHistoryFragment.setArguments(bundle);
                }
                supportFragmentManager.beginTransaction().replace(R.id.fl_main, examHistoryFragment).commitAllowingStateLoss();
                break;

            case R.id.rb_assess:  //评估记录

                ActionStats.reportFunctionUse("患者消息_评估记录", DateUtils2.now());

                assessFragment = new AssessFragment();
                // The patient id is added under "patientId" alongside "userId".
                bundle.putString("patientId", patientId);
                assessFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_main, assessFragment).commitAllowingStateLoss();
                break;

            case R.id.rb_rounds:  //查房记录

                ActionStats.reportFunctionUse("患者消息_查房记录", DateUtils2.now());

                roundsFragment = new RoundsFragment();
                bundle.putString("patientId", patientId);
                roundsFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_main, roundsFragment).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    //显示消息记录
    private void showChat(String sessionId) {
        // A null session item means the id could not be turned into a session, and the data-error
        // toast is shown instead.
        SessionItem creatSessionItem = SessionItem.creatSessionItem(sessionId);
        if (creatSessionItem != null) {
            // The chat fragment is built only once. Later calls reuse it with the arguments
            // captured at that first call, including patient name, sex and age as they were then.
            if (chatFragment == null) {
                chatFragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("sessionItem", creatSessionItem);
                bundle.putString("userId", patientId);
                bundle.putString("userName", patientName);
                bundle.putString("sex", patientSex);
                bundle.putString("age", patientAge);
                chatFragment.setArguments(bundle);
            }
            addFragment(chatFragment, R.id.fl_main);
        } else {
            ToastUtil.show(getString(R.string.data_err));
        }
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        ActionStats.reportFunctionUse("患者消息_基本信息", DateUtils2.now());

        Intent intent = new Intent(currentActivity, PatientInfoActivity.class);
        intent.putExtra("targetId", patientId);
        // teamId stays null until the service-team request has succeeded.
        intent.putExtra("teamId", teamId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only when they are RESULT_OK and a chat fragment exists.
        if (Activity.RESULT_OK == resultCode) {

            if (chatFragment != null) {
                switch (requestCode) {
                    case 1002:
                        if (resultCode == Activity.RESULT_OK && null != chatFragment.photoPath) {
                            chatFragment.appendMessageById(
                                    chatFragment.photoPath);
                        }
                        break;

                    case 1003:
                        // The selected images are read from the static ImageSelection list, not
                        // from the result intent.
                        if (ImageSelection.selectedImages.size() > 0) {
                            chatFragment.sendSelectedImages();
                        }
                        break;

                    case 1005:
                        chatFragment.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (chatFragment != null) {
            // The chat fragment is unregistered from the singleton message manager so that it
            // stops receiving incoming messages after the screen is left.
            IMMessageManager.getInstance().removeOnIMMessageListener(chatFragment);
        }
    }
}
