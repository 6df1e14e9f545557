package com.lorletor.doctor.patient.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.synergy.IMService;
import com.lorletor.doctor.synergy.fragment.chat.ChatUtil;
import com.lorletor.doctor.widget.AvatarView;
import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;

import java.util.List;

/**
 * Binds each row of the session list from the SessionItem at the same position in the list given
 * to setSessions.
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionViewHolder> {

    private List<SessionItem> sessions;
    class SessionViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public TextView unreadView;
        public TextView atView;
        public ImageView noticeIcon;
        public TextView chargeView;
        public TextView notifyView;
        public ImageView redPointView;
        public TextView stickView;
        public RelativeLayout contentLayout;
        public Context context;
        public SessionViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            avatarView = (AvatarView) itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            unreadView = (TextView) itemView.findViewById(R.id.tv_unread_num);
            atView = (TextView) itemView.findViewById(R.id.tv_at);
            noticeIcon = (ImageView) itemView.findViewById(R.id.ivMsgNotice);
            chargeView = (TextView) itemView.findViewById(R.id.tv_charge);
            notifyView = (TextView) itemView.findViewById(R.id.tv_notify);
            redPointView = (ImageView) itemView.findViewById(R.id.red_point);
            stickView = (TextView) itemView.findViewById(R.id.tv_stick);
            // Every row shows stickView; only its label changes, set in bindMuteAndStick.
            stickView.setVisibility(View.VISIBLE);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.rel_content);
        }
    }

    public SessionViewHolder createSessionViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_msg_patient, parent, false);
        return new SessionViewHolder(itemView);
    }

    /**
     * Event messages show the msgTitle field from the last message's JSON. News shows "[公告]" when
     * a ggId is found and "[健康课堂]" otherwise. Anything else goes through emoji parsing.
     */
    private void bindLastMessage(SessionViewHolder holder, SessionItem sessionItem, Context context){
        SpannableString msgSpan;
        String lastMesage = sessionItem.getContent();
        // getLastMsgType must not be null, since equals is called on it.
        if(sessionItem.getLastMsgType().equals("Event")){
            String obj = sessionItem.getLastMsg().getContent();
            String msgTitle = JsonUtils.getJsonString(obj,"msgTitle");
            holder.contentView.setText(msgTitle);
        } else if(sessionItem.getLastMsgType().equals("News")){
            String ggId = IMService.getGgIdFromItem(sessionItem.getLastMsg());
            String newsTitle = ggId != null ? "[公告]" : "[健康课堂]";
            holder.contentView.setText(newsTitle);
        } else {
            EmojiParser parser = EmojiParser.getInstance(context);
            lastMesage = parser.parseEmoji(lastMesage);
            msgSpan = ParseEmojiMsgUtil.getExpressionString(context,lastMesage,20);
            holder.contentView.setText(msgSpan);
        }
    }

    /**
     * Holders are recycled, so the red dot is hidden first and shown again only when it applies.
     */
    private void bindMuteAndStick(SessionViewHolder holder, SessionItem sessionItem){
        holder.redPointView.setVisibility(View.GONE);
        // A value of 1 means muted: the label offers "恢复提醒", the icon shows, and a red dot
        // replaces the unread count. Any other value offers "免打扰".
        if(sessionItem.getMuteNotification() != 1){
            holder.notifyView.setText("免打扰");
            holder.noticeIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.notifyView.setText("恢复提醒");
            holder.noticeIcon.setVisibility(View.VISIBLE);
            // This overrides the visibility set by bindUnreadCount, so bindUnreadCount has to run
            // before this method.
            holder.unreadView.setVisibility(View.INVISIBLE);
            if(sessionItem.getUnread()>0){
                holder.redPointView.setVisibility(View.VISIBLE);
            }
        }
        if(sessionItem.getStick() > 0){
            holder.contentLayout.setBackgroundColor(Color.parseColor("#eeefef"));
            holder.stickView.setText("取消置顶");
        } else {
            holder.contentLayout.setBackgroundColor(Color.WHITE);
            holder.stickView.setText("置顶");
        }
    }

    private void bindUnreadCount(SessionViewHolder holder, SessionItem sessionItem){
        int unreadCount = sessionItem.getUnread();
        // Counts above 99 are shown as "...": 100 gives "...", 99 gives "99". A count of 0 or less
        // hides the badge but keeps its space.
        String unreadString = unreadCount > 99 ? "..." : String.valueOf(unreadCount);
        holder.unreadView.setText(unreadString);
        holder.unreadView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * An @-mention outranks a draft. A draft replaces the last-message text, so this must run
     * after bindLastMessage.
     */
    private void bindAtMeOrDrafts(SessionViewHolder holder, SessionItem sessionItem){
        if(sessionItem.isHasAtMe()){
            holder.atView.setVisibility(View.VISIBLE);
            holder.atView.setTextColor(0xFFED3362);
            holder.atView.setText("[有人@我]");
        } else if(sessionItem.isHasDrafts()){
            holder.contentView.setText(sessionItem.getDrafts().getDrafftsContent());
            holder.atView.setVisibility(View.VISIBLE);
            holder.atView.setTextColor(0xFF2BB300);
            holder.atView.setText("[草稿]");
        }else {
            holder.atView.setVisibility(View.GONE);
        }
    }

    /**
     * The charge label is hidden for every row, whatever the item holds.
     */
    private void hideCharge(SessionViewHolder holder, SessionItem item){
        holder.chargeView.setVisibility(View.GONE);
    }

    public void bindSession(SessionViewHolder holder, int position) {
        SessionItem sessionItem = sessions.get(position);
        Context context = holder.context;

        // A null nickname is shown as an empty name.
        String name = (sessionItem.getNickName() == null) ? "" : sessionItem.getNickName();
        holder.nameView.setText(name);
        // the avatar shows the name without any "-" or "(" suffix
        String nickname = name;
        // Only a "-" or "(" after the first character cuts the name. For example, "Li-clinic(2)"
        // becomes "Li", while "(x)" stays whole.
        if(nickname.indexOf("-") > 0)
            nickname = nickname.substring(0,nickname.indexOf("-"));
        if(nickname.indexOf("(") > 0)
            nickname = nickname.substring(0,nickname.indexOf("("));
        if(nickname.length()==0)
            nickname = name;
        holder.avatarView.setName(nickname);

        // The order matters. Mute handling hides the unread badge, and draft handling overwrites
        // the content text.
        bindUnreadCount(holder, sessionItem);

        bindMuteAndStick(holder, sessionItem);

        bindLastMessage(holder, sessionItem, context);

        holder.timeView.setText(ChatUtil.formatTime(sessionItem.getTime()));

        bindAtMeOrDrafts(holder, sessionItem);

        hideCharge(holder, sessionItem);

    }

    /**
     * Empty payloads mean a full rebind. Otherwise only the first payload is read, as a Bundle
     * whose keys name the parts that changed.
     */
    public void bindPartial(SessionViewHolder holder, int position, List<Object> payloads){
        super.onBindViewHolder(holder,position,payloads);
        if(payloads.isEmpty())
            bindSession(holder, position);
        else {
            // The payload must be a Bundle, or this cast throws.
            Bundle dataBundle = (Bundle) payloads.get(0);
            for(String key : dataBundle.keySet()) {
                switch (key){
                    case "key_unread_count":
                        bindUnreadCount(holder, sessions.get(position));
                        break;
                    case "key_session_name":
                        // The new name comes from the bundle, not the list, and the avatar name is
                        // not refreshed.
                        String name = (String) dataBundle.get(key);
                        holder.nameView.setText(name);
                        break;
                    case "key_content":
                        bindLastMessage(holder, sessions.get(position), holder.context);
                        break;
                    // Refreshes mute state, the red dot and the unread badge visibility together
                    // with the stick state.
                    case "key_stick":
                        bindMuteAndStick(holder, sessions.get(position));
                        break;
                    case "key_extension":
                        hideCharge(holder, sessions.get(position));
                        break;
                    // An unknown key rebinds the whole row, once for each such key.
                    default:bindSession(holder,position);
                }

            }
        }

    }

    /**
     * Keeps the caller's list itself; the adapter must be notified after the list changes.
     */
    public void setSessions(List<SessionItem> sessions){
        this.sessions = sessions;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return sessions == null ? 0 : sessions.size();
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        bindSession(holder, position);
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position, List payloads) {
        bindPartial(holder, position, payloads);
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSessionViewHolder(parent, viewType);
    }
}
