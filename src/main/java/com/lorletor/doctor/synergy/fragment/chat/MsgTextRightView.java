/*
 * Renders a text message that the local user sent in the chat list: it binds the row's widgets,
 * loads the sender's avatar, turns emoji codes into spans and highlights @mentions. setData pairs
 * each entry of the message's at-user list with the '@' at the same rank in the displayed text,
 * and it highlights that spot only when the text there equals the name from its '@' onward.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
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
import com.talbetix.imchat.chatview.MsgBaseView;

import java.util.List;

/**
 * 个人对话（自己）
 * 
 */
public class MsgTextRightView extends MsgBaseView {

	/**
	 * Read from resources once, when the view is constructed, and then reused for every mention
	 * span this view draws.
	 */
	private int	highlightColor	= getResources().getColor(R.color.task_menu_color);

	TextView	tvMsg;

	public MsgTextRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindViews() {
		markPoint = (ImageView) findViewById(R.id.iv_mark_point);
		avatar = (RoundImageView) findViewById(R.id.iv_avatar);

		tvMsg = (TextView) findViewById(R.id.tv_msg);
		statusText = (TextView) findViewById(R.id.tv_read);

		failedIcon = (ImageView) findViewById(R.id.iv_failed);
		sendingBar = (ProgressBar) findViewById(R.id.bar_sending);

		selectBox = (CheckedTextView) findViewById(R.id.cb_select);
		avatar = (RoundImageView) findViewById(R.id.iv_avatar);

		contentView = tvMsg;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_msg_text_right;
	}

	@Override
	public void setData(MessageItem data) {
		super.setData(data);

		RoundImageView roundImageView = (RoundImageView) avatar;
		roundImageView.setUserHeadUrlToImUserId(data.getInfoEntity().getUserName());

		EmojiParser parser = EmojiParser.getInstance(getContext());

		// Emoji go through two passes: first EmojiParser, then ParseEmojiMsgUtil, which builds the
		// spannable that is shown.
		String parserText = parser.parseEmoji(data.getContent());

		SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(getContext(), parserText);

		// The builder starts with the emoji spans, so the mention highlights are laid over them
		// rather than replacing them.
		SpannableStringBuilder sb = new SpannableStringBuilder(spannableString);

		List<String> atUsers = data.getInfoEntity().getAtUsers();

		if (atUsers != null) {
			for (int i = 0; i < atUsers.size(); i++) {
				String atName = atUsers.get(i);

				if (!atName.isEmpty()) {
					// The entry at list index i goes with the (i+1)-th '@' in the text, so the
					// list order must follow the text order. An empty entry still uses up its '@'.
					int indexOfAt = indexOfAt(spannableString.toString(), i + 1);

					if (indexOfAt != -1) {
						// Keeps the name from its first '@' onward, so that it lines up with the
						// '@' found in the text.
						atName = atName.substring(atName.indexOf("@"));

						// Stops substring from running past the end of the text when a name is
						// longer than what follows its '@'.
						if (atName.length() + indexOfAt <= spannableString.length()) {
							String subName = spannableString.toString().substring(indexOfAt, atName.length() + indexOfAt);
							if (atName.equals(subName)) {
								sb.setSpan(new BackgroundColorSpan(highlightColor), indexOfAt, atName.length() + indexOfAt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}

					}
				}
			}
		}

		tvMsg.setText(sb);
	}

	private int indexOfAt(String string, int index) {
		int count = 0;
		for (int i = 0; i < string.length(); i++) {
			String region = string.substring(i, i + 1);
			if (region.equals("@")) {
				count++;
				if (index == count) {
					return i;
				}
			}

		}
		return -1;
	}
}
