/*
 * Renders an incoming image message. setData parses the JSON content and loads the server
 * thumbnail into a ChatImageView masked with the left bubble shape, passing the stored thumbnail
 * width and height.
 */
package com.talbetix.imchat.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imchat.R;

/**
 * 左侧图片消息视图
 */
public class MsgImageLeftView extends MsgBaseView {
    private ChatImageView chatImage;

    public MsgImageLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindViews() {
        avatar = (NetworkImageView) findViewById(R.id.iv_avatar);
        selectBox = (CheckedTextView) findViewById(R.id.cb_select);
        chatImage = (ChatImageView) findViewById(R.id.iv_img);
        markPoint = (ImageView) findViewById(R.id.iv_mark_point);
        chatImage.setMaskResource(R.drawable.bg_chat_bubble_left);
        contentView = chatImage;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_img_left;
    }

    @Override
    public void setData(MessageItem msg) {
        super.setData(msg);
        AttachMsgContent msgContent = TTJSONUtil.convertJsonToCommonObj(msg.getContent(),
                AttachMsgContent.class);
        // The URL is the IM server address from IMUtil, then /launchr, then the thumbnail path.
        // For example, a thumbnail of /img/a.jpg gives the address followed by /launchr/img/a.jpg.
        String thumbPath = IMUtil.getInstance().getIMHTTPIP() + "/launchr" + msgContent.getThumbnail();
        chatImage.loadImage(
                thumbPath,
                msgContent.getThumbnailWidth(),
                msgContent.getThumbnailHeight());
    }
}
