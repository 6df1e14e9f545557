/*
 * Provides a search screen that matches typed text against a cached patient list and stored chat
 * messages, showing up to three hits of each. A background thread posts the cached patients as a
 * PatientListHolder on RxBus, and the subscription built in initData copies them into the patients
 * field. Each edit is debounced through the handler, whose handleMessage filters patients, queries
 * MessageDao, shows or hides the two result sections and binds rows through bindPatient and
 * bindMessageItem. The "more" links pass the current word to SearchSecondActivity for full lists,
 * and onDestroy ends the RxBus subscription.
 */
package com.lorletor.doctor.patient.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.synergy.fragment.chat.MessageActivity;
import com.lorletor.doctor.synergy.fragment.chat.SearchSecondActivity;
import com.lorletor.doctor.widget.CornerTransformation;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class SearchPatientMessageActivity extends BaseFragmentActivity implements TextWatcher {
    /**
     * Stays null until the first PatientListHolder reaches the subscription; until then the
     * handler finds no patient matches and only message results can show.
     */
    private ArrayList<PatientWithFilte> patients;//所有病人

    @ViewId(R.id.tv_hint)
    private TextView tvHint;//提示

    @ViewId(R.id.scrollView)
    private ScrollView scrollView;

    @ViewId(R.id.edt_search)
    private EditText edtSearch;
    @ViewId(R.id.iv_clear)
    private ImageView ivClear;
    @ViewId(R.id.tv_cancel)
    private TextView tvCancle;

    @ViewId(R.id.ll_contact)
    private LinearLayout llContact;
    @ViewId(R.id.tv_contact_more)
    private TextView tvContactMore;
    @ViewId(R.id.contact1)
    private View contact1;
    @ViewId(R.id.contact2)
    private View contact2;
    @ViewId(R.id.contact3)
    private View contact3;
    /**
     * Filled in initData with the three contact rows so bindPatient can pick a row by result
     * position 0 to 2; messageViews does the same for the message rows.
     */
    private List<View> contactViews = new ArrayList<View>();

    @ViewId(R.id.ll_message)
    private LinearLayout llMessage;
    @ViewId(R.id.tv_message_more)
    private TextView tvMessageMore;
    @ViewId(R.id.message1)
    private View message1;
    @ViewId(R.id.message2)
    private View message2;
    @ViewId(R.id.message3)
    private View message3;
    private List<View> messageViews = new ArrayList<View>();

    /**
     * Set from the trimmed text at the start of each handleMessage; bindPatient reads it for
     * highlighting, so it must be set before any row is bound.
     */
    private String searchWord;//搜索的单词
    private int highlightColor = Color.parseColor("#0099ff");//需要高亮的颜色

    private Context context;

    /**
     * Kept so onDestroy can end the RxBus observer built in initData.
     */
    private Subscription subscription;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_patient_search;
    }

    @Override
    protected void initView() {
        new Thread(new Runnable() {//有一些耗时操作,异步进行
            @Override
            public void run() {
                // The thread gets its own Looper before posting. It is quit before loop(), so
                // loop() returns and the thread ends after the post.
                Looper.prepare();
                // Reads the patient cache off the main thread; a null result posts nothing, which
                // leaves patients null.
                List<PatientWithFilte> patients = PatientFilterCache.getInstance().getPatients();
    
                if (patients!=null){
                    RxBus.getInstance().postDelayed2(new PatientListHolder(patients));
                }
                
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    @Override
    protected void initData() {
        context = this;

        // Registering this activity as TextWatcher and click listener routes edits to
        // afterTextChanged and all four taps to onClick.
        edtSearch.addTextChangedListener(this);
        ivClear.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvContactMore.setOnClickListener(this);
        tvMessageMore.setOnClickListener(this);

        contactViews.add(contact1);
        contactViews.add(contact2);
        contactViews.add(contact3);

        messageViews.add(message1);
        messageViews.add(message2);
        messageViews.add(message3);

        // Each holder is mapped to its list, copied into a new ArrayList and stored, so later
        // changes to the list inside the event do not alter the one the handler iterates. The
        // subscriber runs on an io scheduler thread, so patients is written there and read by the
        // handler on its own thread.
        subscription = RxBus.getInstance().observe(PatientListHolder.class)
                .map(new Func1<PatientListHolder, List<PatientWithFilte>>() {
                    @Override
                    public List<PatientWithFilte> call(PatientListHolder patientListHolder) {
                        return patientListHolder.patients;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                })
                .map(new Func1<List<PatientWithFilte>, ArrayList<PatientWithFilte>>() {
                    @Override
                    public ArrayList<PatientWithFilte> call(List<PatientWithFilte> patientWithFilte) {
                        return new ArrayList<>(patientWithFilte);
                    }
                })
                .subscribe(new Action1<ArrayList<PatientWithFilte>>() {
                    @Override
                    public void call(ArrayList<PatientWithFilte> patientWithFilte) {
                        if (patientWithFilte != null) {
                            patients = patientWithFilte;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == tvCancle) {
            onBackPressed();
        } else if (v == ivClear) {
            // Clearing the text also fires afterTextChanged, which hides the clear icon; the two
            // sections are hidden here directly as well.
            edtSearch.setText("");
            llMessage.setVisibility(View.GONE);
            llContact.setVisibility(View.GONE);
        } else if (v == tvContactMore) {
            // The contact path forwards the current text, the patientGroups extra this activity
            // was started with, and type "patient"; the message path below sends only the text and
            // type "patientMessage".
            Intent intent = new Intent(this, SearchSecondActivity.class);
            intent.putExtra("searchWord", edtSearch.getText().toString());
            intent.putExtra("patientGroups", getIntent().getStringExtra("patientGroups"));
            intent.putExtra("type", "patient");
            startActivity(intent);
        } else if (v == tvMessageMore) {
            Intent intent = new Intent(this, SearchSecondActivity.class);
            intent.putExtra("searchWord", edtSearch.getText().toString());
            intent.putExtra("type", "patientMessage");
            startActivity(intent);
        }
    }

    /**
     * 联系人or病历 item 绑定数据
     */
    private void bindPatient(final List<PatientWithFilte> patients, int position) {
        // The row view and the patient share one index, so position must be below 3 and below
        // patients.size(); the handler's loop bounds it with Math.min(length, 3).
        View view = contactViews.get(position);
        // A new holder is made on every bind only to look up the row's child views; nothing is
        // stored on the view.
        PatientViewHolder viewHolder = new PatientViewHolder(view);

        final PatientWithFilte patient = patients.get(position);
        String userName = patient.userName;
        // The handler matches case-sensitively, as this lookup does, so any name it keeps is
        // found here at the matched offset. searchWord is already trimmed, so the trim() in the
        // span end does not change the length.
        int index = userName.indexOf(searchWord);
        SpannableStringBuilder ssb = new SpannableStringBuilder(userName);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highlightColor);
        ssb.setSpan(foregroundColorSpan, index, index + searchWord.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.nameView.setText(ssb);

        viewHolder.sexView.setText(patient.sex + " " + patient.age + "岁");

        if (TextUtils.isEmpty(patient.diseaseTitle)) {
            viewHolder.entityView.setVisibility(View.GONE);
        } else {
            viewHolder.entityView.setVisibility(View.VISIBLE);
            viewHolder.entityView.setText(patient.diseaseTitle);
        }

        // Missing test data or empty fields fall back to two spaces for the value and empty text
        // for the time, so a row reused from an earlier search does not keep old values.
        if (patient.userTestDatas != null) {
            if (!TextUtils.isEmpty(patient.userTestDatas.testValue)) {
                viewHolder.dataView.setText(patient.userTestDatas.testValue);
            } else {
                viewHolder.dataView.setText("  ");
            }
            if (!TextUtils.isEmpty(patient.userTestDatas.testTime)) {
                viewHolder.timeView.setText(DateUtils2.formatRelativeDateTime(patient.userTestDatas.testTime));
            } else {
                viewHolder.timeView.setText("");
            }
        } else {
            viewHolder.dataView.setText("  ");
            viewHolder.timeView.setText("");
        }

        // Amounts of 1000 or more show in thousands with one truncated decimal: 2350 gives 2350 /
        // 1000 → 2 and (2350 % 1000) / 100 = 3.5 → 3, so "2.3k". Smaller positive amounts print
        // the double as is, so 500 shows "500.0"; zero or less hides the view.
        double money = patient.orderMoney;
        if (money > 0) {
            viewHolder.moneyView.setVisibility(View.VISIBLE);
            if (money >= 1000) {
                viewHolder.moneyView.setText((int) (money / 1000) + "." + (int) ((money % 1000) / 100) + "k");
            } else {
                viewHolder.moneyView.setText(money + "");
            }
        } else {
            viewHolder.moneyView.setVisibility(View.GONE);
        }

        // Both branches apply CornerTransformation with 5; without an avatar URL the default head
        // drawable still goes through Glide so it gets the same rounding.
        RequestManager requestManager = Glide.with(context);
        if (!TextUtils.isEmpty(patient.avatar)) {
            requestManager
                    .load(patient.avatar)
                    .transform(new CornerTransformation(context, 5))
                    .placeholder(R.drawable.icon_user_head_80)
                    .error(R.drawable.icon_user_head_80)
                    .into(viewHolder.avatarView);
        } else {
            requestManager
                    .load(R.drawable.icon_user_head_80)
                    .transform(new CornerTransformation(context, 5))
                    .into(viewHolder.avatarView);
        }
        // The click checks the inherited userInfo permission with the three given names: true
        // opens the patient chat from the inherited currentActivity with the patient's userId,
        // false shows the no-permission toast, and any exception during the check or navigation
        // shows the data-error toast.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (userInfo.userPermission.getValueByName("HZDA", "FF", "VIEW")) {
                        if (patient != null) {
                            Navigator.startPatientChat(currentActivity, patient.userId + "", null);
                        }
                    } else {
                        ToastUtil.show(context.getString(R.string.no_user_permission));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(context.getString(R.string.data_err));
                }
            }
        });
    }

    /**
     * 消息 item 绑定数据
     */
    private void bindMessageItem(final String search, final List<MessageItem> messages, int position) {
        // As in bindPatient, position selects both the row view and the message.
        View view = messageViews.get(position);

        final MessageItem item = messages.get(position);
        RoundImageView iv_avatar = (RoundImageView) view.findViewById(R.id.iv_avatar);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_name.setText(item.getNickName());

        String content = item.getContent();
        // Matching ignores case by upper-casing both sides, so "wor" in "Hello World" gives index
        // 6 and a highlight over 6 to 9; content with no match (index -1) is shown without a span.
        int index = content.toUpperCase().indexOf(search.toUpperCase());
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highlightColor);

        if (index >= 0) {
            ssb.setSpan(foregroundColorSpan, index, index + search.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_content.setText(ssb);
        // The avatar is looked up by the message's info entity user name, with the doctor head
        // drawable as both placeholder and error image.
        iv_avatar.loadAvatar(item.getInfoEntity().getUserName(), R.drawable.icon_doctor_head_80, R.drawable.icon_doctor_head_80);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole MessageItem goes into the "messageItem" extra, which Intent.putExtra
                // only accepts for Serializable or Parcelable objects.
                Intent intent = new Intent(SearchPatientMessageActivity.this, MessageActivity.class);
                intent.putExtra("messageItem", item);
                startActivity(intent);
            }
        });
    }

    /**
     * Built with no Looper argument, so it uses the Looper of the thread creating the activity and
     * handleMessage runs there; afterTextChanged queues message 1 here to debounce typing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reading the field here rather than the Editable from afterTextChanged means the
            // search uses the text present when the 200 ms delay ends; trimming makes all-space
            // input count as empty.
            searchWord = edtSearch.getText().toString().trim();

            // The hint is hidden and the scroll view shown up front; only when both sections end
            // up hidden does the final check bring the hint back.
            tvHint.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            if (searchWord.isEmpty()) {
                llMessage.setVisibility(View.GONE);
                llContact.setVisibility(View.GONE);
            } else {
                List<PatientWithFilte> search = new ArrayList<PatientWithFilte>();
                if (patients != null) {
                    for (PatientWithFilte p : patients) {
                        // contains is case-sensitive, unlike the message highlight in
                        // bindMessageItem.
                        if (p.userName.contains(searchWord)) {
                            search.add(p);
                        }
                    }
                }

                // Visible contact rows follow min(count, 3): one or two matches hide the later
                // rows, and three or more show all three plus the "more" link, so exactly three
                // matches also show it.
                if (search.size() > 0) {
                    llContact.setVisibility(View.VISIBLE);
                    tvContactMore.setVisibility(View.GONE);
                    if (search.size() == 1) {
                        contact1.setVisibility(View.VISIBLE);
                        contact2.setVisibility(View.GONE);
                        contact3.setVisibility(View.GONE);
                        tvContactMore.setVisibility(View.GONE);
                    } else if (search.size() == 2) {
                        contact1.setVisibility(View.VISIBLE);
                        contact2.setVisibility(View.VISIBLE);
                        contact3.setVisibility(View.GONE);
                        tvContactMore.setVisibility(View.GONE);
                    } else {
                        contact1.setVisibility(View.VISIBLE);
                        contact2.setVisibility(View.VISIBLE);
                        contact3.setVisibility(View.VISIBLE);
                        tvContactMore.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0, length = search.size(); i < Math.min(length, 3); i++) {
                        bindPatient(search, i);
                    }
                } else {
                    llContact.setVisibility(View.GONE);
                }

                // The query runs synchronously on the handler's thread and uses the same
                // "DOCTOR_USER_GROUP" tag that SessionFragment filters sessions by; the message
                // section then follows the same min(count, 3) rule as contacts.
                List<MessageItem> messages = MessageDao.getInstance().searchMessage(IMUtil.getIMTime(),
                        50, "Text", searchWord, "DOCTOR_USER_GROUP");
                if (messages.size() > 0) {
                    llMessage.setVisibility(View.VISIBLE);
                    if (messages.size() == 1) {
                        message1.setVisibility(View.VISIBLE);
                        message2.setVisibility(View.GONE);
                        message3.setVisibility(View.GONE);
                        tvMessageMore.setVisibility(View.GONE);
                    } else if (messages.size() == 2) {
                        message1.setVisibility(View.VISIBLE);
                        message2.setVisibility(View.VISIBLE);
                        message3.setVisibility(View.GONE);
                        tvMessageMore.setVisibility(View.GONE);
                    } else {
                        message1.setVisibility(View.VISIBLE);
                        message2.setVisibility(View.VISIBLE);
                        message3.setVisibility(View.VISIBLE);
                        tvMessageMore.setVisibility(View.VISIBLE);
                    }
                    
                    for (int i = 0, length = messages.size(); i < Math.min(length, 3); i++) {
                        bindMessageItem(searchWord, messages, i);
                    }
                } else {
                    llMessage.setVisibility(View.GONE);
                }

                // Both flags were set earlier in this same pass, so the hint appears exactly when
                // neither patients nor messages matched.
                if (llContact.getVisibility() == View.GONE && llMessage.getVisibility() == View.GONE) {
                    tvHint.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each non-empty edit cancels any queued message 1 and queues it again 200 ms later, so
        // quickly typing "abc" runs one search for "abc" instead of three. Emptying the text hides
        // the sections at once without removing a queued message; if one still runs it sees the
        // empty word and only hides them again.
        if (edtSearch.getText().toString().length() > 0) {
            ivClear.setVisibility(View.VISIBLE);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 200);
        } else {
            ivClear.setVisibility(View.GONE);
            llMessage.setVisibility(View.GONE);
            llContact.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the child views of one contact row; in this file it serves only for view lookups in
     * bindPatient.
     */
    protected class PatientViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView sexView;
        public TextView dataView;
        public TextView timeView;
        public TextView entityView;
        public CheckBox selectCheckBox;
        public TextView moneyView;

        public PatientViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_patient_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_patient);
            sexView = (TextView) itemView.findViewById(R.id.tv_patient_sex);
            dataView = (TextView) itemView.findViewById(R.id.tv_patient_data);
            timeView = (TextView) itemView.findViewById(R.id.tv_patient_time);
            entityView = (TextView) itemView.findViewById(R.id.tv_patient_entity);
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ending the subscription stops the RxBus observer from writing patients for a destroyed
        // activity.
        if (subscription!=null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }
}
