/*
 * Renders an outgoing voice message as a bubble that shows its length in seconds, is sized in
 * proportion to that length, and plays the audio when tapped. setData parses the message's JSON
 * content, sets the label and width, and starts a download when no local file name is stored yet.
 * onClick then uses the stored file name to start playback with an animated icon, or to stop
 * playback that is already running. A stop listener puts the static icon back when playback ends.
 */
package com.talbetix.imchat.chatview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.updown.DownLoadAttachTask;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imchat.R;

/**
 * 右侧语音消息视图
 */
public class MsgAudioRightView extends MsgBaseView {
    private TextView messageText;

    private Drawable idleIcon;

    private AudioRecordPlayUtil audioPlayer;

    public MsgAudioRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bounds are set once here because setCompoundDrawables draws with a drawable's existing
        // bounds; without them the icon restored after playback would have no size.
        idleIcon = context.getResources().getDrawable(R.drawable.icon_playing_right);
        idleIcon.setBounds(0, 0, idleIcon.getMinimumWidth(), idleIcon.getMinimumHeight());
        audioPlayer = AudioRecordPlayUtil.getInstance(null, context);
    }

    @Override
    public void bindViews() {
        selectBox = (CheckedTextView) findViewById(R.id.cb_select);
        statusText = (TextView) findViewById(R.id.tv_read);
        failedIcon = (ImageView) findViewById(R.id.iv_failed);
        markPoint = (ImageView) findViewById(R.id.iv_mark_point);
        sendingBar = (ProgressBar) findViewById(R.id.bar_sending);
        messageText = (TextView) findViewById(R.id.tv_msg);
        contentView = messageText;
        messageText.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_audio_right;
    }

    public void onClick(View v) {
        super.onClick(v);
        // Taps on other children only get the base handling. While the file name is still null,
        // because the download is pending, a tap on the bubble does nothing.
        if (v == messageText && currentMessage != null) {
            String fileName = currentMessage.getFileName();
            if(fileName != null) {
                // A tap while the player reports playing only stops it and does not start this
                // message, so a second tap is needed to play it.
                if(!audioPlayer.isPlaying()) {
                    audioPlayer.setFileName(fileName);
                    if(audioPlayer.startPlaying()) {
                        AnimationDrawable recordingImg = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_playing_right);
                        recordingImg.setBounds(0, 0, recordingImg.getMinimumWidth(), recordingImg.getMinimumHeight());
                        messageText.setCompoundDrawables(null, null, recordingImg, null);
                        recordingImg.start();
                        // The listener is replaced after each successful start, so the icon it
                        // restores belongs to the bubble that started playback most recently.
                        audioPlayer.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {
                            @Override
                            public void onStop() {
                                messageText.setCompoundDrawables(null, null, idleIcon, null);
                            }
                        });
                    }
                    else {
                        Toast.makeText(getContext(),"语音文件未知错误",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    audioPlayer.stopPlaying();
                }
            }
        }
    }

    @Override
    public void setData(MessageItem msg) {
        super.setData(msg);
        if (msg.getContent() != null) {
            AttachMsgContent msgContent = TTJSONUtil.convertJsonToCommonObj(msg.getContent(), AttachMsgContent.class);
            messageText.setText(msgContent.getAudioLength() + "″");

            float density = getContext().getResources().getDisplayMetrics().density;
            int baseWidth = (int) (density * 70 + 0.5f);

            // Width grows by a tenth of the base width for each second past the first. With
            // density 2.0, baseWidth is (int)(140.5) = 140 px, so a 1 s clip gives 140 px and an
            // 11 s clip gives (10/10 + 1) × 140 = 280 px.
            int w = (int) (((msgContent.getAudioLength() - 1) / 10f + 1f) * baseWidth);

            messageText.getLayoutParams().width = w;
            messageText.requestLayout();

            if (msg.getFileName() == null) {
                // 未下载语音文件
                new DownLoadAttachTask(msg).execute();
            }
        }
    }
}
