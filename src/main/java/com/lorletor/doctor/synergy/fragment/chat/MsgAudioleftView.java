/*
 * Renders an incoming voice message bubble with the sender's nick name and plays it on tap.
 * setData parses the JSON content for the audio length, sets the status label from the message's
 * read flag, and sizes the bubble. It then shows a sending state while DownLoadAttachTask fetches
 * the attachment, or a sent state once a file name exists. onClick hands that file name to the
 * AudioRecordPlayUtil given through setAudioRecordPlayUtil and shows a left-side animation while
 * it plays.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.updown.DownLoadAttachTask;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

public class MsgAudioleftView extends com.talbetix.imchat.chatview.MsgBaseView {

	private TextView messageText;
	private ImageView readMarkIcon;
	private Drawable playingIcon;
	private AudioRecordPlayUtil audioPlayer;

	public MsgAudioleftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The bounds are needed because setCompoundDrawables uses them as given; this static icon
		// returns after each playback stops.
		playingIcon = context.getResources().getDrawable(R.drawable.icon_playing_left);
		playingIcon.setBounds(0, 0, playingIcon.getMinimumWidth(), playingIcon.getMinimumHeight());
	}


	@Override
	public void bindViews() {
		readMarkIcon = (ImageView) findViewById(R.id.iv_read_mark);
		markPoint = (ImageView) findViewById(R.id.iv_mark_point);
		avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		selectBox = (CheckedTextView) findViewById(R.id.cb_select);
		messageText = (TextView) findViewById(R.id.tv_msg);
		sendingBar = (ProgressBar) findViewById(R.id.bar_sending);
		nickNameText = (TextView) findViewById(R.id.tv_name);
		contentView = messageText;
		contentView.setOnClickListener(this);

		readMarkIcon.setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_msg_audio_left;
	}

	/**
	 * Unlike the outgoing bubble, this handler does not call super.onClick, so taps routed here do
	 * nothing except the play toggle.
	 */
	@Override
	public void onClick(View v) {
		//播放
		if(v == messageText){
			if(currentMessage != null){
				String path = currentMessage.getFileName();
				if(currentMessage.getIsRead() == 1){
					showRead();
				}
				if(path != null){
					// A tap while the player is busy stops it, whichever message it is playing,
					// rather than starting this one.
					if(!audioPlayer.isPlaying()){
						audioPlayer.setFileName(path);
						if(audioPlayer.startPlaying()){

							AnimationDrawable leftAni = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_playing_left);
							leftAni.setBounds(0, 0, leftAni.getMinimumWidth(), leftAni.getMinimumHeight());
							messageText.setCompoundDrawables(leftAni, null, null, null);
							leftAni.start();

							audioPlayer.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {
								@Override
								public void onStop() {
									messageText.setCompoundDrawables(playingIcon, null, null, null);
								}
							});
						}else{
							ToastUtil.show("语音消息获取失败");
						}
					}else{
						audioPlayer.stopPlaying();
					}
				}else{
					ToastUtil.show("语音消息获取失败");
				}
			}
		}
	}

	/**
	 * This must be called before the bubble can be tapped, because onClick uses the player without
	 * a null check.
	 */
	public void setAudioRecordPlayUtil(AudioRecordPlayUtil audioPlayer) {
		this.audioPlayer = audioPlayer;
	}


	@Override
	public void setData(MessageItem messageItem) {
		super.setData(messageItem);
		if(messageItem.getContent() != null){
			((RoundImageView)avatar).setUserHeadUrlToImUserId(messageItem.getInfoEntity().getUserName());

			AttachMsgContent attachMsgContent = TTJSONUtil.convertJsonToCommonObj(messageItem.getContent(), AttachMsgContent.class);
			messageText.setText(attachMsgContent.getAudioLength() + "″");
			if(messageItem.getIsRead() == 0){
				showRead();
			}else{
				showDelivered();
			}
			messageText.getLayoutParams().width = ChatUtil.bubbleWidth(attachMsgContent.getAudioLength());
			messageText.requestLayout();

			// A missing file name means the attachment is not local yet, so the bubble shows the
			// sending state and starts the download; taps in the meantime get the failure toast.
			if(messageItem.getFileName() == null){
				showSending();
				new DownLoadAttachTask(messageItem).execute();
			}else{
				showSent();
			}
		}
	}
}
