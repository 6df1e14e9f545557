/*
 * Shows an outgoing "huizhi" text message together with a hint about whether the patient has read
 * it. Views are found in the constructor right after super. setData loads the avatar from the
 * sender's user name, picks the hint from the message's isRead flag, and turns the raw content
 * into emoji-parsed spannable text.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;

public class MsgHuiZhiLeftRightView extends com.talbetix.imchat.chatview.MsgBaseView {
    TextView msgText;
    TextView hintText;

    public MsgHuiZhiLeftRightView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        markPoint = (ImageView) findViewById(R.id.iv_mark_point);
        avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        msgText = (TextView) findViewById(R.id.tv_msg);
        statusText = (TextView) findViewById(R.id.tv_read);
        failedIcon = (ImageView) findViewById(R.id.iv_failed);
        sendingBar = (ProgressBar) findViewById(R.id.bar_sending);
        selectBox = (CheckedTextView) findViewById(R.id.cb_select);
        avatar = (RoundImageView) findViewById(R.id.iv_avatar);
        hintText = (TextView) findViewById(R.id.tv_hint);
        // Marks the text view as the message body for the base class.
        contentView = msgText;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_huizhi_right;
    }

    @Override
    public void setData(MessageItem msgItem) {
        super.setData(msgItem);
        ((RoundImageView) avatar).setUserHeadUrlToImUserId(msgItem.getInfoEntity().getUserName());
        String content = msgItem.getContent();

        // An isRead value of 0 picks the "patient has read" hint; any other value picks "patient
        // has not read".
        if (msgItem.getIsRead()==0){
            hintText.setText("患者已读");
        }else {
            hintText.setText("患者未读");
        }

        // The whole content string is shown as text, with no JSON field extracted, unlike the
        // left-side huizhi view.
        String parseMsg = EmojiParser.getInstance(getContext()).parseEmoji(content);
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(getContext(), parseMsg);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(spannableString);
        msgText.setText(spannableBuilder);
    }
}
