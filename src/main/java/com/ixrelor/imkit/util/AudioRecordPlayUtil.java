/*
 * Records microphone audio to an AMR-NB file and plays audio files back through one shared
 * instance, and setFileName must supply the path before either starts. While mRecorder is held, a
 * runnable on the main-thread handler polls the peak amplitude. It turns that peak into a volume
 * level for OnInfoListener. Recorder info events and player completion go to the same listener,
 * and every stopPlaying call also fires the optional onStopListener. The Base64 helpers turn the
 * current file into a string and write a decoded string back to a file.
 */
package com.ixrelor.imkit.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixrelor.imkit.crypto.Base64Decoder;
import com.ixrelor.imkit.crypto.Base64Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * IM 语音录制播放工具
 */
public class AudioRecordPlayUtil implements MediaPlayer.OnCompletionListener, MediaRecorder
        .OnInfoListener {
    /**
     * Period in milliseconds between two volume polls while recording.
     */
    private static final int UPDATE_DURATION = 500;
    /**
     * Divides the raw peak before the logarithm: the 16-bit peak of 32767 divided by 600 is 54 in
     * integer division, the same base used in the log scale, so full input maps to level 10000.
     */
    private static final int BASE = 600;
    /**
     * Single optional callback, fired on every stopPlaying call and set through setOnStopListener.
     */
    private onStopListener listener;

    public interface onStopListener {
        void onStop();
    }

    /**
     * Stays null until the two-argument getInstance has run, so the no-argument getter may return
     * null.
     */
    public static AudioRecordPlayUtil instance;

    public static AudioRecordPlayUtil getInstance() {
        return instance;
    }

    /**
     * Creates the instance on the first call only; later calls ignore their listener and context
     * and keep the first ones.
     */
    public static AudioRecordPlayUtil getInstance(OnInfoListener onInfoListener, Context
            context) {
        if (instance == null) {
            instance = new AudioRecordPlayUtil(onInfoListener, context);
        }
        return instance;
    }

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private OnInfoListener mOnInfoListener;
    private Context mContext;
    private String mFileName;//录音播放如果为相对路径,将从缓存目录获得基础路径.
    private long startRecordTime;
    /**
     * Passed to setMaxDuration on each startRecording, so a change takes effect only at the next
     * recording.
     */
    private int mMaxDurationMs = 60 * 1000;

    /**
     * Bound to the main looper, so volume polling and onVolume callbacks run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private UpdateMicStatusRunnable mUpdateMicStatusRunnable = new UpdateMicStatusRunnable();

    /**
     * Reschedules itself every 500 ms and stops on its own once stopRecording has set mRecorder to
     * null.
     */
    private class UpdateMicStatusRunnable implements Runnable {

        @Override
        public void run() {
            if (mRecorder != null) {
                // getMaxAmplitude returns the peak since the previous call, so each poll measures
                // only the last interval.
                int num = mRecorder.getMaxAmplitude() / BASE;
                int db = 0;// 音量等级
                // The level is log10(num) scaled so that num 54 gives 10000: num 10 gives 1 /
                // 1.732 * 10000, about 5773, and num 0 or 1 stays at 0.
                if (num > 1) {
                    db = (int) (Math.log10(num) * 10000 / Math.log10(54));
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.onVolume(db);
                }
                mHandler.postDelayed(this, UPDATE_DURATION);
            }
        }
    }

    private AudioRecordPlayUtil(OnInfoListener onInfoListener, Context context) {
        mOnInfoListener = onInfoListener;
        mContext = context;
    }

    /**
     * Makes record and play calls fail fast with IllegalArgumentException until setFileName has
     * stored a path.
     */
    private void checkFileName() {
        if (TextUtils.isEmpty(mFileName)) {
            throw new IllegalArgumentException("mast call setFileName first.");
        }
    }

    /**
     * Reads the whole current file into a buffer sized by available() and returns it
     * Base64-encoded; on an I/O error it prints the trace and returns null.
     */
    public String getBase64Output() {
        try {
            FileInputStream fis = new FileInputStream(mFileName);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            return Base64Encoder.encode(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wall-clock time since the last successful startRecording; stopRecording does not freeze it,
     * so read it right when recording ends.
     */
    public long getDurationMilliseconds() {
        return System.currentTimeMillis() - startRecordTime;
    }

    public String getOutputFileName() {
        return mFileName;
    }

    public long getRecordMilliseconds() {
        return getDurationMilliseconds();
    }

    /**
     * When no player is held, this creates an idle one on the music stream, which a later
     * startPlaying releases through stopPlaying.
     */
    public boolean isPlaying() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        return mPlayer.isPlaying();
    }

    /**
     * True whenever no recorder is held, including before the first recording and after a failed
     * prepare.
     */
    public boolean isStopRecording() {
        return mRecorder == null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
        if (mOnInfoListener != null) {
            mOnInfoListener.onPlayCompletion();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                stopRecording();
                if (mOnInfoListener != null) {
                    mOnInfoListener.onMaxDuration();
                }
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                if (mOnInfoListener != null) {
                    mOnInfoListener.onMaxFileSize();
                }
                break;
            default:
                break;
        }
    }

    /**
     * setFileName resolves filePath and makes it the current file for later playback, then the
     * decoded bytes are written there; I/O errors are only printed.
     */
    public void saveBase64Input(String filePath, String base64Str) {
        setFileName(filePath);
        try {
            byte[] buffer = Base64Decoder.decodeToBytes(base64Str);
            FileOutputStream fos = new FileOutputStream(mFileName);
            fos.write(buffer);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 切换为听筒播放
     */
    public void setAudioModeEarpiece() {
        // Speaker off together with MODE_IN_CALL routes playback to the earpiece; the mode stays
        // set until setAudioModeNormal is called.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context
                .AUDIO_SERVICE);
        /**
         * 关闭扬声器
         */
        audioManager.setSpeakerphoneOn(false);
        /**
         * 设置音频模式为通话状态，这样的话不会造成和其他音乐播放器的同时播放
         */
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    /**
     * 恢复普通音频模式
     */
    public void setAudioModeNormal() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context
                .AUDIO_SERVICE);
        // Resets only the mode; the speakerphone flag cleared by setAudioModeEarpiece is not
        // turned back on here.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
    /**
     * 设置文件路径名称.需要先调用此方法,然后才能调用录音和播放方法
     *
     * @param fileName 完整路径.如果不含路径分隔符,声音文件将写入
     *                 外部缓存目录,不可用时写入内部缓存目录
     */
    public void setFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("fileName cannot be null or empty.");
        }
        // A name containing a separator is used as given, so "voice.amr" becomes
        // externalCacheDir/voice.amr while "dir/voice.amr" stays unchanged.
        if (fileName.contains(File.separator)) {
            mFileName = fileName;
        } else if (mContext.getExternalCacheDir() != null) {
            mFileName = mContext.getExternalCacheDir().getAbsolutePath() + File.separator +
                    fileName;
        } else {
            mFileName = mContext.getCacheDir().getAbsolutePath() + File.separator + fileName;
        }

    }

    /**
     * Sets the maximum duration of a recording session. If duration is 0, the
     * recording will continue until the
     * {@link AudioRecordPlayUtil#stopRecording()} function is called. Otherwise, the record
     * will stop after reaches the
     * maximum duration.
     *
     * @param duration maximum duration in milliseconds
     */
    public void setMaxDurationMs(int duration) {
        // Only stored here; MediaRecorder treats 0 as no limit.
        mMaxDurationMs = duration;
    }


    /**
     * Returns false when the file cannot be opened or prepared, and true once playback has started
     * or been scheduled.
     */
    public boolean startPlaying() {
        checkFileName();
        // stopPlaying releases and nulls any held player, including the idle one isPlaying may
        // create, and fires the stop listener.
        if (mPlayer != null) {
            stopPlaying();
        }
        if (mPlayer != null) {
            try {
                mPlayer.setDataSource(mFileName);
                mPlayer.setOnCompletionListener(this);
                mPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            mPlayer.start();
        } else {
            // MediaPlayer.create returns null when the URI cannot be played; stopPlaying then
            // still notifies the stop listener before false is returned.
            mPlayer = MediaPlayer.create(mContext, Uri.parse(mFileName));
            if (mPlayer == null) {
                stopPlaying();
                return false;
            }
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                }
            });
        }
        return true;
    }

    public void startRecording() {
        checkFileName();
        // Any running recording is stopped and released before a new recorder takes the same file.
        if (mRecorder != null) {
            stopRecording();
        }
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source before the output format and the encoder after it, all
        // before prepare, so these calls keep this order.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setMaxDuration(mMaxDurationMs);
        mRecorder.setOnInfoListener(this);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // start() would throw on a recorder that isn't prepared: it is released, nothing records.
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();
       	// The start time is taken only after start succeeds, so a failed prepare leaves the
       	// previous value.
       	startRecordTime = System.currentTimeMillis();
        // Removing pending posts first keeps a single polling loop when recordings are restarted
        // quickly.
        mHandler.removeCallbacks(mUpdateMicStatusRunnable);
        mHandler.post(mUpdateMicStatusRunnable);
    }

    /**
     * The stop listener fires on every call, even when no player was held.
     */
    public void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        if (listener != null){
            listener.onStop();
        }
    }

    public void stopRecording() {
        try {
            if (mRecorder != null) {
                // stop() throws when no audio was captured; the recorder is released all the same.
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        } catch (Exception e){
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * onVolume receives the polled level, from 0 up to 10000 for full-scale input.
     */
    public interface OnInfoListener {
        public void onMaxFileSize();

        public void onMaxDuration();

        public void onVolume(int db);

        public void onPlayCompletion();
    }

    /**
     * Replaces any earlier listener; null turns the notification off.
     */
    public void setOnStopListener(onStopListener listener){
        this.listener = listener;
    }

}
