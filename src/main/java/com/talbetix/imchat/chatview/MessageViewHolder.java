/*
 * Wraps one chat row view, exposing its avatar and content views, and on each bind passes the
 * message to the view and decides whether a time header shows above it.
 */
package com.talbetix.imchat.chatview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixrelor.imkit.entity.MessageItem;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    private int viewType;
    public View contentView;
    public ImageView markImage;
    public MsgBaseView msgView;

    public MessageViewHolder(View view, int viewType) {
        super(view);
        this.viewType = viewType;
        // The view must be a MsgBaseView, or this cast throws.
        msgView = (MsgBaseView) view;
        markImage = msgView.avatar;
        contentView = msgView.contentView;
    }

    private boolean isGroupAlert(MessageItem item) {
        return (item != null && item.getType().equals("Alert") && (item.getContent().contains("修改群") || item.getContent().contains("群组")));
    }

    public void release() {
        msgView.showNickName();
    }

    public void bindData(MessageItem prev, MessageItem item) {
        msgView = (MsgBaseView) itemView;
        msgView.setData(item);


        long cursor = item.getCreateDate();
        //进群提醒特殊处理，不显示时间
        if (prev == null) {
            // A createDate under 1000 ms counts as missing, so no time is shown.
            if (cursor / 1000 > 0 && !isGroupAlert(item)) {
                msgView.setMessageTime(cursor);
            } else {
                msgView.hideTopTime();
            }
        } else {
            long prevCursor = prev.getCreateDate();
            if (prevCursor / 1000 > 0 && cursor / 1000 > 0) {
                // Compares whole seconds: with prev at 1000000 ms and this at 1121000 ms, 1000 +
                // 120 < 1121 so the time shows; at 1120000 ms it is hidden.
                if (prevCursor / 1000 + 120 < cursor / 1000 && !isGroupAlert(item)) {
                    msgView.setMessageTime(cursor);
                } else {
                    msgView.hideTopTime();
                }
            } else {
                msgView.hideTopTime();
            }

        }
    }

}
