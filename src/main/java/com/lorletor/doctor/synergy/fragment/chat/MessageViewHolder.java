/*
 * Holds one chat row, whose item view must be a MsgBaseView; its avatar and content view are
 * exposed for the adapter's listeners. bindDataWithTime fills the row. It shows a time header only
 * for the first message or after a gap of more than two minutes, and never for group alert
 * messages.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrelor.imkit.entity.MessageItem;
import com.talbetix.imchat.chatview.MsgBaseView;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    private int viewType;

    /**消息自定义View*/
    public MsgBaseView msgView;

    /** 消息内容布局 */
    public RelativeLayout contentLayout;
    /** 消息头像 */
    public ImageView avatarView;
    /** 消息内容气泡 */
    public View bubbleView;

    public MessageViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        this.msgView = (MsgBaseView) itemView;
        this.avatarView = msgView.avatar;
        this.bubbleView = msgView.contentView;
    }

    /**
     *  判断是否是群组提醒消息
     * @param messageItem
     * @return
     */
    private boolean isAlertMessage(MessageItem messageItem) {
        // Matches Alert items whose content has one of two fixed group phrases. For a non-null
        // item, type and content must not be null.
        if (messageItem != null && messageItem.getType().equals("Alert") && (messageItem.getContent().contains("修改群") || messageItem.getContent().contains("群组"))) {
            return true;
        }
       return false;
    }

    /**
     * 还原消息视图的显示
     */
    public void reset() {
        msgView.showNickName();
    }

    /**
     * 绑定消息和时间
     *
     * @param preMessage
     * @param messageItem
     */
    public void bindDataWithTime(MessageItem preMessage, MessageItem messageItem) {

        this.msgView = (MsgBaseView) this.itemView;
        this.msgView.setData(messageItem);
        if (preMessage == null) {

            // Dates are in milliseconds; a value below 1000 counts as no date.
            if (messageItem.getCreateDate() / 1000 > 0 && !isAlertMessage(messageItem)) {
                this.msgView.setMessageTime(messageItem.getCreateDate());
            } else {
                this.msgView.hideTopTime();
            }

        } else {

            if ((preMessage.getCreateDate() / 1000 > 0) && (messageItem.getCreateDate() / 1000 > 0)) {
                // Example: previous at 1,000 s and this one at 1,121 s gives 1,120 < 1,121, so the
                // time shows. A gap of exactly 120 s hides it.
                if (preMessage.getCreateDate() / 1000 + 120 < messageItem.getCreateDate() / 1000 && !isAlertMessage(messageItem)) {
                    this.msgView.setMessageTime(messageItem.getCreateDate());
                } else {
                    this.msgView.hideTopTime();
                }
            } else {
                this.msgView.hideTopTime();
            }
        }

    }

}
