/*
 * Plays voice messages attached to TextViews. It looks for a local copy in the app cache under the
 * file name taken from the given path, and downloads it when missing. It then shows the TextView
 * and binds a click that toggles playback on the shared AudioRecordPlayUtil with an animated icon.
 * The instance is a singleton, and getInstance also replaces the static context on every call, so
 * playback uses the most recent context passed in.
 */
package com.lorletor.doctor.common.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;

import java.io.File;

public class VoicePlayer {

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    public static VoicePlayer instance;
    
    /**
     * Overwritten by each getInstance call; drawable lookups and the player use whichever context
     * was passed last.
     */
    private static Context appContext;
    
    public static VoicePlayer getInstance(Context context){
    	appContext = context;
    	if(instance == null)
    		instance = new VoicePlayer();
    	return instance;
    }
    
    

    /**
     * 从路径中获取文件名
     *
     * @param voicePath
     * @return
     */
    private String extractFileName(String voicePath) {
        try {
            int pos = voicePath.lastIndexOf("/");
            if (pos >= 0) {
                voicePath = voicePath.substring(pos + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return voicePath;
    }

    /**
     * 绑定语音播放点击事件
     *
     * @param localFile 语音文件
     * @param txtVoice  显示播放控件
     */
    private void bindPlayClick(final File localFile, final TextView txtVoice) {
        // The TextView becomes visible only once a local file exists to play.
        txtVoice.setVisibility(View.VISIBLE);
        txtVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback(localFile.getAbsolutePath(), txtVoice);
            }
        });
    }

    /**
     * 播放或停止语音
     *
     * @param path 语音的路径
     */
    private void togglePlayback(String path, final TextView voiceIcon) {
        // The player is shared, so if anything is already playing, whether this message or
        // another, a click stops it instead of starting this file. Starting sets the file, plays
        // it and shows the animated icon. The stop listener swaps in the static icon when playback
        // ends.
        AudioRecordPlayUtil anim = AudioRecordPlayUtil.getInstance(null, appContext);
        try {
            if (!TextUtils.isEmpty(path)) {
                if (!anim.isPlaying()) {

                    anim.setFileName(path);
                    anim.startPlaying();
                    AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(appContext, R.drawable.anim_play_left_sound);
                    // setCompoundDrawables uses the drawable's bounds, so they are set explicitly
                    // to the minimum size here.
                    animationDrawable.setBounds(0, 0, animationDrawable.getMinimumWidth(), animationDrawable.getMinimumHeight());
                    voiceIcon.setCompoundDrawables(animationDrawable, null, null, null);

                    animationDrawable.start();
                    // The listener is registered after startPlaying and replaced on each new
                    // start, so only the most recent TextView gets its icon reset.
                    anim.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {
                        @Override
                        public void onStop() {

                            Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.icon_playing_right_rotate);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            voiceIcon.setCompoundDrawables(drawable, null, null, null);
                        }
                    });
                } else {
                    anim.stopPlaying();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 播放语音
     *
     * @param localFile 语音url
     * @param txtVoice  显示播放控件
     */
    public void playVoice(String localFile, final TextView txtVoice) {
        // A cached file binds at once. Otherwise the file is downloaded into the cache directory,
        // and the callback binds only when the reported path exists on disk.
        File cache = new File(AppUtils.getCacheDirectory(), extractFileName(localFile));
        if (cache.exists()) {
            bindPlayClick(cache, txtVoice);
        } else {
            LoadingCallback callback = new LoadingCallback() {
                @Override
                public void onError(String code, String message) {
                    ToastUtil.showToast(message);
                }

                @Override
                public void onSuccess(String path, String status, String extra) {
                    // A null path or a missing file both end in the same "语音下载失败" toast.
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            bindPlayClick(file, txtVoice);
                            return;
                        }
                    }
                    ToastUtil.showToast("语音下载失败");
                }
            };
            HttpRequest request = new HttpRequest(callback);
            request.download(localFile, AppUtils.getCacheDirectory());
        }

    }

}
