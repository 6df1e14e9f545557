/*
 * Searches the patient list by name as the doctor types and shows the matches with the keyword
 * highlighted. initData asks PatientFilterQuery to load patients and listens on RxBus for the
 * PatientListHolder that carries them into allPatients. Each text change re-posts a delayed
 * message to searchHandler, which filters allPatients by name, drops repeated userIds and hands
 * the result to a new SearchResultAdapter. The adapter reads the shared searchKeyword field when
 * binding rows, so it must be set before the adapter is attached. Tapping a row opens one of two
 * patient screens, chosen by the "type" intent extra.
 */
package com.lorletor.doctor.workbench;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.cache.PatientFilterQuery;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SearchPatientActivity extends BaseActivity implements TextWatcher {

    @ViewId(R.id.edt_search)
    private EditText edtSearch;
    @ViewId(R.id.iv_clear)
    private ImageView ivClear;
    @ViewId(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewId(R.id.tv_cancel)
    private TextView tvCancle;
    @ViewId(R.id.tv_hint)
    private TextView tvHint;

    /**
     * Stays null until the first PatientListHolder arrives on RxBus; a search before then finds
     * nothing and shows the hint.
     */
    private List<PatientWithFilte> allPatients;
    private Subscription subscription;
    /**
     * Trimmed text from the last search run, also read by SearchResultAdapter.bindPatient to place
     * the highlight.
     */
    String searchKeyword;

    /**
     * Runs on the main thread after the typing delay, reading the edit text again rather than the
     * message, so only the latest text is searched. Matching uses String.contains, so it is
     * case-sensitive and finds the keyword anywhere in the name. When the trimmed text is empty,
     * only the hint is hidden and the list is left as it was.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            searchKeyword = edtSearch.getText().toString().trim();
            tvHint.setVisibility(View.GONE);
            if (!searchKeyword.isEmpty()) {
                List<PatientWithFilte> patients = new ArrayList<>();
                // 按 userId 去重
                List<Object> userIdList = new ArrayList<>();
                if (allPatients != null) {
                    for (PatientWithFilte patient : allPatients) {
                        // The first matching entry for each userId is kept in list order. For
                        // example, a patient listed under two teams appears once.
                        if (!userIdList.contains(patient.userId) && patient.userName.contains(searchKeyword)) {
                            userIdList.add(patient.userId);
                            patients.add(patient);
                        }
                    }
                }
                if (patients.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // A fresh adapter is set for every search instead of updating the old one.
                    recyclerView.setAdapter(new SearchResultAdapter(patients));
                } else {
                    recyclerView.setVisibility(View.GONE);
                    tvHint.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_search_patient;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        edtSearch.addTextChangedListener(this);
        ivClear.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The progress dialog is dismissed only when a PatientListHolder event arrives. observeOn
     * moves that delivery to the main thread before allPatients is replaced.
     */
    @Override
    protected void initData() {
        ProgressDialogHelper.getInstance().show(currentActivity);
        PatientFilterQuery.getInstance().loadPatients();
        subscription = RxBus.getInstance().observe(PatientListHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PatientListHolder>() {
                    @Override
                    public void call(PatientListHolder holder) {
                        ProgressDialogHelper.getInstance().dismiss();
                        allPatients = holder.patients;
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows the clear button whenever there is text. Clearing the box cancels no pending search,
     * and it starts no new one.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (edtSearch.getText().toString().length() > 0) {
            ivClear.setVisibility(View.VISIBLE);
            // 输入停止 200 毫秒后再搜索
            searchHandler.removeMessages(1);
            searchHandler.sendEmptyMessageDelayed(1, 200);
        } else {
            ivClear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvCancle) {
            onBackPressed();
        } else if (v == ivClear) {
            // Setting empty text fires afterTextChanged, which hides the clear button.
            edtSearch.setText("");
        }
    }

    /**
     * The keyboard is hidden after super.onBackPressed() has begun finishing the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops RxBus from delivering patient lists to this activity after it is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    /**
     * Binds each matched patient into an item_patient_child row. The matched name part is drawn in
     * highlightColor.
     */
    class SearchResultAdapter extends RecyclerView.Adapter {

        List<PatientWithFilte> patients;

        private int highlightColor = Color.parseColor("#0099ff");

        public SearchResultAdapter(List<PatientWithFilte> patients) {
            this.patients = patients;
        }

        @Override
        public int getItemCount() {
            return patients == null ? 0 : patients.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PatientViewHolder patientViewHolder = (PatientViewHolder) holder;
            bindPatient(patientViewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
                viewType) {
            return createItemView(parent, viewType);
        }

        public PatientViewHolder createItemView(ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_patient_child, parent, false);
            return new PatientViewHolder(view);
        }


        /**
         * Fills one row from the patient at pos. A missing diseaseTitle hides the entity text.
         * Missing test data leaves blank value and time texts. The money text is always hidden.
         */
        public void bindPatient(final PatientViewHolder viewHolder, int pos) {
            final PatientWithFilte patient = patients.get(pos);
            String name = patient.userName;
            // The highlight is found case-sensitively, as the match was. For keyword "Li" in
            // "Li Ming", startIndex 0 and endIndex 2 color the first two characters.
            int startIndex = name.indexOf(searchKeyword);
            SpannableStringBuilder builder = new SpannableStringBuilder(name);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
            int endIndex = startIndex + searchKeyword.trim().length();
            // Skips the span when the keyword is not found (startIndex -1) or is empty (endIndex
            // equals startIndex).
            if (startIndex >= 0 && endIndex > startIndex) {
                builder.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.tvName.setText(builder);
            viewHolder.tvSexAge.setText(patient.sex + " " + patient.age + "岁");
            if (TextUtils.isEmpty(patient.diseaseTitle)) {
                viewHolder.tvEntity.setVisibility(View.GONE);
            } else {
                viewHolder.tvEntity.setVisibility(View.VISIBLE);
                viewHolder.tvEntity.setText(patient.diseaseTitle);
            }
            if (patient.userTestDatas != null) {
                if (!TextUtils.isEmpty(patient.userTestDatas.testValue)) {
                    viewHolder.tvData.setText(patient.userTestDatas.testValue);
                } else {
                    viewHolder.tvData.setText("  ");
                }
                if (!TextUtils.isEmpty(patient.userTestDatas.testTime)) {
                    viewHolder.tvTime.setText(DateUtils2.formatRelativeDateTime(patient.userTestDatas.testTime));
                } else {
                    viewHolder.tvTime.setText("");
                }
            } else {
                viewHolder.tvData.setText("  ");
                viewHolder.tvTime.setText("");
            }
            viewHolder.tvMoney.setVisibility(View.GONE);
            Glide.with(SearchPatientActivity.this);
            if (!TextUtils.isEmpty(patient.avatar)) {
                // With an avatar path, the name and the URL built by UserApplication.buildUrl are
                // both passed. Otherwise only the name is set.
                viewHolder.avatar.setAvatar(patient.userName, UserApplication.buildUrl(patient.avatar));
            } else {
                viewHolder.avatar.setName(patient.userName);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An intent extra "type" of 1 passes both userId and userName. A missing extra
                    // counts as 0 and passes only userId.
                    if (getIntent().getIntExtra("type", 0) == 1) {
                        Navigator.startPatientChaFang(viewHolder.itemView.getContext(), patient.userId + "", patient.userName);
                    } else {
                        Navigator.startPatientActivity(viewHolder.itemView.getContext(), patient.userId + "");
                    }
                }
            });
        }

        class PatientViewHolder extends RecyclerView.ViewHolder {

            public AvatarView avatar;     // 患者头像
            public TextView tvName;     // 患者名字
            public TextView tvSexAge;     // 性别年龄
            public TextView tvData;     // 检测数据
            public TextView tvTime;     // 数据时间
            public TextView tvEntity;     // 患病实体
            public TextView tvMoney;     // 收益显示

            public PatientViewHolder(View view) {
                super(view);

                avatar = (AvatarView) view.findViewById(R.id.iv_patient_icon);
                tvName = (TextView) view.findViewById(R.id.tv_patient);
                tvSexAge = (TextView) view.findViewById(R.id.tv_patient_sex);
                tvData = (TextView) view.findViewById(R.id.tv_patient_data);
                tvTime = (TextView) view.findViewById(R.id.tv_patient_time);
                tvEntity = (TextView) view.findViewById(R.id.tv_patient_entity);
                tvMoney = (TextView) view.findViewById(R.id.tv_money);
            }
        }
    }
}
