/*
 * Shows the image of one chat message full screen and closes when it is tapped. initView reads the
 * MessageItem parceled under "messageItem" and picks the first usable source: a server URL built
 * from the attachment JSON in the message content, then the message's file name, then a default
 * drawable. initData makes a tap on the image act as Back.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.text.TextUtils;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

public class PreviewPhotoActivity extends BaseFragmentActivity {


    @ViewId(R.id.iv_photo)
    private ChatZoomImageView ivPhoto;

    @Override
    protected void initView() {
        final MessageItem messageItem = getIntent().getParcelableExtra("messageItem");
        if (messageItem != null) {
            // The content is parsed as AttachMsgContent JSON. A null result or an empty file URL
            // falls through to the file-name branch.
            AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(messageItem.getContent(),
                    AttachMsgContent.class);
            if (content != null && !TextUtils.isEmpty(content.getFileUrl())) {
                // The URL is the IM HTTP host, then "/launchr", then the stored file URL, joined
                // with no separator added between them.
                String imageUrl = IMUtil.getInstance().getIMHTTPIP() + "/launchr"
                        + content.getFileUrl();
                ivPhoto.setOriginImage(imageUrl);
            } else if (messageItem.getFileName() != null) {
                ivPhoto.setImgUrl(messageItem.getFileName());
            }else {
                ivPhoto.setImageResource(R.drawable.im_default_image);
            }
        } else {
            ivPhoto.setImageResource(R.drawable.im_default_image);
        }

    }

    @Override
    protected void initData() {
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_preview_photo;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }
}
