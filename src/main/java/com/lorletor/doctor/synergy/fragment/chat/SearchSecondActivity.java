/*
 * Shows the full result list for one search category, chosen by the "type" extra: "contact",
 * "message", "patientMessage" or "patient". initView reads the type and the starting word, fills
 * the box, queues an immediate search and, for patients, builds a copy of the cached patient list
 * with repeated user ids removed. Later searches use the same 200 ms debounce as SearchActivity:
 * handleMessage runs the query for the current type and replaces the adapter items.
 * SearchResultAdapter draws patient rows with one layout and every other type with the message
 * layout. onItemClick routes a tapped row by type to a work chat, to MessageActivity, or to a
 * patient chat behind a permission check.
 */
package com.lorletor.doctor.synergy.fragment.chat;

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
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserInfoFile;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.db.dao.RelationDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.RelationInfo;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchSecondActivity extends BaseFragmentActivity implements TextWatcher, AdapterView.OnItemClickListener {


    @ViewId(R.id.listView)
    private ListView listView;

    @ViewId(R.id.iv_back)
    private ImageView ivBack;

    @ViewId(R.id.tv_cancel)
    private TextView tvCancle;

    @ViewId(R.id.iv_clear)
    private ImageView ivClear;

    @ViewId(R.id.edt_search)
    private EditText edtSearch;

    @ViewId(R.id.tv_search_content)
    private TextView tvSearchContent;

    /**
     * Set once from the intent in initView and read by the handler, the adapter and onItemClick.
     * It is compared with equals, so a missing "type" extra throws.
     */
    private String searchType;
    /**
     * Shared by the handler, afterTextChanged and row rendering. afterTextChanged stores the raw
     * text, the handler stores it trimmed, and rows highlight with whichever value was written
     * last.
     */
    private String searchWord;
    private SearchResultAdapter adapter;
    private Context context;
    private int highlightColor = Color.parseColor("#0099ff");
    /**
     * Patient list with repeated user ids removed. It is filled only for the patient type and is
     * filtered again on every search.
     */
    private ArrayList<PatientWithFilte> patients = new ArrayList<>();

    /**
     * Type values matched against the "type" extra. SearchActivity sends only the first two.
     */
    private String contactType = "contact";
    private String messageType = "message";
    private String patientType = "patient";
    private String patientMessageType = "patientMessage";

    // Runs the search once the text has stopped changing for 200 ms
    Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage( msg );
            searchWord = edtSearch.getText().toString().trim();
            // An empty trimmed word leaves the list showing its previous results.
            if (!searchWord.isEmpty()) {
                if (searchType.equals(contactType)) {
                    List<RelationInfo> resultList = RelationDao.getInstance().searchRelation( searchWord );
                    adapter.replaceItems(resultList);
                } else if (searchType.equals( messageType )) {
                    // The message type queries searchDiffTagMessage and the patientMessage type
                    // queries searchMessage, both with 50 and the same filter values.
                    List<MessageItem> messageList = MessageDao.getInstance().searchDiffTagMessage(IMUtil.getIMTime(),
                            50, "Text", searchWord, "DOCTOR_USER_GROUP");
                    adapter.replaceItems(messageList);
                } else if (searchType.equals( patientMessageType )) {
                    List<MessageItem> messageList = MessageDao.getInstance().searchMessage(IMUtil.getIMTime(),
                            50, "Text", searchWord, "DOCTOR_USER_GROUP");
                    adapter.replaceItems(messageList);
                } else if (searchType.equals( patientType ) || patients!=null) {
                    // Builds a fresh list on each search from patients, keeping their order.
                    ArrayList<PatientWithFilte> patientList = new ArrayList<>();
                    for (PatientWithFilte patient : patients) {
                        // This match is case-sensitive, and so is the highlight in the row.
                        if (patient.userName.contains( searchWord )) {
                            patientList.add( patient );
                        }
                    }
                    adapter.replaceItems(patientList);
                }

            }
        }
    };

    @Override
    protected void initView() {
        // Kept so onItemClick can resolve its toast strings.
        context = this;
        searchType = getIntent().getStringExtra( "type" );
        searchWord = getIntent().getStringExtra( "searchWord" );
        edtSearch.setText( searchWord );
        // sendEmptyMessage queues the search instead of running it here, so it runs after this
        // method returns and sees the patients filled below. The adapter it writes to must be set
        // by initData before the message is delivered.
        handler.sendEmptyMessage( 1 );
        if (searchType.equals( contactType )) {
            tvSearchContent.setText( "联系人" );
        } else if (searchType.equals( patientType )) {
            tvSearchContent.setText( "用户" );
            // Keeps the first entry for each userId; for example, ids 7, 9, 7 give patients for 7
            // and 9. Because contains runs on a list, this is quadratic in the patient count.
            List<PatientWithFilte> patientList = PatientFilterCache.getInstance().getPatients();
            List<Object> patientIds = new ArrayList<>();
            for (PatientWithFilte patient : patientList) {
                if(!patientIds.contains( patient.userId )){
                    patientIds.add( patient.userId );
                    patients.add( patient );
                }

            }
        } else if (searchType.equals( messageType ) || searchType.equals( patientMessageType )) {
            tvSearchContent.setText( "聊天记录" );
        }

    }

    @Override
    protected void initData() {
        ivBack.setOnClickListener( this );
        ivClear.setOnClickListener( this );
        tvCancle.setOnClickListener( this );
        edtSearch.addTextChangedListener( this );
        listView.setAdapter( adapter = new SearchResultAdapter() );
        listView.setOnItemClickListener( this );
        // Hides the soft keyboard for the search box's window. A null manager is skipped.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick( View view ) {
        // Cancel goes to the main activity through Navigator rather than back. Clear empties the
        // box but, unlike SearchActivity, leaves the list as it was.
        if (view == ivBack) {
            onBackPressed();
        } else if (view == ivClear) {
            edtSearch.setText( "" );
        } else if (view == tvCancle) {
            Navigator.startMainActivity(this);
        }
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count ) {

    }

    @Override
    public void afterTextChanged( Editable s ) {
        // The raw text is stored at once, so rows drawn before the debounced search runs highlight
        // with it, spaces included.
        searchWord = edtSearch.getText().toString();
        if (searchWord.length() > 0) {
            ivClear.setVisibility( View.VISIBLE );
            handler.removeMessages( 1 );
            handler.sendEmptyMessageDelayed( 1, 200 );
        } else {
            ivClear.setVisibility( View.GONE );
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_message_search_second;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * Renders rows according to searchType. Items come from BaseListAdapter through replaceItems
     * and getItem.
     */
    class SearchResultAdapter extends BaseListAdapter {

        /**
         * Holds the views of an item_patient_child row. They are looked up once in the
         * constructor, and the holder is kept as the row's tag.
         */
        protected class PatientViewHolder extends RecyclerView.ViewHolder {
            public AvatarView avatarView;
            public TextView nameView;
            public TextView sexView;
            public TextView dataView;
            public TextView timeView;
            public TextView entityView;
            public CheckBox checkBox;
            public TextView moneyView;

            public PatientViewHolder(View view) {
                super(view);
                avatarView = (AvatarView) view.findViewById(R.id.iv_patient_icon);
                nameView = (TextView) view.findViewById(R.id.tv_patient);
                sexView = (TextView) view.findViewById(R.id.tv_patient_sex);
                dataView = (TextView) view.findViewById(R.id.tv_patient_data);
                timeView = (TextView) view.findViewById(R.id.tv_patient_time);
                entityView = (TextView) view.findViewById(R.id.tv_patient_entity);
                checkBox = (CheckBox) view.findViewById(R.id.cb_select);
                moneyView = (TextView) view.findViewById(R.id.tv_money);
            }
        }

        /**
         * Holds the views of an item_search_message row. Its fields are set by buildMessageView
         * after construction.
         */
        class MessageViewHolder extends ViewHolder {

            AvatarView avatarView;
            TextView nameView;

            public MessageViewHolder(View v){
                super(v);
            }

            TextView contentView;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only one type is used per screen, so a recycled convertView always carries the
            // holder this branch expects.
            if (searchType.equals(patientType)) {
                return buildPatientView( position, convertView, parent );
            } else {
                return buildMessageView( position, convertView, parent );
            }
        }

        @NonNull
        private View buildMessageView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_message, parent, false);
                holder = new MessageViewHolder(convertView);
                holder.avatarView = (AvatarView) convertView.findViewById(R.id.iv_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            if (searchType.equals(contactType)) {
                RelationInfo relation = (RelationInfo) getItem(position);
                String name = relation.getNickName();
                // highlight text
                int first = name.toUpperCase().indexOf(searchWord.toUpperCase());
                // Uses the same case-insensitive match as SearchActivity, but the span length uses
                // the trimmed word. While searchWord still holds raw text such as "wei ", "LI WEI"
                // contains no "WEI ", so first is -1 and the name stays plain.
                SpannableStringBuilder style = new SpannableStringBuilder(name);
                if (first >= 0) {
                    style.setSpan(new ForegroundColorSpan(highlightColor), first, first + searchWord.trim().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.nameView.setText(style);
                // The subtitle is the orgName from UserInfoFile, the same for every contact row.
                holder.contentView.setText(UserInfoFile.loadUserInfo(parent.getContext()).staff.orgName);
                holder.avatarView.setName(relation.getNickName());
            } else if (searchType.equals(messageType) || searchType.equals(patientMessageType)) {
                MessageItem message = (MessageItem) getItem(position);
                holder.nameView.setText(message.getNickName());
                String content = message.getContent();
                // Message content uses the same highlight rule as contact names.
                int first = content.toUpperCase().indexOf(searchWord.toUpperCase());
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                if (first >= 0) {
                    style.setSpan(new ForegroundColorSpan(highlightColor), first, first + searchWord.trim().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contentView.setText(style);
                // The avatar name comes from the message's info entity, not from the nick name set
                // above.
                holder.avatarView.setName(message.getInfoEntity().getNickName());
            }
            return convertView;
        }

        @NonNull
        private View buildPatientView(int position, View convertView, ViewGroup parent) {
            PatientViewHolder patientViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_patient_child, parent, false );
                patientViewHolder = new PatientViewHolder( convertView );
                convertView.setTag( patientViewHolder );
            } else {
                patientViewHolder = (PatientViewHolder) convertView.getTag();
            }

            final PatientWithFilte currentPatient = (PatientWithFilte) getItem( position );
            String patientName = currentPatient.userName;
            // highlight text
            int first = patientName.indexOf(searchWord);
            // The match is case-sensitive, in line with the filter in handleMessage. For example,
            // "Zhang" with the word "ang" gives first 2, so characters 2 to 5 are colored.
            SpannableStringBuilder style = new SpannableStringBuilder(patientName);
            if (first >= 0) {
                style.setSpan(new ForegroundColorSpan(highlightColor), first, first + searchWord.trim().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            patientViewHolder.nameView.setText(style );
            // Shows the sex and the age followed by the age suffix character.
            patientViewHolder.sexView.setText( currentPatient.sex + " " + currentPatient.age + "岁" );
            //设置标签
            if (TextUtils.isEmpty( currentPatient.diseaseTitle )) {
                // Both branches set visibility because a recycled row may carry the other state.
                patientViewHolder.entityView.setVisibility( View.GONE );
            } else {
                patientViewHolder.entityView.setVisibility( View.VISIBLE );
                patientViewHolder.entityView.setText( currentPatient.diseaseTitle );
            }
            //设置管理数据
            if (currentPatient.userTestDatas != null) {
                // Missing test data shows a two-space placeholder for the value and an empty time.
                // A present time is shown in relative form through DateUtils2.
                if (!TextUtils.isEmpty( currentPatient.userTestDatas.testValue )) {
                    patientViewHolder.dataView.setText( currentPatient.userTestDatas.testValue );
                } else {
                    patientViewHolder.dataView.setText( "  " );
                }
                if (!TextUtils.isEmpty(  currentPatient.userTestDatas.testTime )) {
                    patientViewHolder.timeView.setText( DateUtils2.formatRelativeDateTime( currentPatient.userTestDatas.testTime ) );
                } else {
                    patientViewHolder.timeView.setText( "" );
                }
            } else {
                patientViewHolder.dataView.setText( "  " );
                patientViewHolder.timeView.setText( "" );
            }
            //默认隐藏
            patientViewHolder.moneyView.setVisibility( View.GONE );
            // Uses the avatar image when one is set, otherwise the name only.
            if (!TextUtils.isEmpty( currentPatient.avatar )) {
                patientViewHolder.avatarView.setNameAndAvatar( currentPatient.userName, currentPatient.avatar );
            } else {
                patientViewHolder.avatarView.setName( currentPatient.userName );
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id ) {
        // Routes the tap by type: a contact opens a work chat keyed by user name, the message
        // types open MessageActivity with the message, and a patient opens a patient chat.
        if (searchType.equals(contactType)) {
            RelationInfo relation = (RelationInfo) adapter.getItem(position);
            String name = relation.getNickName();
            SessionItem session = new SessionItem();
            session.setOppositeName(relation.getUserName());
            session.setNickName(name);
            SynergyNavigator.startWorkChat( SearchSecondActivity.this, session );
        } else if (searchType.equals(messageType) || searchType.equals(patientMessageType)) {
            MessageItem message = (MessageItem) adapter.getItem(position);
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("messageItem", message);
            startActivity(intent);
        } else if (searchType.equals( patientType )) {
            PatientWithFilte patientWithFilte = (PatientWithFilte) adapter.getItem( position );
            try {
                // userInfo and currentActivity are inherited from BaseFragmentActivity. If the
                // permission lookup with these three keys returns true, the chat opens with the
                // userId as a string; otherwise a no-permission toast shows. Any exception in this
                // block shows the data error toast.
                if (userInfo.userPermission.getValueByName("HZDA", "FF", "VIEW")) {
                    if (patientWithFilte != null) {
                        Navigator.startPatientChat( currentActivity, String.valueOf(patientWithFilte.userId), null);
                    }
                } else {
                    ToastUtil.show(context.getString(R.string.no_user_permission) );
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(context.getString(R.string.data_err));
            }
        }

    }
}
