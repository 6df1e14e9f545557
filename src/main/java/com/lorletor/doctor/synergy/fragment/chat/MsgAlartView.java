/*
 * Shows a prompt message in the chat list: it writes the message content into a text view and
 * hides the content layout when that text mentions modifying a group or groups.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.ixrelor.imkit.entity.MessageItem;

/**
 * 提示消息
 *
 */
public class MsgAlartView extends com.talbetix.imchat.chatview.MsgBaseView {

	TextView messageText;
	RelativeLayout contentLayout;

	public MsgAlartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void bindViews() {
		super.bindViews();
		messageText = (TextView) findViewById(R.id.tv_msg);
		contentLayout = (RelativeLayout) findViewById(R.id.rel_content);
	}


	@Override
	protected int getLayoutId() {
		return R.layout.item_msg_alart;
	}

	@Override
	public void setData(MessageItem messageItem) {
		super.setData(messageItem);
		// getContent is used here without a null check, so a prompt message must carry content.
		messageText.setText(messageItem.getContent());
		//群组相关的提示消息不显示内容布局
		if(messageItem.getContent().contains("修改群") ||
				messageItem.getContent().contains("群组")){
			contentLayout.setVisibility(View.GONE);
		}else{
			contentLayout.setVisibility(View.VISIBLE);
		}
	}

}
