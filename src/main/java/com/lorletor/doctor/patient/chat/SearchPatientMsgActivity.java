/*
 * Searches, as the user types, both the loaded patient list and local text chat messages, and
 * shows up to three hits of each with the keyword coloured. initData starts loading patients and
 * receives them through an RxBus event; until that event arrives patients is null and only
 * messages can match. Each edit posts message 1 to the handler with a 200 ms delay and replaces
 * any pending one, so the search runs once typing pauses and reads the text at that moment. The
 * "more" links pass the search word and a type of "patient" or "message" to
 * SearchPatientMsgSecondActivity.
 */
package com.lorletor.doctor.patient.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.cache.PatientFilterQuery;
import com.lorletor.doctor.patient.model.PatientWithFilte;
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

/**
 * 聊天——查询——我的患者
 *
 */
public class SearchPatientMsgActivity extends BaseActivity implements TextWatcher {

    @ViewId(R.id.contact1) private View contact1;
    @ViewId(R.id.contact2) private View contact2;
    @ViewId(R.id.contact3) private View contact3;

    @ViewId(R.id.edt_search) private EditText edtSearch;
    @ViewId(R.id.ll_contact) private LinearLayout llContact;
    @ViewId(R.id.ll_message) private LinearLayout llMessage;
    @ViewId(R.id.message1) private View message1;
    @ViewId(R.id.message2) private View message2;
    @ViewId(R.id.message3) private View message3;
    @ViewId(R.id.iv_clear) private ImageView ivClear;
    @ViewId(R.id.tv_cancel) private TextView tvCancle;
    @ViewId(R.id.tv_contact_more) private TextView tvContactMore;
    @ViewId(R.id.tv_message_more) private TextView tvMessageMore;

    /**
     * Filled only by the RxBus event; null until it arrives.
     */
    private List<PatientWithFilte> patients;

    @Override protected boolean isHeadBarEnabled() { return false; }

    @Override protected int getContentLayoutId() { return R.layout.activity_search_patient_msg; }

    /**
     * The instance initializer creates these lists and initView adds the rows in order, so index i
     * holds row i+1 of its section.
     */
    private List<View> contactViews;
    private List<View> messageViews;

    private Subscription searchSubscription;
    private int highlightColor;

    {
        contactViews = new ArrayList<>();
        messageViews = new ArrayList<>();
        // Colour of the keyword span in both name and message results.
        highlightColor = Color.parseColor("#0099ff");
    }

    @Override
    protected void initView() {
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
    }

    @Override
    protected void initData() {
        // The dialog is dismissed only when a PatientListHolder event arrives.
        ProgressDialogHelper.getInstance().show(currentActivity);
        PatientFilterQuery.getInstance().loadPatients();
        searchSubscription = RxBus.getInstance().observe(PatientListHolder.class).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Action1<PatientListHolder>() {
            @Override public void call(PatientListHolder patientListHolder) {
                ProgressDialogHelper.getInstance().dismiss();
                // Replaces the list on each event, but a search already on screen is not rerun
                // with it.
                patients = patientListHolder.patients;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tvCancle) {
            this.onBackPressed();
        } else if (v == ivClear) {
            // setText fires afterTextChanged with empty text, which also hides the clear icon.
            edtSearch.setText("");
            llMessage.setVisibility(View.GONE);
            llContact.setVisibility(View.GONE);
        } else if (v == tvContactMore) {
            Intent intent = new Intent(this, SearchPatientMsgSecondActivity.class);
            // Passes the untrimmed text, unlike the trimmed keyword the handler searches with.
            intent.putExtra("searchWord", edtSearch.getText().toString());
            intent.putExtra("type", "patient");
            startActivity(intent);
        } else if (v == tvMessageMore) {
            Intent intent = new Intent(this, SearchPatientMsgSecondActivity.class);
            intent.putExtra("searchWord", edtSearch.getText().toString());
            intent.putExtra("type", "message");
            startActivity(intent);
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
        // Example: typing "a" then "ab" within 200 ms removes the first pending message, so only
        // one search runs, for "ab".
        if (edtSearch.getText().toString().length() > 0) {
            ivClear.setVisibility(View.VISIBLE);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 200);
        } else {
            // Emptying the box hides the results at once instead of waiting for the delay.
            ivClear.setVisibility(View.GONE);
            llMessage.setVisibility(View.GONE);
            llContact.setVisibility(View.GONE);
        }
    }

    /**
     * Created while the activity is constructed, so it uses the main thread's looper and may touch
     * views. handleMessage ignores msg.what and searches for any message it gets.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads the box now rather than the text given to afterTextChanged. Because it is
            // trimmed, an entry of only spaces hides both sections.
            final String keyword = edtSearch.getText().toString().trim();
            if (keyword.isEmpty()) {
                llMessage.setVisibility(View.GONE);
                llContact.setVisibility(View.GONE);
            } else {
                //搜索患者
                List<PatientWithFilte> list = new ArrayList<>();
                //记录userId避免重复数据
                List<Integer> userIds = new ArrayList<>();
                if (patients != null) {
                    for (PatientWithFilte patient : patients) {
                        // The same userId can appear more than once; only its first matching entry
                        // is kept.
                        if (userIds.contains(patient.userId)) {continue;}
                        // Matching is a case-sensitive contains, and the highlight below looks
                        // up the offset the same way.
                        if (patient.userName.contains(keyword)) {
                            userIds.add(patient.userId);
                            list.add(patient);
                        }
                    }
                }
                if (list.size() > 0) {
                    // 更新UI
                    llContact.setVisibility(View.VISIBLE);
                    tvContactMore.setVisibility(View.GONE);
                    // One or two hits show that many rows. Three or more show all three rows and
                    // the "more" link, even when there are exactly three hits.
                    if (list.size() == 1) {
                        contact1.setVisibility(View.VISIBLE);
                        contact2.setVisibility(View.GONE);
                        contact3.setVisibility(View.GONE);
                        tvContactMore.setVisibility(View.GONE);
                    } else if (list.size() == 2) {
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

                    // Fills rows in list order: five hits put hits 0, 1 and 2 into contact1,
                    // contact2 and contact3.
                    for (int i = 0; i < Math.min(list.size(), 3); i++) {
                        View item = contactViews.get(i);
                        final PatientWithFilte patient = list.get(i);
                        AvatarView avatarView = (AvatarView) item.findViewById(R.id.iv_patient_icon);
                        //取到控件
                        TextView tvNickName = (TextView) item.findViewById(R.id.tv_patient);
                        TextView tvSex = (TextView) item.findViewById(R.id.tv_patient_sex);
                        TextView tvEntity = (TextView) item.findViewById(R.id.tv_patient_entity);
                        TextView tvAdmissionStatus = (TextView) item.findViewById(R.id.tv_money);
                        //装载内容
                        tvSex.setText(patient.sex + " " + patient.age + "岁");
                        // The admission-status view is always hidden in search results.
                        tvAdmissionStatus.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(patient.diseaseTitle)) {
                            tvEntity.setVisibility(View.GONE);
                        } else {
                            tvEntity.setVisibility(View.VISIBLE);
                            tvEntity.setText(patient.diseaseTitle);
                        }

                        String userName = patient.userName;
                        // The start offset is found case-sensitively, as the match was. If it is not
                        // found, the name is shown without a highlight.
                        int startIndex = userName.indexOf(keyword);

                        SpannableStringBuilder builder = new SpannableStringBuilder(userName);
                        // Example: keyword "张" in "李张三" gives offset 1, and the span covers 1 to
                        // 2. The trim() changes nothing, since keyword is already trimmed.
                        if (startIndex >= 0) {
                            builder.setSpan(new ForegroundColorSpan(highlightColor), startIndex,
                                    startIndex + keyword.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        tvNickName.setText(builder);

                        // Without an avatar path the view is given only the name.
                        if (!TextUtils.isEmpty(patient.avatar)) {
                            avatarView.setAvatar(patient.userName, UserApplication.buildUrl(patient.avatar));
                        } else {
                            avatarView.setName(patient.userName);
                        }
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes userId converted to a string.
                                Navigator.startPatientActivity(currentActivity, patient.userId + "");
                            }
                        });
                    }
                } else {
                    // 不符合条件就不显示了
                    llContact.setVisibility(View.GONE);
                }

                //搜索聊天记录
                List<MessageItem> msgItems = MessageDao.getInstance().searchMessage(IMUtil
                        .getIMTime(), 5, "Text", keyword, "DOCTOR_USER_GROUP");
                // Rows and the "more" link follow the same one, two, or three-or-more rule as the
                // patient section.
                if (msgItems.size() > 0) {
                    llMessage.setVisibility(View.VISIBLE);
                    if (msgItems.size() == 1) {
                        message1.setVisibility(View.VISIBLE);
                        message2.setVisibility(View.GONE);
                        message3.setVisibility(View.GONE);
                        tvMessageMore.setVisibility(View.GONE);
                    } else if (msgItems.size() == 2) {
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

                    for (int i = 0; i < Math.min(msgItems.size(), 3); i++) {
                        View item = messageViews.get(i);
                        final MessageItem message = msgItems.get(i);
                        //取到控件
                        AvatarView avatarView = (AvatarView) item.findViewById(R.id.iv_avatar);
                        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
                        TextView tvMessage = (TextView) item.findViewById(R.id.tv_content);
                        //装载内容
                        tvName.setText(message.getNickName());

                        String desc = message.getContent();
                        // Case-insensitive offset lookup; content without a
                        // match is shown plain.
                        int startIndex = desc.toUpperCase().indexOf(keyword.toUpperCase());

                        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
                        // Example: keyword "ab" in content "xAbc" gives offset 1, and the span
                        // covers 1 to 3.
                        if (startIndex >= 0) {
                            builder.setSpan(new ForegroundColorSpan(highlightColor), startIndex,
                                    startIndex + keyword.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        tvMessage.setText(builder);

                        // The avatar is set from the sender's nickname only, never from an image.
                        avatarView.setName(message.getInfoEntity().getNickName());
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(currentActivity, MessageActivity.class);
                                // The whole MessageItem goes into the extra, so it must be
                                // Serializable or Parcelable for this putExtra overload to
                                // compile.
                                intent.putExtra("messageItem", message);
                                startActivity(intent);
                            }
                        });

                    }
                } else {
                    llMessage.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed search so it cannot touch views after destruction.
        handler.removeMessages(1);
        // Stops PatientListHolder events from reaching the destroyed activity.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
    }
}
