/*
 * Shows an incoming image message as a thumbnail inside a left bubble mask. A tap opens
 * ViewPagerActivity with every "Image" item from the conversation list. The caller must supply
 * that list through setMessageItemList before taps do anything. onClick filters the list down to
 * images and works out where the tapped message falls among them.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgImageLeftView extends com.talbetix.imchat.chatview.MsgBaseView {
    IMImageView image;
    private LinearLayout imageContainer;
    List<MessageItem> messageItems;

    public MsgImageLeftView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindViews() {
        avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        selectBox = (CheckedTextView) findViewById(R.id.cb_select);
        image = (IMImageView) findViewById(R.id.iv_img);
        imageContainer = (LinearLayout) findViewById(R.id.ll_img);
        image.setMaskResource(R.drawable.bg_chat_bubble_left);
        markPoint = (ImageView) findViewById(R.id.iv_mark_point);
        nickNameText=(TextView)findViewById(R.id.tv_name);
        // contentView and imageContainer are the same view, so both listener calls register the
        // same listener.
        contentView = imageContainer;
        contentView.setOnClickListener(this);
        imageContainer.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_img_left;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Until setMessageItemList has been called, messageItems is null and a tap only runs the
        // base-class handling.
        if (v == imageContainer && messageItems != null) {
            List<MessageItem> messageItemList = new ArrayList<>();
            int currentIndex = -1;
            for(MessageItem item : messageItems) {
                if(item.getType().equals("Image")) {
                    messageItemList.add(item);
                    // Matches by reference to find the tapped message's index among images only.
                    // For example, with [text, image A, text, image B (tapped)] the list becomes
                    // [A, B] and the index is 1.
                    if(item == currentMessage) {
                        currentIndex = messageItemList.size() - 1;
                    }
                }
            }
            // If the tapped item is not in the list, the viewer opens at the first image.
            if(currentIndex < 0) {
                currentIndex = 0;
            }
            Intent intent = new Intent(getContext(), ViewPagerActivity.class);
            // The raw cast holds because messageItemList was created as an ArrayList.
            intent.putParcelableArrayListExtra("messageItem", (ArrayList) messageItemList);
            intent.putExtra("position", currentIndex);
            getContext().startActivity(intent);

        }
    }

    @Override
    public void setData(MessageItem msgItem) {
        super.setData(msgItem);
        ((RoundImageView) avatar).setUserHeadUrlToImUserId(msgItem.getInfoEntity().getUserName());
        AttachMsgContent attachMsgContent = TTJSONUtil.convertJsonToCommonObj(msgItem.getContent(), AttachMsgContent.class);
        if (null != attachMsgContent) {
            // The thumbnail URL is the IM HTTP host, then "/launchr", then the thumbnail path, and
            // it is loaded with the thumbnail's stated width and height.
            String imageUrl = IMUtil.getInstance().getIMHTTPIP()+"/launchr" + attachMsgContent.getThumbnail();
            image.loadImage(imageUrl, attachMsgContent.getThumbnailWidth(), attachMsgContent.getThumbnailHeight());
        } else {
            image.setImageResource(R.drawable.im_default_min_image);
        }
    }

    /**
     * Keeps a reference to the caller's list, so later changes to that list are seen on the next
     * tap.
     */
    public void setMessageItemList(List<MessageItem> messageItems) {
        this.messageItems = messageItems;
    }
}
