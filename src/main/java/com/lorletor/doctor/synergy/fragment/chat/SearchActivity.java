/*
 * Searches contacts and chat messages as the user types and shows at most three hits of each kind
 * in fixed row views, with a "more" link to SearchSecondActivity for the full list.
 * afterTextChanged debounces input through handler: every edit cancels the pending message 1 and
 * reposts it 200 ms later, so only the last edit in a burst runs a query. handleMessage then
 * queries RelationDao and MessageDao and binds the rows through contactViews and messageViews,
 * which initData must fill before any search runs. Tapping a contact row opens a work chat, and
 * tapping a message row opens MessageActivity with that message.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.util.UserInfoFile;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.db.dao.RelationDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.RelationInfo;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseFragmentActivity implements TextWatcher {

    @ViewId(R.id.tv_cancel)
    private TextView tvCancle;

    @ViewId(R.id.iv_clear)
    private ImageView ivClear;

    @ViewId(R.id.edt_search)
    private EditText edtSearch;

    @ViewId(R.id.ll_contact)
    private LinearLayout llContact;

    @ViewId(R.id.ll_message)
    private LinearLayout llMessage;

    @ViewId(R.id.contact1)
    private View contact1;

    @ViewId(R.id.contact2)
    private View contact2;

    @ViewId(R.id.contact3)
    private View contact3;

    @ViewId(R.id.message1)
    private View message1;

    @ViewId(R.id.message2)
    private View message2;

    @ViewId(R.id.message3)
    private View message3;

    @ViewId(R.id.tv_contact_more)
    private TextView tvContactMore;

    @ViewId(R.id.tv_message_more)
    private TextView tvMessageMore;

    /**
     * These are the row views in display order, filled once in initData. handleMessage indexes
     * them by result position 0 to 2, so their order must match the rows on screen.
     */
    private List<View> contactViews = new ArrayList<>();
    private List<View> messageViews = new ArrayList<>();

    /**
     * Color of the span that marks the matched part of a name or message.
     */
    private int highlightColor = Color.parseColor("#0099ff");


    // Runs the search once the text has stopped changing for 200 ms
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The box is read when the message is delivered, not when it was posted, and is
            // trimmed. So input made only of spaces hides both sections instead of running a
            // query.
            String searchWord = edtSearch.getText().toString().trim();
            if (searchWord.isEmpty()) {
                llMessage.setVisibility(View.GONE);
                llContact.setVisibility(View.GONE);
            } else {
                List<RelationInfo> list = RelationDao.getInstance().searchRelation(searchWord);
                // The rows shown follow the result count: 1 shows contact1, 2 shows contact1 and
                // contact2, and 3 or more shows all three plus the more link. For 5 hits the first
                // three are bound and tvContactMore leads to the rest.
                if (list.size() > 0) {
                    llContact.setVisibility(View.VISIBLE);
                    tvContactMore.setVisibility(View.GONE);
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

                    // Only visible rows are rebound. A hidden row keeps the text and listener from
                    // an earlier search until it is shown again.
                    for (int i = 0; i < Math.min(list.size(), 3); i++) {

                        View itemView = contactViews.get(i);
                        final RelationInfo relation = list.get(i);
                        AvatarView avatarView = (AvatarView) itemView.findViewById(R.id.iv_avatar);
                        TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
                        TextView contentView = (TextView) itemView.findViewById(R.id.tv_content);
                        final String name = relation.getNickName();
                        // highlight text
                        int first = name.toUpperCase().indexOf(searchWord.toUpperCase());
                        // The match position is found case-insensitively by upper-casing both
                        // strings. For example, the name "Li Wei" and the word "wei" give first 3,
                        // so characters 3 to 6 are colored. With no match the name stays plain.
                        SpannableStringBuilder style = new SpannableStringBuilder(name);
                        if (first >= 0) {
                            style.setSpan(new ForegroundColorSpan(highlightColor), first, first + searchWord.trim().length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        nameView.setText(style);
                        // The subtitle is the orgName held in UserInfoFile's user info, identical
                        // for every contact row, not a field of the relation.
                        contentView.setText(UserInfoFile.loadUserInfo(SearchActivity.this).staff.orgName);
                        avatarView.setName(relation.getNickName());

                        // A new listener is set on each rebind and replaces the one from the
                        // previous search, so a tap opens the contact now shown in that row.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The chat is keyed by the relation's user name, and the nick name
                                // is the one shown in the row.
                                SessionItem session = new SessionItem();
                                session.setOppositeName(relation.getUserName());
                                session.setNickName(name);
                                SynergyNavigator.startWorkChat(SearchActivity.this, session);
                            }
                        });
                    }

                } else {
                    llContact.setVisibility(View.GONE);
                }
                // Looks up Text messages matching the word. This call passes 5 where
                // SearchSecondActivity passes 50 for the same query, and at most three results are
                // shown.
                List<MessageItem> messageList = MessageDao.getInstance().searchDiffTagMessage(IMUtil.getIMTime(),
                        5, "Text", searchWord, "DOCTOR_USER_GROUP");
                if (messageList.size() > 0) {
                    llMessage.setVisibility(View.VISIBLE);
                    // Same row-count rule as for contacts: three or more results show all rows and
                    // tvMessageMore.
                    if (messageList.size() == 1) {
                        message1.setVisibility(View.VISIBLE);
                        message2.setVisibility(View.GONE);
                        message3.setVisibility(View.GONE);
                        tvMessageMore.setVisibility(View.GONE);
                    } else if (messageList.size() == 2) {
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

                    for (int i = 0; i < Math.min(messageList.size(), 3); i++) {
                        View itemView = messageViews.get(i);
                        final MessageItem message = messageList.get(i);
                        AvatarView avatarView = (AvatarView) itemView.findViewById(R.id.iv_avatar);
                        TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
                        TextView contentView = (TextView) itemView.findViewById(R.id.tv_content);
                        nameView.setText(message.getNickName());

                        String content = message.getContent();
                        // Message content is highlighted with the same case-insensitive rule as
                        // contact names.
                        int first = content.toUpperCase().indexOf(searchWord.toUpperCase());
                        SpannableStringBuilder style = new SpannableStringBuilder(content);
                        if (first >= 0) {
                            style.setSpan(new ForegroundColorSpan(highlightColor), first, first + searchWord.trim().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        contentView.setText(style);
                        // The avatar takes its name from the message's info entity, which can
                        // differ from the nick name shown in nameView.
                        avatarView.setName(message.getInfoEntity().getNickName());

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SearchActivity.this, MessageActivity.class);
                                // MessageActivity receives the whole message as a parcelable extra
                                // under "messageItem".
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
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Registers this activity as the text watcher and as the click listener for the four
        // controls handled in onClick.
        edtSearch.addTextChangedListener(this);
        ivClear.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvContactMore.setOnClickListener(this);
        tvMessageMore.setOnClickListener(this);

        // The order of these adds decides which row shows which result index.
        contactViews.add(contact1);
        contactViews.add(contact2);
        contactViews.add(contact3);
        messageViews.add(message1);
        messageViews.add(message2);
        messageViews.add(message3);
    }

    @Override
    public void onClick(View view) {
        if (view == tvCancle) {
            onBackPressed();
        } else if (view == ivClear) {
            // setText also fires afterTextChanged with an empty string, which hides the clear
            // icon.
            edtSearch.setText("");
            llMessage.setVisibility(View.GONE);
            llContact.setVisibility(View.GONE);
        } else if (view == tvContactMore) {
            Intent intent = new Intent(this, SearchSecondActivity.class);
            // The word is passed untrimmed, together with type "contact" or "message", and
            // SearchSecondActivity reads both in initView.
            intent.putExtra("searchWord", edtSearch.getText().toString());
            intent.putExtra("type", "contact");
            startActivity(intent);
        } else if (view == tvMessageMore) {
            Intent intent = new Intent(this, SearchSecondActivity.class);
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
        String searchWord = edtSearch.getText().toString();
        // Length is tested before trimming, so spaces alone still schedule a search, which
        // handleMessage then treats as empty. Typing "a", "ab", "abc" within 200 ms runs one
        // search, for "abc".
        if (searchWord.length() > 0) {
            ivClear.setVisibility(View.VISIBLE);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 200);
        } else {
            // Empty input hides the results at once. A search still pending will fire, see an
            // empty word and hide them again.
            ivClear.setVisibility(View.GONE);
            llMessage.setVisibility(View.GONE);
            llContact.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_message_search;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

}
