/*
 * Renders an outgoing voice message bubble and plays it on tap. setData parses the message's JSON
 * content for the audio length, sizes the bubble from it, and starts a download of the attachment
 * when no local file name is known yet. onClick then hands that file name to the
 * AudioRecordPlayUtil supplied through setAudioRecordPlayUtil. While the audio plays, the bubble
 * shows an animated icon, and the static icon comes back when the player reports a stop.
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

public class MsgAudioRightView extends com.talbetix.imchat.chatview.MsgBaseView {

	private TextView messageText;
	private Drawable playingIcon;
	private AudioRecordPlayUtil audioPlayer;

	public MsgAudioRightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The bounds are set once here because setCompoundDrawables draws a drawable at its
		// existing bounds; without them the static icon would not show.
		playingIcon = context.getResources().getDrawable(R.drawable.icon_playing_right);
		playingIcon.setBounds(0, 0, playingIcon.getMinimumWidth(), playingIcon.getMinimumHeight());
	}

	@Override
	public void bindViews() {
		statusText = (TextView) findViewById(R.id.tv_read);
		failedIcon = (ImageView) findViewById(R.id.iv_failed);
		messageText = (TextView) findViewById(R.id.tv_msg);
		markPoint = (ImageView) findViewById(R.id.iv_mark_point);
		sendingBar = (ProgressBar) findViewById(R.id.bar_sending);
		selectBox = (CheckedTextView) findViewById(R.id.cb_select);
		avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		contentView = messageText;
		messageText.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_msg_audio_right;
	}

	@Override
	public void onClick(View v) {
		//播放
		super.onClick(v);
		if(v == messageText){
			if(currentMessage != null){
				String path = currentMessage.getFileName();
				if(path != null){
					// The check is on the player, not on this message, so a tap while anything is
					// playing stops that playback instead of starting this one.
					if(!audioPlayer.isPlaying()){
						audioPlayer.setFileName(path);
						if(audioPlayer.startPlaying()){
							AnimationDrawable rightAni = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_playing_right);
							rightAni.setBounds(0, 0, rightAni.getMinimumWidth(), rightAni.getMinimumHeight());
							messageText.setCompoundDrawables(null, null, rightAni, null);
							rightAni.start();
							// When playback ends, the static icon built in the constructor
							// replaces the animation.
							audioPlayer.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {
								@Override
								public void onStop() {
									messageText.setCompoundDrawables(null, null, playingIcon, null);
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

	public void setAudioRecordPlayUtil(AudioRecordPlayUtil audioPlayer) {
		this.audioPlayer = audioPlayer;
	}

	@Override
	public void setData(MessageItem messageItem) {
		super.setData(messageItem);
		if(messageItem.getContent() != null){
			((RoundImageView)avatar).setUserHeadUrlToImUserId(messageItem.getInfoEntity().getUserName());

			AttachMsgContent attachMsgContent = TTJSONUtil.convertJsonToCommonObj(messageItem.getContent(), AttachMsgContent.class);
			// The bubble text is the length followed by a seconds mark; for example, a length of 5
			// shows as 5″.
			messageText.setText(attachMsgContent.getAudioLength() + "″");
			messageText.getLayoutParams().width = ChatUtil.bubbleWidth(attachMsgContent.getAudioLength());
			messageText.requestLayout();
			// Until a file name is set, taps only show the failure toast, because onClick needs a
			// path.
			if(messageItem.getFileName() == null){
				new DownLoadAttachTask(messageItem).execute();
			}
		}
	}
}
