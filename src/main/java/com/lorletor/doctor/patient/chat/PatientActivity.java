/*
 * Shows one patient's header (avatar, name, sex, age, phone), their follow state and their chat
 * sessions, and sends each radio tab to another screen for the same patient. initView reads
 * patientId from the launching intent, and initData's requests depend on it. The follow flag is
 * first read from PatientFilterCache, then toggled in onClick after a server call, which writes
 * the new state back to that cache. The session request decides whether the follow icon stays
 * clickable and whether the health-plan tab appears. onResume clears the radio group so that no
 * tab stays selected on return.
 */
package com.lorletor.doctor.patient.chat;

import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientSession;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.record.bean.PatientInfoBean;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.Iterator;
import java.util.List;

public class PatientActivity extends BaseActivity {

    @ViewId(R.id.iv_avatar)
    AvatarView avatarView;
    @ViewId(R.id.iv_attention)
    ImageView ivAttention;
    @ViewId(R.id.iv_back) ImageView ivBack;
    @ViewId(R.id.recyclerview) RecyclerView recyclerView;
    @ViewId(R.id.tv_name) TextView tvName;
    @ViewId(R.id.tv_phone) TextView tvPhone;

    private String patientId;
    /**
     * Mirrors the follow state and picks the flag the next toggle sends: "N" while followed, "Y"
     * otherwise.
     */
    private boolean isAttention = false;
    private PatientInfoBean patientInfo;

    @ViewId(R.id.rb_healthplan) RadioButton rbHealthPlan;
    @ViewId(R.id.tv_service) private TextView tvService;
    /**
     * Set true in onResume just before clearCheck and reset by the listener when it sees checkedId
     * -1; while true, checked changes do not navigate.
     */
    private boolean suppressRadioChange = false;

    @ViewId(R.id.main_radio) private RadioGroup main_radio;

    @Override protected boolean isHeadBarEnabled() { return false; }

    @Override protected int getContentLayoutId() { return R.layout.activity_patient; }

    @Override
    protected void initView() {
        ivAttention.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // 默认隐藏
        rbHealthPlan.setVisibility(View.GONE);
        // Must be a numeric string, because later calls pass Integer.valueOf(patientId), which
        // throws NumberFormatException otherwise.
        patientId = getIntent().getStringExtra("patientId");
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));
        // Each tab opens a separate screen rather than switching content here. Because onResume
        // clears the selection, tapping the same tab again still fires a change.
        main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // -1 is what clearCheck reports. Seeing it ends the suppression so the next real
                // tap navigates, and the switch then matches no case.
                if (checkedId == -1) { suppressRadioChange = false;}
                if (suppressRadioChange) { return;}
                switch (checkedId) {
                    case R.id.rb_basic:
                        Navigator.startContentWithPageZero(currentActivity, patientId);
                        break;
                    case R.id.rb_healthrecord:
                        Navigator.startContentWithPageSixteen(currentActivity, patientId);
                        break;
                    case R.id.rb_hospital:
                        Navigator.startHospitalRecord(currentActivity, patientId);
                        break;
                    case R.id.rb_healthplan:
                        Navigator.startContentForPatient(currentActivity, patientId);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // 从患者列表中直接拿到是否关注状态
        PatientWithFilte patient = PatientFilterCache.getInstance().findByUserId(patientId);
        if (patient != null) {
            // attentionStatus 1 means followed, and onClick writes back 1 or 2, so any other value
            // counts as not followed.
            isAttention = patient.attentionStatus == 1;
            if (isAttention) { ivAttention.setSelected(true);}
            else { ivAttention.setSelected(false);}
        } else {
            // Patients missing from the cache start as not followed.
            ivAttention.setSelected(false);
        }
        TaskApi.getUserAdmission(new LoadingCallback(currentActivity) {
            @Override public void onError(String code, String message) {
            }

            @Override
            public void onResponse(String data, String status, String message) {
                // A failed status or a payload that is not a JSON object leaves the header fields
                // unset.
                if (!"SUCCESS".equals(status)) { return;}
                if (!JsonUtils.isJsonObject(data)) { return;}
                patientInfo = JSON.parseObject(data, PatientInfoBean.class);
                showPatientInfo();
            }
        }, patientId);
        PatientApi.findAllPresentUsers(new LoadingCallback() {
            @Override public void onError(String code, String message) {
            }

            @Override
            public void onResponse(String data, String status, String message) {
                if (!"SUCCESS".equals(status)) { return;}
                String listJson = JsonUtils.getJsonString(data, "list");
                List<PatientSession> list = TTJSONUtil.convertJsonToObj(listJson,
                        new TypeReference<List<PatientSession>>() {});
                // With sessions, the list is scanned for one whose classify is not 5; the first
                // match shows the health-plan tab and stops the scan. With a null or empty list,
                // the follow icon is dimmed to half alpha and its listener removed, so the patient
                // cannot be followed or unfollowed here.
                if (list != null && list.size() > 0) {
                    tvService.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(new SessionAdapter(list));
                    //判断有无主会话
                    PatientSession session;
                    Iterator<PatientSession> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        session = iterator.next();
                        if (session.getClassify() != 5) {
                            //存在主会话，将健康待办显示出来
                            rbHealthPlan.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }else{
                    ivAttention.setOnClickListener(null);
                    ivAttention.setAlpha(0.5f);
                }
            }
        }, staffId, Integer.valueOf(patientId));
    }

    private void showPatientInfo() {
        // Returns early when nothing has been parsed, leaving the header untouched.
        if (patientInfo == null) { return;}
        PatientInfoBean.UserInfo userInfo = patientInfo.userInfo;
        avatarView.setAvatar(userInfo.userName, userInfo.imgUrl);

        // Joins name, sex and age with single spaces; no unit is added to the age here.
        tvName.setText(userInfo.userName + " " + userInfo.sex + " " + userInfo.age);
        tvPhone.setText("手机号：" + userInfo.mobile);
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            onBackPressed();
        } else if (v == ivAttention) {
            // The flag flips only on a SUCCESS response, so a failed request leaves the icon,
            // cache and flag unchanged. The last argument asks for the opposite of the current
            // state.
            PatientApi.attentionPatient(new LoadingCallback() {
                @Override public void onError(String code, String message) {
                }

                @Override
                public void onResponse(String data, String status, String message) {
                    if (!"SUCCESS".equals(status)) { return;}
                    isAttention = !isAttention;
                    ivAttention.setSelected(isAttention);
                    // Keeps the cached list in step so a later visit's initData reads the new
                    // state: 1 for followed, 2 for not.
                    PatientFilterCache.getInstance()
                            .updateAttentionStatus(patientId, isAttention ? 1 : 2);
                    ToastUtil.show(isAttention ? "关注成功" : "取消关注成功");
                }
            }, staffId, Integer.valueOf(patientId), isAttention ? "N" : "Y");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 不跟随radio选中状态改变
        suppressRadioChange = true;
        // When a button was checked, clearCheck fires the listener with -1, which resets
        // suppressRadioChange.
        main_radio.clearCheck();
    }

    /**
     * Rows for the patient's sessions. The icon separates classify 5 from every other value, the
     * same test that decides the health-plan tab.
     */
    class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {
        private List<PatientSession> sessions;

        public SessionAdapter(List<PatientSession> sessions) {
            super();
            this.sessions = sessions;
        }

        @Override
        public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(SessionViewHolder holder, int position) {
            bindHolder(holder, position);
        }


        public SessionViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_session_patient, parent, false);
            return new SessionViewHolder(v);
        }

        public void bindHolder(SessionViewHolder holder, int position) {
            final PatientSession session = sessions.get(position);
            holder.nameText.setText(session.getProductName());
            if (session.getClassify() == 5) {
                holder.typeIcon.setImageResource(R.drawable.img_single);
            } else {
                holder.typeIcon.setImageResource(R.drawable.img_main);
            }
            // Opens that session's group chat and finishes this screen, so leaving the chat does
            // not come back here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startChat(currentActivity, session.getImGroupId());
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return sessions == null ? 0 : sessions.size();
        }

        class SessionViewHolder extends RecyclerView.ViewHolder {

            ImageView typeIcon;
            TextView nameText;

            public SessionViewHolder(View itemView) {
                super(itemView);
                typeIcon = (ImageView) itemView.findViewById(R.id.iv_type);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }


}
