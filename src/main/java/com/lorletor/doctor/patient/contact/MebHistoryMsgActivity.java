/*
 * Shows the stored messages that one member sent in one group, read from the local message store
 * by the group and member ids passed in the intent. Each row shows that member's avatar and name,
 * a time label formatted from the message id, and a one-line content preview that depends on the
 * message type. Tapping a row opens MessageActivity with that message. The adapter reads the
 * activity's memberId and memberName fields on every bind, so initView must set them before the
 * adapter is attached.
 */
package com.lorletor.doctor.patient.contact;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.synergy.fragment.chat.ChatUtil;
import com.lorletor.doctor.synergy.fragment.chat.MessageActivity;
import com.lorletor.doctor.widget.BaseIMImageView;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.ui.RecyclerTouchListener;

import java.util.List;

public class MebHistoryMsgActivity extends BaseActivity{

    @ViewId(R.id.rv_list)
    RecyclerView recyclerView;

    String memberId;
    String memberName;
    @Override
    protected int getContentLayoutId() {
        return R.layout.list;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        // The three ids come from intent extras. memberId and memberName are kept in fields rather
        // than locals because HistoryAdapter reads them for every row it binds.
        String groupId = getIntent().getStringExtra("groupId");
        memberId = getIntent().getStringExtra("memberId");
        memberName = getIntent().getStringExtra("memberName");
        headBar.setTitle(memberName+"历史记录");
        // The list is final so the row-click listener indexes the same list the adapter displays,
        // and a clicked position maps directly to a message.
        final List<MessageItem> messages = MessageDao.getInstance().getGroupMemberMsg(groupId, memberId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HistoryAdapter(messages));
        RecyclerTouchListener onTouchListener = new RecyclerTouchListener(this, recyclerView);
        onTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                // An empty list means no rows exist to click, so this only skips the lookup in
                // that case.
                if (!messages.isEmpty()) {

                    Intent intent = new Intent(currentActivity, MessageActivity.class);
                    // The explicit cast is what selects the Parcelable overload of putExtra. If
                    // MessageItem is not Parcelable, the cast throws ClassCastException at click
                    // time.
                    intent.putExtra("messageItem", (Parcelable) messages.get(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });

        recyclerView.addOnItemTouchListener(onTouchListener);

    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the caller's list by reference, so the row count and the row contents come from the
     * same list the activity's click handler uses.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>{
        List<MessageItem> messages;
        public HistoryAdapter(List<MessageItem> messages) {
            this.messages = messages;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_msg, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {

            MessageItem myItem = messages.get(position);
            // The time label is derived from the message id through ChatUtil.formatTime, not from
            // a separate time field.
            holder.timeView.setText(ChatUtil.formatTime(myItem.getMsgId()));
            holder.avatarView.setUserHeadUrlToImUserId(memberId);
            holder.nameView.setText(memberName);
            // The preview is chosen by type. "News" shows a fixed label, "Event" shows the
            // msgTitle field of the JSON content, and anything else, including a null type, uses
            // SessionDao's text for the message.
            if(TextUtils.equals(myItem.getType(),"News")){
                holder.contentView.setText("[健康课堂]");
            }else if(TextUtils.equals(myItem.getType(),"Event")){
                String str = JsonUtils.getJsonString(myItem.getContent(),"msgTitle");
                holder.contentView.setText(str);
            }else {
                holder.contentView.setText(SessionDao.getMsgContent(myItem));
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of failing.
            return messages == null ? 0 : messages.size();
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder{
            BaseIMImageView avatarView;
            TextView nameView,contentView,timeView;

            /**
             * Child views are looked up once per holder and reused on every rebind.
             */
            public HistoryViewHolder(View itemView) {
                super(itemView);
                avatarView = (BaseIMImageView)itemView.findViewById(R.id.iv_avatar);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                contentView = (TextView)itemView.findViewById(R.id.tv_content);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
