/*
 * Renders an incoming text message. Emoji codes in the content become image spans, and then each
 * user in the message's @ list gets a background highlight where the matching @ appears in the
 * text. The i-th list entry is paired with the i-th "@" in the displayed text. The highlight is
 * applied only if the text at that position equals the entry from its own "@" onward.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.emoji.EmojiParser;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.talbetix.imchat.chatview.MsgBaseView;

import java.util.List;

public class MsgTextLeftView extends MsgBaseView {

	TextView messageText;
	private int highlightColor;

	public MsgTextLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Resolved once in the constructor and reused by every later bind.
		highlightColor = getResources().getColor(R.color.bg_approve);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_msg_text_left;
	}

	@Override
	public void bindViews() {
		markPoint = (ImageView) findViewById(R.id.iv_mark_point);
		avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		selectBox = (CheckedTextView) findViewById(R.id.cb_select);
		messageText = (TextView) findViewById(R.id.tv_msg);
		nickNameText = (TextView) findViewById(R.id.tv_name);
		contentView = messageText;
	}

	@Override
	public void setData(MessageItem msgItem) {
		super.setData(msgItem);
		((RoundImageView) avatar).setUserHeadUrlToImUserId(msgItem.getInfoEntity().getUserName());
		EmojiParser emojiParser = EmojiParser.getInstance(getContext());
		String sss = emojiParser.parseEmoji(msgItem.getContent());
		SpannableString ss = ParseEmojiMsgUtil.getExpressionString(getContext(), sss);
		SpannableStringBuilder sb = new SpannableStringBuilder(ss);
		// Positions count empty entries too, so an empty entry still uses up its "@": with ["",
		// "@Bob"] on "@Ann @Bob", "@Bob" is checked against the second "@".
		List<String> atLsit = msgItem.getInfoEntity().getAtUsers();
		if (atLsit != null) {
			for (int i = 0; i < atLsit.size(); i++) {
				String str = atLsit.get(i);
				if (!str.isEmpty()) {
					int highLightIndex = findMentionIndex(ss.toString(), i + 1); // 高亮起始位置
					if (highLightIndex == -1) { // 没找到就默认不高亮
						continue;
					} else {
						// Each non-empty entry must contain "@", because substring(-1) would
						// throw. For example, "hi @Ann and @Bob" with ["x@Ann", "@Bob"] highlights
						// 3 to 7 and 12 to 16.
						String content = str.substring(str.indexOf("@"));
						// The bounds are checked first so substring cannot run past the text; a
						// mismatch leaves that mention plain.
						if (highLightIndex + content.length() <= ss.length()
								&& content.equals(ss.toString().substring(highLightIndex, highLightIndex + content.length()))) {
							sb.setSpan(new BackgroundColorSpan(highlightColor), highLightIndex, highLightIndex
									+ content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
		}
		messageText.setText(sb);
	}

	// 找到需要高亮的@...的index
	private int findMentionIndex(String str, int num) {
		// Returns the index of the num-th "@", counting from 1, or -1 when there are fewer.
		// Indexes refer to the emoji-expanded text, which sb copies, so they are valid for the
		// span.
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			String s = str.substring(i, i + 1);
			if (s.equals("@")) {
				count++;
				if (num == count) {
					return i;
				}
			}
		}
		return -1;
	}

}
