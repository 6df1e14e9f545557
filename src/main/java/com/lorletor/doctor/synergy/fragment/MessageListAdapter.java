package com.lorletor.doctor.synergy.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.synergy.IMService;
import com.lorletor.doctor.synergy.fragment.chat.ChatUtil;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;

import java.util.List;

/**
 * Binds session rows. Row 0 always shows the task entry, whatever that item holds. Every other row
 * is a relation entry or a chat session.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    private List<SessionItem> items;

    /**
     * Looks up each subview once per inflated row. Rows are recycled, so the bind steps must set
     * the visibility of every view they touch.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        public AvatarView avatar;
        public TextView name;
        public TextView content;
        public TextView time;
        public TextView unread;
        public TextView at;
        public ImageView notice;
        public TextView charge;
        public TextView notify;
        public ImageView redPoint;

        public MessageViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            avatar = (AvatarView)itemView.findViewById(R.id.iv_avatar);
            name = (TextView)itemView.findViewById(R.id.tv_name);
            content = (TextView)itemView.findViewById(R.id.tv_content);
            time = (TextView)itemView.findViewById(R.id.tv_time);
            unread = (TextView)itemView.findViewById(R.id.tv_unread_num);
            at = (TextView)itemView.findViewById(R.id.tv_at);
            notice = (ImageView) itemView.findViewById(R.id.ivMsgNotice);
            charge = (TextView)itemView.findViewById(R.id.tv_charge);
            notify = (TextView)itemView.findViewById(R.id.tv_notify);
            redPoint = (ImageView) itemView.findViewById(R.id.red_point);
        }
    }

    /**
     * The mute button shows only for group sessions that are not relation items. The red point and
     * notice are hidden first so a recycled row drops its earlier state.
     */
    private void bindMuteState(MessageViewHolder holder, SessionItem item) {
        if (SessionDao.isGroupMsg(item.getOppositeName())) {
            if (UserApplication.isRelationItem(item)) {
                holder.notify.setVisibility(View.GONE);
            } else {
                holder.notify.setVisibility(View.VISIBLE);
            }
        } else {
            holder.notify.setVisibility(View.GONE);
        }
        holder.redPoint.setVisibility(View.GONE);
        holder.notice.setVisibility(View.INVISIBLE);
        // Only the value 1 takes the muted branch. Any other value, including 0, gets the grey
        // unmuted styling.
        if (item.getMuteNotification() != 1) {
            holder.notify.setText("免打扰");
            holder.notify.setBackgroundColor(Color.parseColor("#999999"));
        } else {
            holder.notify.setText("恢复提醒");
            holder.unread.setVisibility(View.INVISIBLE);
            holder.notify.setBackgroundColor(Color.parseColor("#FF9C00"));
            if (SessionDao.isGroupMsg(item.getOppositeName())) {
                holder.notice.setVisibility(View.VISIBLE);
            }
            if (item.getUnread() > 0) {
                holder.redPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * getLastMsgType() is compared with equals, so it must not be null. Text types go through the
     * emoji parser; the 20 passed with it is a size argument.
     */
    private void bindLastMessage(MessageViewHolder holder, SessionItem item, Context context) {
        String content = item.getContent();
        if (item.getLastMsgType().equals("Event")) {
            String title = JsonUtils.getJsonString(item.getLastMsg().getContent(), "msgTitle");
            holder.content.setText(title);
        } else if(item.getLastMsgType().equals("News")){
            // A News message whose id can be extracted gets one label; any other News message gets
            // the other.
            String title = IMService.getGgIdFromItem(item.getLastMsg()) != null ? "[公告]" : "[健康课堂]";
            holder.content.setText(title);
        } else {
            SpannableString expressionString = ParseEmojiMsgUtil.getExpressionString(context,
                    EmojiParser.getInstance(context).parseEmoji(content), 20);
            holder.content.setText(expressionString);
        }
    }

    /**
     * Counts above 99 become "..." so the badge stays short: 150 gives "...", 99 gives "99". A
     * count of zero or less still sets the text but hides the badge.
     */
    private void bindUnreadCount(MessageViewHolder holder, SessionItem item) {
        int unread = item.getUnread();
        String count = unread > 99 ? "..." : String.valueOf(unread);
        holder.unread.setText(count);
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * An @-mention wins over a draft. The draft branch replaces the content text, so this must run
     * after the last message is bound.
     */
    private void bindAtStatus(MessageViewHolder holder, SessionItem item) {
        if (item.isHasAtMe()) {
            holder.at.setVisibility(View.VISIBLE);
            holder.at.setTextColor(0xffed3362);
            holder.at.setText("[有人@我]");
        } else if (item.isHasDrafts()) {
            holder.content.setText(item.getDrafts().getDrafftsContent());
            holder.at.setVisibility(View.VISIBLE);
            holder.at.setTextColor(0xff2bb300);
            holder.at.setText("[草稿]");
        } else {
            holder.at.setVisibility(View.GONE);
        }
    }
    
    public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * Binding order matters: first name, avatar and content by row type, then unread count and
     * time. The @/draft status comes last because a draft overrides the content line.
     */
    public void bindItem(MessageViewHolder holder, int position) {
        SessionItem item = items.get(position);
        Context context = holder.context;
        int type = getItemViewType(position);
        if (type == 0) {
            holder.name.setText(R.string.msg_task_my);
            holder.avatar.setImageResource(R.drawable.icon_task);
            // The task row shows msgInfo only when the last message content is a JSON object. In
            // every other case, including no last message, it shows an empty string.
            String content = "";
            if (item.getLastMsg() != null){
                content = item.getLastMsg().getContent();
            }
            String messageInfo = "";
            if (content != null && JsonUtils.isJsonObject(content)) {
                messageInfo = JsonUtils.getJsonString(content, "msgInfo");
                if (messageInfo == null || TextUtils.isEmpty(messageInfo)) {
                    messageInfo = "";
                 }
            }
            holder.content.setText(messageInfo);
        } else if (UserApplication.isRelationItem(item)) {
            holder.name.setText(context.getString(R.string.ba));
            holder.avatar.setImageResource(R.drawable.icon_system_msg);
            holder.content.setText(item.getContent());
            holder.notify.setVisibility(View.GONE);
        } else {
            holder.name.setText(item.getNickName());
            if(SessionDao.isGroupMsg(item.getOppositeName())){
                holder.avatar.setName(item.getNickName());
            }else{
                String url = TaskApi.buildUserImageDescUrl(item.getOppositeName());
                holder.avatar.setAvatar(item.getNickName(), url);
            }
            this.bindMuteState(holder, item);
            this.bindLastMessage(holder, item, context);
        }
        this.bindUnreadCount(holder, item);
        // A time of zero or less clears the text so a recycled row never shows a stale time.
        if (item.getTime() > 0) {
            holder.time.setText(ChatUtil.formatTime(item.getTime()));
        } else {
            holder.time.setText("");
        }
        this.bindAtStatus(holder, item);
    }

    /**
     * Keeps the given list reference and does not notify the adapter, so the caller must refresh
     * it.
     */
    public void setItems(List<SessionItem> pItems) {
        this.items = pItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    // The first row is the task entry, all others are sessions
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if (position == 0) {
            viewType = 0;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder pViewHolder, int pI) {
        bindItem(pViewHolder, pI);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup pViewGroup, int pI) {
        return createHolder(pViewGroup, pI);
    }

}
