/*
 * Renders an incoming voice message with the same length label, proportional width and tap-to-play
 * behaviour as the outgoing bubble, but draws the play icon on the left. It also adds an unread
 * mark and sends read notices. setData parses the JSON content, then either reports the message as
 * read or shows the mark, sizes the bubble, and starts a download (with the sending bar shown)
 * when no local file is stored. Because showRead and showDelivered are overridden, the base
 * class's setData also reaches these versions.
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

import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.updown.DownLoadAttachTask;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imchat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 左侧语音消息视图
 */

public class MsgAudioleftView extends MsgBaseView{
    private TextView messageText;

    private ImageView readMark;

    private Drawable idleIcon;

    private AudioRecordPlayUtil audioPlayer;

    public MsgAudioleftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleIcon = context.getResources().getDrawable(R.drawable.icon_playing_left);
        idleIcon.setBounds(0, 0, idleIcon.getMinimumWidth(), idleIcon.getMinimumHeight());
        audioPlayer = AudioRecordPlayUtil.getInstance(null, context);
    }

    /**
     * Builds one entry of a read notice: the message id under msgId and the sender's login name
     * under from.
     */
    private Map buildReadParams(MessageItem msg) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("msgId", msg.getMsgId());
        params.setParameter("from", msg.getFromLoginName());
        return params.getMap();
    }

    @Override
    public void bindViews() {
        avatar = (NetworkImageView) findViewById(R.id.iv_avatar);
        selectBox = (CheckedTextView) findViewById(R.id.cb_select);
        markPoint = (ImageView) findViewById(R.id.iv_mark_point);
        sendingBar = (ProgressBar) findViewById(R.id.bar_sending);
        messageText = (TextView) findViewById(R.id.tv_msg);
        readMark = (ImageView) findViewById(R.id.iv_read_mark);
        contentView = messageText;
        messageText.setOnClickListener(this);
    }

    /**
     * This code treats isRead 0 as read, and setData tests isRead == 0 to choose this path. The
     * base version is not called, so no status text is involved. The notice goes out through
     * IMNewApi on every call, which means on each bind of a message whose isRead is 0.
     */
    @Override
    public void showRead() {
        currentMessage.setIsRead(0);
        readMark.setVisibility(View.GONE);
        List<Map> params = new ArrayList<>();
        params.add(buildReadParams(currentMessage));
        IMNewApi.getInstance().readSession(null, currentMessage.getFromLoginName(), params);
    }

    /**
     * The mark stays visible while the message has not been read.
     */
    @Override
    public void showDelivered() {
        readMark.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_audio_left;
    }

    public void onClick(View v) {
        super.onClick(v);
        if (v == messageText && currentMessage != null) {
            String fileName = currentMessage.getFileName();
            if(fileName != null) {
                if(!audioPlayer.isPlaying()) {
                    audioPlayer.setFileName(fileName);
                    // On success the animated icon takes the left drawable slot. The stop listener
                    // puts idleIcon back there when playback ends.
                    if(audioPlayer.startPlaying()) {
                        AnimationDrawable recordingImg = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_playing_left);
                        recordingImg.setBounds(0, 0, recordingImg.getMinimumWidth(), recordingImg.getMinimumHeight());
                        messageText.setCompoundDrawables(recordingImg, null, null, null);
                        recordingImg.start();
                        audioPlayer.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {
                            @Override
                            public void onStop() {
                                messageText.setCompoundDrawables(idleIcon, null, null, null);
                            }
                        });
                    }
                    else {
                        Toast.makeText(getContext(),"语音文件未知错误",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // A tap during playback only stops it and does not start this message.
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

            if(msg.getIsRead() == 0) {
                showRead();
            }
            else {
                showDelivered();
            }
            // The sizing is the same as in the outgoing bubble. With density 3.0 the base is
            // (int)(210.5) = 210 px, and a 21 s clip gives (20/10 + 1) × 210 = 630 px.
            float density = getContext().getResources().getDisplayMetrics().density;
            int baseWidth = (int) (density * 70 + 0.5f);
            int w = (int) (((msgContent.getAudioLength() - 1) / 10f + 1f) * baseWidth);
            messageText.getLayoutParams().width = w;
            messageText.requestLayout();
            if (msg.getFileName() == null) {
                // 未下载语音文件
                showSending();
                new DownLoadAttachTask(msg).execute();
            }
            else {
                // This layout binds no status text or failure icon, so here showSent only hides
                // the sending bar shown while the file was missing.
                showSent();
            }
        }
    }
}
