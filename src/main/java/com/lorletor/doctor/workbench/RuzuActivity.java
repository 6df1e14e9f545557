/*
 * Lists the patients who enrolled this week for the logged-in staff member and shows the week's
 * date range above the list. Each onResume re-registers the row touch listener and re-requests the
 * list for the stored staff id. Every response installs a fresh adapter, and onPause removes the
 * touch listener. Tapping a row opens a chat with that patient, but only when the user's
 * permission check passes. Rows show name, sex and age, disease title, latest test value and time,
 * order amount and avatar.
 */
package com.lorletor.doctor.workbench;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserInfoFile;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.patient.adapter.RecyclerTouchListener;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.AvatarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class RuzuActivity extends BaseActivity {
    @ViewId(R.id.recyclerview)
    RecyclerView recyclerView;

    @ViewId(R.id.tv_time)
    TextView tvTime;

    /**
     * Replaced on every successful response, so it always reflects the latest fetch.
     */
    private PatientAdapter adapter;

    /**
     * Created once in initView and attached or detached across onResume and onPause.
     */
    private RecyclerTouchListener touchListener;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_ruzu;
    }

    @Override
    protected void initView() {
        headBar.setTitle("本周入组");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        touchListener = new RecyclerTouchListener(this, recyclerView);
        touchListener.setOnItemClickListener(new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    PatientWithFilte patient = adapter.getPatient(position);
                    // The three-part permission lookup decides whether the chat may be opened;
                    // without it only a no-permission toast is shown.
                    boolean isGranted = UserSession.getUserInfo().userPermission.getValueByName("HZDA", "FF", "VIEW");
                    if(isGranted) {
                        if (patient != null) {
                            // The numeric user id is turned into a string by concatenation.
                            Navigator.startPatientChat(currentActivity, patient.userId + "", null);
                        }
                    } else {
                        ToastUtil.show(currentActivity.getString(R.string.no_user_permission));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(currentActivity.getString(R.string.data_err));
                }

            }

            @Override
            public void onChildViewClick(int viewId, int position) {

            }
        });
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

    @Override
    public void onPause() {
        super.onPause();
        // Removed here and re-added in onResume so the listener is attached exactly once while the
        // screen is visible.
        recyclerView.removeOnItemTouchListener(touchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        recyclerView.addOnItemTouchListener(touchListener);
        // Refetched on every resume, so returning from a chat shows fresh data.
        DoctorServiceRequests.getPatientListThisWeek(new LoadingCallback() {
            @Override
            public void onError(String errCode, String errMsg) {

            }

            @Override
            public void onResponse(String json, String code, String msg) {
                String patients = JsonUtils.getJsonString(json, "list");
                String startDate = JsonUtils.getJsonString(json, "startDate");
                String endDate = JsonUtils.getJsonString(json, "endDate");
                // Converts server dates in yyyy-MM-dd form to the shorter MM.dd form for the
                // label.
                SimpleDateFormat oldFormatter= new SimpleDateFormat ("yyyy-MM-dd");
                SimpleDateFormat newFormatter= new SimpleDateFormat ("MM.dd");
                try {
                    String showStartDate = newFormatter.format(oldFormatter.parse(startDate));

                    String showEndDate = newFormatter.format(oldFormatter.parse(endDate));
                    tvTime.setText("本周入组："+showStartDate+"-"+showEndDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                List<PatientWithFilte> patientList = JSON.parseArray(patients,
                        PatientWithFilte.class);
                // A new adapter is installed rather than the old one being updated.
                recyclerView.setAdapter(adapter = new PatientAdapter(patientList));
            }
        }, UserInfoFile.loadUserInfo(this).staff.staffId);
    }

    class PatientAdapter extends RecyclerView.Adapter<PatientAdapter.PatientViewHolder> {

        List<PatientWithFilte> patients;

        public PatientAdapter(List<PatientWithFilte> patients) {
            this.patients = patients;
        }

        /**
         * Returns null when the list is null or the index fails the size check, which the click
         * handler turns into no navigation.
         */
        public PatientWithFilte getPatient(int i) {
            if (patients != null && i <= patients.size()) {
                return patients.get(i);
            } else {
                return null;
            }
        }

        @Override
        public PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PatientViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        public PatientViewHolder createItemView( ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_patient_child, parent, false);
            return new PatientViewHolder(view);
        }

        public void bindItemView(PatientViewHolder hoder, int pos) {
            PatientWithFilte patient = patients.get(pos);
            hoder.nameView.setText(patient.userName);
            // Sex and age are joined with a space and an age suffix.
            hoder.sexView.setText(patient.sex + " " + patient.age + "岁");
            // This row type never shows the ill-state label.
            hoder.illView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(patient.diseaseTitle)) {
                hoder.entityView.setVisibility(View.GONE);
            } else {
                hoder.entityView.setVisibility(View.VISIBLE);
                hoder.entityView.setText(patient.diseaseTitle);
            }
            // Missing test data, or a blank value or time, falls back to a two-space value and an
            // empty time. This clears text left over from a recycled row.
            if (patient.userTestDatas != null) {
                if (!TextUtils.isEmpty(patient.userTestDatas.testValue)) {
                    hoder.dataView.setText(patient.userTestDatas.testValue);
                } else {
                    hoder.dataView.setText("  ");
                }
                if (!TextUtils.isEmpty(patient.userTestDatas.testTime)) {
                    // The test time is shown in relative form by DateUtils2.
                    hoder.timeView.setText(DateUtils2.formatRelativeDateTime(patient.userTestDatas.testTime));
                } else {
                    hoder.timeView.setText("");
                }
            }else {
                hoder.dataView.setText("  ");
                hoder.timeView.setText("");
            }

            // Amounts of 1000 or more show thousands with one digit of hundreds, truncated. For
            // example, 2345.6 gives qian 2 and bai 3, shown as "2.3k".
            double orderMoney=patient.orderMoney;
            if (orderMoney > 0) {
                hoder.moneyView.setVisibility(View.VISIBLE);
                if (orderMoney >= 1000) {
                    int qian=(int)(orderMoney/1000);
                    int bai=(int)((orderMoney%1000)/100);
                    hoder.moneyView.setText(qian+"."+bai+"k");
                }else {
                    // Amounts below 1000 print the double as is, so 250 shows as "250.0". Zero or
                    // negative amounts hide the view.
                    hoder.moneyView.setText(orderMoney+"");
                }
            } else {
                hoder.moneyView.setVisibility(View.GONE);
            }
            // With an avatar URL both name and picture are set; otherwise only the name is used.
            if (!TextUtils.isEmpty(patient.avatar)) {
                hoder.avatarView.setNameAndAvatar(patient.userName, patient.avatar);
            } else {
                hoder.avatarView.setName(patient.userName);
            }
        }
        @Override
        public int getItemCount() {
            return patients == null ? 0 : patients.size();
        }

        class PatientViewHolder extends RecyclerView.ViewHolder {
            public TextView attentionView;
            public AvatarView avatarView;
            public TextView nameView;
            public TextView sexView;
            public TextView dataView;
            public TextView timeView;
            public TextView entityView;
            public TextView illView;
            public CheckBox selectBox;
            public TextView moneyView;
            public PatientViewHolder(View itemView) {
                super(itemView);
                attentionView = (TextView)itemView.findViewById(R.id.tv_attention);
                avatarView = (AvatarView)itemView.findViewById(R.id.iv_patient_icon);
                nameView = (TextView)itemView.findViewById(R.id.tv_patient);
                sexView = (TextView)itemView.findViewById(R.id.tv_patient_sex);
                dataView = (TextView)itemView.findViewById(R.id.tv_patient_data);
                timeView = (TextView)itemView.findViewById(R.id.tv_patient_time);
                entityView = (TextView)itemView.findViewById(R.id.tv_patient_entity);
                illView = (TextView)itemView.findViewById(R.id.tv_ill);
                selectBox = (CheckBox)itemView.findViewById(R.id.cb_select);
                moneyView = (TextView)itemView.findViewById(R.id.tv_money);
            }
        }
    }
}
