/*
 * Shows an incoming "huizhi" message whose content is JSON, with a read-status hint and
 * emoji-rendered text. setData reads "status" for the hint and "msg" for the body. It runs the
 * body through EmojiParser and then ParseEmojiMsgUtil to build the spannable text shown in
 * msgText.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;

public class MsgHuiZhiLeftView extends com.talbetix.imchat.chatview.MsgBaseView {

    TextView msgText;
    TextView hintText;

    public MsgHuiZhiLeftView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        markPoint = (ImageView) findViewById(R.id.iv_mark_point);
        avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        selectBox = (CheckedTextView) findViewById(R.id.cb_select);
        msgText = (TextView) findViewById(R.id.tv_msg);
        nickNameText = (TextView) findViewById(R.id.tv_name);
        hintText = (TextView) findViewById(R.id.tv_hint);
        // Marks the text view as the message body for the base class.
        contentView = msgText;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_huizhi_left;
    }

    @Override
    public void setData(MessageItem msgItem) {
        super.setData(msgItem);
        ((RoundImageView) avatar).setUserHeadUrlToImUserId(msgItem.getInfoEntity().getUserName());
        String content = msgItem.getContent();
        String status=JsonUtils.getJsonString(content,"status");
        String msgBody=JsonUtils.getJsonString(content,"msg");

        // Only "unread" and "readed" change the hint; any other or missing status leaves the
        // hint's previous text.
        if("unread".equals(status)){
            hintText.setText("患者未读");
        }else if("readed".equals(status)){
            hintText.setText("患者已读");
        }

        // msgBody is whatever the "msg" key held and is passed to the parser even when that key is
        // absent.
        String parseMsg = EmojiParser.getInstance(getContext()).parseEmoji(msgBody);
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(getContext(), parseMsg);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(spannableString);
        msgText.setText(spannableBuilder);
    }
}
