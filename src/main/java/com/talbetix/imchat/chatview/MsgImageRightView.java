/*
 * Renders an outgoing image message with send-state widgets and a separate upload progress bar.
 * setData chooses a local file first, then a placeholder, then the server thumbnail.
 * setUplaodProgress shows whatever progress its caller passes in.
 */
package com.talbetix.imchat.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imchat.R;

/**
 * 右侧图片消息视图
 */
public class MsgImageRightView extends MsgBaseView {
    protected ChatImageView chatImage;

    protected LinearLayout contentLayout;

    private ProgressBar uploadBar;

    public MsgImageRightView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void bindViews() {
        statusText = (TextView) findViewById(R.id.tv_read);
        failedIcon = (ImageView) findViewById(R.id.iv_failed);
        markPoint = (ImageView) findViewById(R.id.iv_mark_point);
        sendingBar = (ProgressBar) findViewById(R.id.bar_sending);
        selectBox = (CheckedTextView) findViewById(R.id.cb_select);
        chatImage = (ChatImageView) findViewById(R.id.iv_img);
        contentLayout = (LinearLayout) findViewById(R.id.ll_img);
        uploadBar = (ProgressBar) findViewById(R.id.bar_upload);
        // Long presses are attached to the whole image container rather than only the image.
        contentView = contentLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_img_right;
    }

    @Override
    public void setData(MessageItem msg) {
        super.setData(msg);
        AttachMsgContent msgContent = TTJSONUtil.convertJsonToCommonObj(msg.getContent(),
                AttachMsgContent.class);
        // The order of checks matters. A local file wins even when a thumbnail exists. The
        // placeholder is used only when actionSend is not 1 and there is no thumbnail. Every other
        // case loads the server address + /launchr + thumbnail path.
        if(msg.getFileName() != null) {
            chatImage.setChatLocalImage(msg.getFileName());
        }
        else if(msg.getActionSend() != 1 && msgContent.getThumbnail() == null){
            chatImage.setImageResource(R.drawable.im_default_image);
        }
        else {
            String thumbPath = IMUtil.getInstance().getIMHTTPIP() + "/launchr" + msgContent.getThumbnail();
            chatImage.loadImage(
                    thumbPath,
                    msgContent.getThumbnailWidth(),
                    msgContent.getThumbnailHeight());
        }
    }

    public void setUplaodProgress(int progress) {
        Log.i("MsgImageRightView", "" + progress);
        // Only values from 1 to 99 show the bar. 0, 100 and anything outside that range hide it,
        // so reporting 100 removes the bar once an upload finishes.
        if(progress > 0 && progress < 100) {
            uploadBar.setProgress(progress);
            uploadBar.setVisibility(VISIBLE);
        }
        else {
            uploadBar.setVisibility(GONE);
        }
    }
}
