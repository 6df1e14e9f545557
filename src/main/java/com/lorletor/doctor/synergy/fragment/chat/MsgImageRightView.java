/*
 * Extends the IM library's right-side image view with the doctor app's layout, bubble mask, avatar
 * and a full-screen gallery on tap. bindViews relies on the parent's binding for chatImage and
 * contentLayout. onClick, like the left-side image view, collects the "Image" items from the list
 * passed to setMessageItemList and opens ViewPagerActivity at the tapped image's position.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.entity.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class MsgImageRightView extends com.talbetix.imchat.chatview.MsgImageRightView {
    List<MessageItem> messageItems;

    public MsgImageRightView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindViews() {
        // super.bindViews must run first, because chatImage and contentLayout are not assigned in
        // this class and are used next.
        super.bindViews();
        avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        chatImage.setMaskResource(R.drawable.bg_chat_bubble_right);
        contentLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_img_right;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Does nothing beyond the parent's handling until setMessageItemList has supplied a list.
        if (v == contentLayout && messageItems != null) {

            List<MessageItem> messageItemList = new ArrayList<>();
            int currentIndex = -1;
            for(MessageItem item : messageItems) {
                if(item.getType().equals("Image")) {
                    messageItemList.add(item);
                    if(item == currentMessage) {
                        currentIndex = messageItemList.size() - 1;
                    }
                }
            }
            // A tapped message that is not among the images falls back to position 0.
            if(currentIndex < 0) {
                currentIndex = 0;
            }

            Intent intent = new Intent(getContext(), ViewPagerActivity.class);
            intent.putParcelableArrayListExtra("messageItem", (ArrayList) messageItemList);
            intent.putExtra("position", currentIndex);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setData(MessageItem msgItem) {
        super.setData(msgItem);
        ((RoundImageView) avatar).setUserHeadUrlToImUserId(msgItem.getInfoEntity().getUserName());
    }

    /**
     * Stores the caller's list by reference, so the gallery reflects that list's contents at tap
     * time.
     */
    public void setMessageItemList(List<MessageItem> messageItems) {
        this.messageItems = messageItems;
    }
}
