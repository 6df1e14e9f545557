/*
 * Renders an incoming text message. setData first turns emoji codes into image spans, then gives
 * each @mention listed in the message's info entity a background highlight.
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
import android.widget.TextView;

import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.talbetix.imchat.R;

import java.util.List;

/**
 * 左侧文本消息视图
 */
public class MsgTextLeftView extends MsgBaseView {
    private TextView messageText;

    /**
     * This runs only after the base constructor returns, so the colour is not yet set while
     * bindViews runs.
     */
    private int atColor = getResources().getColor(R.color.at_person_left);

    public MsgTextLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 查找第N个@符号的位置，N从1开始，找不到返回-1
     */
    private int findAtIndex(String content, int n) {
        int index = -1;
        int count = 0;
        // For example, with "hi @a @b" and n = 2, the '@' at index 3 counts as 1 and the one at
        // index 6 counts as 2, so 6 is returned. n of 0 or less never matches.
        for (int i = 0; i < content.length(); i++) {
            if (content.substring(i, i + 1).equals("@")) {
                count++;
                if (n == count) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void bindViews() {
        avatar = (NetworkImageView) findViewById(R.id.iv_avatar);
        markPoint = (ImageView) findViewById(R.id.iv_mark_point);
        selectBox = (CheckedTextView) findViewById(R.id.cb_select);
        messageText = (TextView) findViewById(R.id.tv_msg);
        contentView = messageText;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_text_left;
    }

    @Override
    public void setData(MessageItem msg) {
        super.setData(msg);
        String parsedContent = EmojiParser.getInstance(getContext()).parseEmoji(msg.getContent());
        // 表情转图片
        SpannableString content = ParseEmojiMsgUtil.getExpressionString(getContext(), parsedContent);
        SpannableStringBuilder highlightContent = new SpannableStringBuilder(content);
        // getInfoEntity must not return null here.
        List<String> atUsers = msg.getInfoEntity().getAtUsers();
        if (atUsers != null) {
            // 高亮显示@内容
            for (int i = 0; i < atUsers.size(); i++) {
                String userName = atUsers.get(i);
                if (!userName.isEmpty()) {
                    int index = findAtIndex(content.toString(), i + 1);
                    if (index != -1) {
                        // Each non-empty entry must contain '@'; otherwise indexOf returns -1 and
                        // substring throws. The highlight is applied only when the text at that
                        // '@' starts with the entry's @-part. For example, "@Tom" in "hi @Tom ok"
                        // starts at index 3 and spans 3 to 7.
                        String atText = userName.substring(userName.indexOf("@"));
                        if (content.toString().startsWith(atText, index)) {
                            highlightContent.setSpan(new BackgroundColorSpan(atColor), index, atText.length() + index,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        messageText.setText(highlightContent);
    }
}
