/*
 * Right-side text bubble: setData turns emoji codes in the content into spans, then gives each
 * @-mention a background colour. The n-th entry of the message's at-user list is matched to the
 * n-th '@' in the parsed text, and the span is applied only when the text at that spot equals the
 * entry from its '@' onward. bindViews wires the layout's child views into the base-class fields
 * and sets contentView to the message text.
 */
package com.talbetix.imchat.chatview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.talbetix.imchat.R;

import java.util.List;

public class MsgTextRightView extends MsgBaseView{
    private TextView msgText;
    private int atPersonColor;

    public MsgTextRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        atPersonColor = getResources().getColor(R.color.at_person_right);
    }

    @Override
    public void bindViews() {
        selectBox = (CheckedTextView) findViewById(R.id.cb_select);
        markPoint = (ImageView)findViewById(R.id.iv_mark_point);
        sendingBar = (ProgressBar) findViewById(R.id.bar_sending);
        failedIcon = (ImageView) findViewById(R.id.iv_failed);
        statusText = (TextView) findViewById(R.id.tv_read);
        msgText = (TextView) findViewById(R.id.tv_msg);
        atPersonColor = getResources().getColor(R.color.at_person_right);
        contentView = msgText;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_text_right;
    }

    /**
     * 查找第index个@的index，找不到返回-1
     */
    private int findAtIndex(String str, int index) {
        // index is 1-based: for "a@b@c", index 2 returns 3 and index 3 returns -1.
        int findLength = 0;
        for (int i = 0; i < str.length(); i++) {
            String chatAt = str.substring(i, i + 1);//截取str字符串1个字符的长度
            if (chatAt.equals("@")) {
                findLength += 1;
                //获取到@的位置
                if (index == findLength) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void setData(MessageItem messageItem) {
        super.setData(messageItem);
        // Mention positions are measured in ss, the same parsed text that style is built from, so
        // span offsets line up with what is displayed.
        String text = EmojiParser.getInstance(getContext()).parseEmoji(messageItem.getContent());
        SpannableString ss = ParseEmojiMsgUtil.getExpressionString(getContext(), text);
        SpannableStringBuilder style = new SpannableStringBuilder(ss);
        List<String> atUsers = messageItem.getInfoEntity().getAtUsers();
        if (atUsers != null) {
            for (int i = 0; i < atUsers.size(); i++) {
                String user = atUsers.get(i);
                // An empty entry is skipped but still uses up its ordinal, so the next user is
                // matched to the following '@'.
                if (!user.isEmpty()) {
                    int atIndex = findAtIndex(ss.toString(), i + 1);
                    if (atIndex != -1) {
                        // atName keeps the entry from its first '@' on; for "x@abc" it is "@abc",
                        // highlighted only if those four characters start at atIndex.
                        String atName = user.substring(user.indexOf("@"));
                        // The length check keeps the substring inside the text before comparing.
                        if (atName.length() + atIndex <= ss.length()
                                && atName.equals(ss.toString().substring(atIndex, atName.length() + atIndex))) {
                            style.setSpan(new BackgroundColorSpan(atPersonColor),
                                    atIndex, atName.length() + atIndex,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        msgText.setText(style);
    }

}
