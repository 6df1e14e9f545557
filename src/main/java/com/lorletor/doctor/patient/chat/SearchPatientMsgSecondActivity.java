/*
 * Second-level search screen that filters either chat messages or patients by the search box text;
 * the "type" intent extra ("message" or "patient") picks the mode. Typing schedules a handler
 * message after a 200 ms pause. The handler re-reads the trimmed box text and fills SearchAdapter,
 * either from a MessageDao query or by substring-matching the patient list cached from an RxBus
 * event. The adapter picks its row layout from the same searchType and highlights the matched part
 * of each name or message. Tapping a row opens the message screen or the patient page, and the
 * RxBus subscription is released in onDestroy.
 */
package com.lorletor.doctor.patient.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.cache.PatientFilterQuery;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.synergy.fragment.chat.MessageActivity;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SearchPatientMsgSecondActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    @ViewId(R.id.iv_back)
    private ImageView ivBack;

    @ViewId(R.id.iv_clear)
    private ImageView ivClear;

    @ViewId(R.id.tv_cancel)
    private TextView tvCancle;

    @ViewId(R.id.edt_search)
    private EditText edtSearch;

    @ViewId(R.id.tv_search_content)
    private TextView tvSearchContent;

    @ViewId(R.id.listView)
    private ListView listView;

    /**
     * Only assigned in patient mode, which is why onDestroy checks it for null.
     */
    private Subscription searchSubscription;
    /**
     * afterTextChanged writes searchWord as raw text and the handler writes it trimmed, and row
     * binding reads whichever was written last. searchType must be present: equals is called on it
     * in initView, the handler, onItemClick and getView, so a missing "type" extra throws
     * NullPointerException.
     */
    private String searchWord, searchType;
    private SearchAdapter adapter;
    private int highlightColor = Color.parseColor("#0099ff");

    /**
     * Patients cached from RxBus events. The handler filters this list on each search without
     * requesting the patients again.
     */
    private List<PatientWithFilte> patients = new ArrayList<>();
    /**
     * Compared against the "type" extra. Any other value matches no branch in initView, so no
     * search is queued.
     */
    private String messageType = "message";
    private String patientType = "patient";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_message_search_second;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        searchType = getIntent().getStringExtra("type");
        searchWord = getIntent().getStringExtra("searchWord");
        edtSearch.setText(searchWord);
        // Patient results arrive asynchronously: loadPatients is triggered, and the list comes
        // back as a PatientListHolder on the bus. It is observed on the main thread, so the
        // patients list and handler are only touched there.
        if (searchType.equals(patientType)) {
            tvSearchContent.setText("用户");
            ProgressDialogHelper.getInstance().show(currentActivity);
            PatientFilterQuery.getInstance().loadPatients();
            searchSubscription = RxBus.getInstance().observe(PatientListHolder.class)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PatientListHolder>() {
                        @Override
                        public void call(PatientListHolder holder) {
                            ProgressDialogHelper.getInstance().dismiss();
                            // Keeps the first patient per userId within the delivered list. For
                            // example, ids 7, 9, 7 append two patients.
                            List<Integer> ids = new ArrayList<>();
                            for (PatientWithFilte patient : holder.patients) {
                                if(!ids.contains(patient.userId)){
                                    ids.add(patient.userId);
                                    patients.add(patient);
                                }
                            }
                            // Once patients arrive, the first search runs with the word carried
                            // over into the box.
                            handler.sendEmptyMessage(1);
                        }
                    });
        } else if (searchType.equals(messageType)) {
            tvSearchContent.setText("聊天记录");
            // Message mode has nothing to load, so the first search is queued at once.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Any message it receives runs a search. Callers always use what = 1, so removeMessages(1) can
     * cancel a pending one. If the trimmed text is empty nothing happens, and the previous results
     * stay on screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            searchWord = edtSearch.getText().toString().trim();
            if (!searchWord.isEmpty()) {
                if (searchType.equals(messageType)) {
                    List<MessageItem> items = MessageDao.getInstance().searchMessage(IMUtil.getIMTime(), 50, "Text", searchWord, "DOCTOR_USER_GROUP");
                    // Replaces all rows with the DAO result for the current word.
                    adapter.replaceItems(items);
                } else if (searchType.equals(patientType)) {
                    List<PatientWithFilte> lists = new ArrayList<>();
                    for (PatientWithFilte patient : patients) {
                        // This filter is case-sensitive, and so is the row highlight.
                        if (patient.userName.contains(searchWord))
                            lists.add(patient);
                    }
                    adapter.replaceItems(lists);
                }
            }
        }
    };

    @Override
    protected void initData() {
        ivBack.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        edtSearch.addTextChangedListener(this);
        listView.setAdapter(adapter = new SearchAdapter());
        listView.setOnItemClickListener(this);

        // getSystemService can return null, so the keyboard is hidden only when the manager
        // exists.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            onBackPressed();
        } else if (v == ivClear) {
            edtSearch.setText("");
        } else if (v == tvCancle) {
            // Cancel jumps to the main activity instead of returning to the previous screen.
            Navigator.startMainActivity(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Debounces typing: each change cancels the pending search and reschedules it 200 ms
        // later. Keystrokes at 0, 100 and 250 ms give one search at about 450 ms. The raw text
        // only decides the clear icon and the scheduling; the handler trims again and skips
        // whitespace-only input.
        searchWord = edtSearch.getText().toString();
        if (searchWord.length() > 0) {
            ivClear.setVisibility(View.VISIBLE);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 200);
        } else {
            // Emptying the box hides the clear icon but schedules no search, so the last result
            // list stays visible.
            ivClear.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops later bus events from reaching this destroyed activity's list and
        // handler.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed())
            searchSubscription.unsubscribe();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds only items of the current mode, so the cast chosen by searchType
        // matches the item at this position.
        if (searchType.equals(messageType)) {
            MessageItem item = (MessageItem) adapter.getItem(position);
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("messageItem", item);
            startActivity(intent);
        } else if (searchType.equals(patientType)) {
            PatientWithFilte patient = (PatientWithFilte) adapter.getItem(position);
            // The userId is turned into a string by concatenation before navigating.
            Navigator.startPatientActivity(currentActivity, patient.userId + "");
        }
    }

    /**
     * A single adapter whose row type is chosen per call from the activity's searchType, not per
     * item. The handler only ever loads items of the current mode, so rows and items stay
     * consistent.
     */
    class SearchAdapter extends BaseListAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (searchType.equals(patientType)) {
                return bindPatientItem(position, convertView, parent);
            } else {
                return bindMessageItem(position, convertView, parent);
            }
        }

        @NonNull
        private View bindMessageItem(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MessageViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.item_search_message, parent, false);
                holder = new MessageViewHolder(view);
                holder.avatar = (AvatarView) view.findViewById(R.id.iv_avatar);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.contentText = (TextView) view.findViewById(R.id.tv_content);
                view.setTag(holder);
            } else {
                holder = (MessageViewHolder) view.getTag();
            }
            if (searchType.equals(messageType)) {
                MessageItem item = (MessageItem) getItem(position);
                holder.nameText.setText(item.getNickName());
                String message = item.getContent();
                // Upper-casing both sides makes the match case-insensitive. For content "Hello
                // doc" and word "DOC", start is 6 and the span covers 6 to 9, colouring "doc".
                int start = message.toUpperCase().indexOf(searchWord.toUpperCase());
                SpannableStringBuilder builder = new SpannableStringBuilder(message);
                ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                // the search word may have changed before the list is refreshed
                if (start >= 0) {
                    builder.setSpan(span, start, start + searchWord.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contentText.setText(builder);
                holder.avatar.setName(item.getInfoEntity().getNickName());
            }
            return view;
        }

        @NonNull
        private View bindPatientItem(int position, View convertView, ViewGroup parent) {
            PatientViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.item_patient_child, parent, false);
                holder = new PatientViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (PatientViewHolder) view.getTag();
            }
            // Patient rows bind every field on each call, so a recycled row never keeps another
            // patient's values.
            PatientWithFilte item = (PatientWithFilte) getItem(position);

            String patientName = item.userName;
            // For the name "Zhang Wei" and the word "Wei", start is 6 and the span runs from 6 to
            // 9.
            int start = patientName.indexOf(searchWord);
            SpannableStringBuilder builder = new SpannableStringBuilder(patientName);
            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
            // the search word may have changed before the list is refreshed
            if (start >= 0) {
                builder.setSpan(span, start, start + searchWord.trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.nameText.setText(builder);
            // For example, sex "男" and age 45 show as "男 45岁".
            holder.sexText.setText(item.sex + " " + item.age + "岁");
            if (TextUtils.isEmpty(item.diseaseTitle)) {
                holder.entityText.setVisibility(View.GONE);
            } else {
                holder.entityText.setVisibility(View.VISIBLE);
                holder.entityText.setText(item.diseaseTitle);
            }
            // Without test data the value shows a two-space placeholder and the time is cleared,
            // overwriting anything left from a recycled row.
            if (item.userTestDatas != null) {
                if (!TextUtils.isEmpty(item.userTestDatas.testValue)) {
                    holder.dataText.setText(item.userTestDatas.testValue);
                } else {
                    holder.dataText.setText("  ");
                }
                if (!TextUtils.isEmpty(item.userTestDatas.testTime)) {
                    holder.timeText.setText(DateUtils2.formatRelativeDateTime(item.userTestDatas.testTime));
                } else {
                    holder.timeText.setText("");
                }
            } else {
                holder.dataText.setText("  ");
                holder.timeText.setText("");
            }
            // The money label is hidden on every row, and this adapter never touches selectBox.
            holder.moneyText.setVisibility(View.GONE);
            // With an avatar URL both the picture and the name are passed; otherwise only the name
            // is given.
            if (!TextUtils.isEmpty(item.avatar)) {
                holder.avatarView.setAvatar(item.userName, item.avatar);
            } else {
                holder.avatarView.setName(item.userName);
            }
            return view;
        }

        /**
         * Its three fields are assigned by bindMessageItem right after construction, not in the
         * constructor.
         */
        class MessageViewHolder extends ViewHolder {
            TextView nameText, contentText;
            AvatarView avatar;

            public MessageViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Used here only to hold the view lookups, which are done once in the constructor. It is
         * stored in the ListView row's tag, not bound by a RecyclerView.
         */
        protected class PatientViewHolder extends RecyclerView.ViewHolder {

            public AvatarView avatarView;
            public TextView nameText;
            public TextView sexText;
            public TextView dataText;
            public TextView timeText;
            public TextView entityText;
            public CheckBox selectBox;
            public TextView moneyText;

            public PatientViewHolder(View itemView) {
                super(itemView);
                avatarView = (AvatarView) itemView.findViewById(R.id.iv_patient_icon);
                nameText = (TextView) itemView.findViewById(R.id.tv_patient);
                sexText = (TextView) itemView.findViewById(R.id.tv_patient_sex);
                dataText = (TextView) itemView.findViewById(R.id.tv_patient_data);
                timeText = (TextView) itemView.findViewById(R.id.tv_patient_time);
                entityText = (TextView) itemView.findViewById(R.id.tv_patient_entity);
                selectBox = (CheckBox) itemView.findViewById(R.id.cb_select);
                moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            }
        }
    }
}
