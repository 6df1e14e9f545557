/*
 * Abstract vertical chat row that stacks a hidden time header above a layout supplied by the
 * subclass and drives shared status widgets. The constructor inflates getLayoutId into itself and
 * inserts the header at index 0. It then calls the initViews hook, where subclasses look up their
 * widgets, and setupViews attaches listeners to whichever of those widgets are non-null. setData
 * picks the send-state display for single chats or a nick name for group chats, and setMessageTime
 * reveals the header.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.entity.MessageItem;

abstract public class MsgBaseView extends LinearLayout implements
		View.OnClickListener, View.OnLongClickListener {

	public TextView statusText;
	protected MessageItem messageItem;
	public ImageView markedIcon;
	public RoundImageView avatar;
	public TextView nickNameText;
	public ProgressBar sendingProgress;
	public ImageView sendFailedIcon;
	protected View contentView;

	/**
	 * default is false
	 */
	private boolean statusHidden = false;

	private final View timeLayout;
	private final TextView timeText;

	public MsgBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getLayoutId runs during construction, before subclass fields are initialised, so it must
		// return a constant. inflate with a parent attaches the layout and returns this view
		// itself.
		contentView = LayoutInflater.from(context).inflate(getLayoutId(), this);
		timeLayout = LayoutInflater.from(context).inflate(
				R.layout.item_msg_top_time, null);
		timeText = (TextView) timeLayout
				.findViewById(R.id.itemMsgTopTime_tvTime);

		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Index 0 puts the time header above the inflated message content.
		this.addView(timeLayout, 0);
		timeLayout.setVisibility(View.GONE);

		initViews();
		setupViews();
	}

	private void setupViews() {
		if (sendFailedIcon != null) {
			sendFailedIcon.setOnClickListener(this);
		}

		if (statusText != null) {
			// INVISIBLE rather than GONE keeps the label's space in the layout, so the bubble does
			// not shift when the status appears.
			statusText.setVisibility(View.INVISIBLE);
		}

		if (avatar != null) {
			avatar.setOnClickListener(this);
			avatar.setOnLongClickListener(this);
		}

		if (!statusHidden && nickNameText != null) {
			nickNameText.setVisibility(View.GONE);
		}
	}

	public void initViews()
	{
		// retrieve views from layout
	}

	abstract int getLayoutId();

	public void showSent() {
		if (null != this.sendingProgress) {
			this.sendingProgress.setVisibility(View.GONE);
		}

		if (null != this.sendFailedIcon) {
			this.sendFailedIcon.setVisibility(View.GONE);
		}

		// In this class only showSent makes the label visible. showSending and showFailed hide it,
		// while showRead and showDelivered change only its text.
		if ((null != this.statusText) && !statusHidden) {
			this.statusText.setVisibility(View.VISIBLE);
			this.statusText.setText("已送达");
		}
	}

	public void showFailed() {
		if (null != this.sendingProgress) {
			this.sendingProgress.setVisibility(View.GONE);
		}

		if (null != this.sendFailedIcon) {
			this.sendFailedIcon.setVisibility(View.VISIBLE);
		}

		if (null != this.statusText) {
			this.statusText.setVisibility(View.INVISIBLE);
		}
	}

	public void showSending() {
		if (null != this.sendingProgress) {
			this.sendingProgress.setVisibility(View.VISIBLE);
		}

		if (null != this.sendFailedIcon) {
			this.sendFailedIcon.setVisibility(View.GONE);
		}

		if (null != this.statusText) {
			this.statusText.setVisibility(View.INVISIBLE);
		}
	}

	public void showRead() {
		if (null != this.statusText) {
			this.statusText.setText("已读");
		}
	}

	public void showDelivered() {
		if (null != this.statusText) {
			this.statusText.setText("已送达");
		}
	}

	public void setMarked(boolean isMarked) {
		if (markedIcon != null) {
			markedIcon.setVisibility(isMarked ? View.VISIBLE : View.GONE);
		}
	}

	public void setData(MessageItem message) {
		messageItem = message;

		if (message.getCmd() == 0) {
			// when the view for single chat
			if (message.getSent() == 0) {
				showSending();
			} else if (message.getSent() == -1) {
				showFailed();
			} else {
				showSent();
			}

            // This runs after the send-state step and changes only the text, so a sending or
            // failed message keeps the label hidden with its text replaced.
            if(message.getIsRead() == 0){
                showRead();
            }else{
                showDelivered();
            }

			if (nickNameText != null) {
				nickNameText.setVisibility(View.GONE);
			}
		} else {
			// when the view for group chat
			if (nickNameText != null) {
				// The group's stored nick name for the sender wins; the message's own nick name is
				// the fallback when none is stored.
				String name = GroupInfoDao.getInstance().getNickName(
						message.getInfoEntity().getUserName());
				if(name == null){
					name = message.getNickName();
				}
				nickNameText.setText(name);
				nickNameText.setVisibility(View.VISIBLE);
			}
		}

		if (avatar != null) {
			avatar.setUserHeadUrlToImUserId(message.getInfoEntity().getUserName());
		}
	}

	public void setMessageTime(long timestamp) {
		// Only the constructor hides the header, so once either overload runs it stays visible for
		// this view's lifetime.
		timeLayout.setVisibility(View.VISIBLE);
		timeText.setText(DateUtils2.formatChatTime(timestamp));
	}

	public void setMessageTime(String dateText) {
		timeLayout.setVisibility(View.VISIBLE);
		timeText.setText(DateUtils2.formatRelativeDateTime(dateText));
	}
}
