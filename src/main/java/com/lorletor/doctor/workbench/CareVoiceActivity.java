/*
 * Lets a doctor compose a care message for one patient, made of typed text, a recorded voice clip,
 * or both, and send it. Holding the record button starts recording through the shared
 * AudioRecordPlayUtil, while a Timer posts an elapsed-time label to the UI thread once per second.
 * Releasing the button, or reaching 60 seconds, stops the recording. A clip longer than 300 ms is
 * posted to ApiConfig.UPLOAD_URL, and the name in the reply goes into voiceFileName before the
 * recorded-clip bar replaces the record bar. Tapping the clip bubble toggles playback, and
 * deleting it clears both the local path and the uploaded name. Sending needs the intent's patient
 * id plus text or an uploaded voice name, and it closes the screen on success.
 */
package com.lorletor.doctor.workbench;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.model.CareUser;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CareVoiceActivity extends BaseActivity {
    @ViewId(R.id.et_care)
    private EditText etCare;
    @ViewId(R.id.btn_record)
    private Button btnRecord;
    @ViewId(R.id.ll_recordSound)
    private LinearLayout llRecordSound;
    @ViewId(R.id.iv_animRecord)
    private ImageView ivAnimrecord;
    @ViewId(R.id.tv_soundTime)
    private TextView tvSoundTime;
    @ViewId(R.id.ll_recordedSound)
    private LinearLayout llRecordedSound;
    @ViewId(R.id.tv_msg)
    private TextView tvMsg;
    @ViewId(R.id.tv_deleteSound)
    private TextView tvDeleteSound;
    @ViewId(R.id.btn_send)
    private Button btnSend;
    @ViewId(R.id.ll_record)
    private LinearLayout llRecord;
    /**
     * Wall-clock milliseconds taken on ACTION_DOWN; each timer tick subtracts it from the current
     * time to get the elapsed recording time.
     */
    private long recordStartTime;
    /**
     * A new Timer is created on every press; it is cancelled on release, on cancel, or when the
     * 60-second limit is hit.
     */
    private Timer recordTimer;
    /**
     * Makes finishRecording run once per press, whichever comes first: the 60-second limit inside
     * the timer or the finger being lifted.
     */
    private boolean isRecording;
    /**
     * Local path of the last clip longer than 300 ms; playback and deletion use it, and a shorter
     * press leaves the previous value in place.
     */
    private String recordFilePath;
    private AudioRecordPlayUtil audioUtil;
    /**
     * Name parsed from the upload reply, or an empty string when the reply is not of type
     * "success"; sendCare treats empty as no voice part.
     */
    private String voiceFileName;
    /**
     * Static speaker icon, loaded once so the playback stop listener can put it back on the clip
     * bubble.
     */
    private Drawable voiceIcon;
    private String patientUserId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_care;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        // One recorder/player instance serves recording, playback and the duration that sendCare
        // later reads.
        audioUtil = AudioRecordPlayUtil.getInstance(null, currentActivity);

        patientUserId = getIntent().getStringExtra("userId");
        String userName = getIntent().getStringExtra("userName");
        String userSex = getIntent().getStringExtra("sex");
        String userAge = getIntent().getStringExtra("age");
        // The title only gets the bracketed sex and age when both extras are non-empty; for
        // example name N, sex 男 and age 30 give "N（男，30）".
        if (!TextUtils.isEmpty(userSex) && !TextUtils.isEmpty(userAge)) {
            headBar.setTitle(userName + "（" + userSex + "，" + userAge
                    + "）");
        } else {
            headBar.setTitle(userName);
        }

        tvMsg.setOnClickListener(this);
        tvDeleteSound.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        voiceIcon = getResources().getDrawable(R.drawable.icon_voice_1);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,
        // 否则图片不显示
        voiceIcon.setBounds(0, 0, voiceIcon.getMinimumWidth(),
                voiceIcon.getMinimumHeight());
    }

    @Override
    protected void initData() {
        // Press starts recording and release or cancel stops it; returning false leaves the event
        // to the Button's own handling, and because a Button is clickable it keeps receiving the
        // later UP or CANCEL events.
        btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The cast needs the image's background to be an AnimationDrawable; the same
                // drawable is started on press and stopped on release.
                AnimationDrawable ad = (AnimationDrawable) ivAnimrecord.getBackground();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The label is reset here because the first timer tick only arrives one
                        // second later.
                        tvSoundTime.setText("00:00");
                        llRecordSound.setVisibility(View.VISIBLE);
                        llRecordedSound.setVisibility(View.GONE);
                        recordStartTime = System.currentTimeMillis();
                        startRecording();
                        isRecording = true;
                        ad.start();
                        recordTimer = new Timer();
                        TimerTask recordTask = new TimerTask() {
                            public void run() {
                                CareVoiceActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Elapsed whole seconds pick the format: 7 400 ms gives 7,
                                        // shown as "00:07", and 23 000 ms gives "00:23".
                                        long time = System.currentTimeMillis()
                                                - recordStartTime;
                                        if (time / 1000 < 10) {
                                            tvSoundTime.setText("00:0" + time
                                                    / 1000);
                                        } else if (time / 1000 >= 10
                                                && time / 1000 < 60) {
                                            tvSoundTime.setText("00:" + time / 1000);
                                        } else if (time / 1000 >= 60 && isRecording) {
                                            llRecordSound.setVisibility(View.GONE);
                                            recordTimer.cancel();
                                            isRecording = false;
                                            finishRecording();
                                            ToastUtil.show("录音时间必须小于60秒");
                                        }
                                    }
                                });
                            }
                        };
                        // First run after 1 s, then every 1 s; the task runs on the Timer's own
                        // thread, which is why the view updates go through runOnUiThread.
                        recordTimer.schedule(recordTask, 1000, 1000);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        llRecordSound.setVisibility(View.GONE);
                        // Cancelled even if the limit already cancelled it; a repeated
                        // Timer.cancel has no effect.
                        recordTimer.cancel();
                        // False here when the 60-second limit already finished the recording, so
                        // the clip is not stopped and uploaded twice.
                        if (isRecording) {
                            isRecording = false;
                            finishRecording();
                        }
                        ad.stop();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg:
                togglePlayback();
                break;
            case R.id.tv_deleteSound:
                deleteSoundFile(recordFilePath);
                break;
            case R.id.btn_send:
                sendCare();
                break;
        }
    }

    /** 删除录音 */
    private void deleteSoundFile(String filePath) {
        // With no clip path nothing happens, including the UI reset in the finally block.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even if deleting threw, so the state is always cleared and the record bar
                // comes back; the result of file.delete is not checked.
                recordFilePath = null;
                // 同时将本地录音名置空
                voiceFileName = null;
                llRecordedSound.setVisibility(View.GONE);
                llRecord.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 开始录音 */
    private void startRecording() {
        // A random UUID name gives each recording its own .amr file instead of overwriting the
        // last one.
        audioUtil.setFileName(UUID.randomUUID().toString() + ".amr");
        audioUtil.startRecording();
    }

    /** 结束录音 */
    private void finishRecording() {
        audioUtil.stopRecording();
        // Presses of 300 ms or less only show a warning; no path is stored and nothing is
        // uploaded.
        if (audioUtil.getRecordMilliseconds() > 300) {
            recordFilePath = audioUtil.getOutputFileName();
            // Whole seconds, rounded down, with a floor of 1: 800 ms gives 0 and then 1, and 12
            // 900 ms gives 12.
            final String duration = String.valueOf(Math.max(1, audioUtil.getRecordMilliseconds() / 1000));
            String apiRequestUrl = ApiConfig.UPLOAD_URL + "&type=recordSound";
            new HttpRequest(new ApiCallback(currentActivity) {
                @Override
                protected void onSuccess(String data, String code, String msg) {
                    // The clip bar is shown from the captured duration whatever name was parsed.
                    voiceFileName = parseName(data);
                    showRecordedSound(duration);
                    ToastUtil.show("语音保存成功");
                }

                // Returns an empty string when the data is empty, is not JSON, or has a "type"
                // other than "success"; otherwise it returns the "name" field.
                public String parseName(String data) {
                    String name = "";
                    if (TextUtils.isEmpty(data)) {
                        return name;
                    }
                    JSONObject jsonData = null;
                    try {
                        jsonData = new JSONObject(data);
                        if (jsonData != null) {
                            if ("success".equals(jsonData.opt("type")))
                                name = jsonData.optString("name");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return name;
                }
            }).execute(apiRequestUrl, new File(recordFilePath));
        } else if (audioUtil.getRecordMilliseconds() <= 300) {
            ToastUtil.showWarning("按键时间太短");
        }
    }

    /**
     * Bubble width is 70 dp, rounded to pixels, plus 12 dp for each character of the duration
     * beyond two. At density 2.0 that is (int)140.5 = 140 px, and a three-character duration adds
     * 1*12*2 = 24 px.
     */
    private void showRecordedSound(String duration) {
        if (duration != null) {
            tvMsg.setText(duration + "″");
            Resources resources = this.getResources();
            float density = resources.getDisplayMetrics().density;
            int width = (int) (70 * density + 0.5f);
            String time = "" + duration;
            int length = time.length() - 2;
            if (length > 0) {
                width += (int) (length * 12 * density);
            }
            // The existing layout params are changed in place, so requestLayout is needed to apply
            // the new width.
            tvMsg.getLayoutParams().width = width;
            tvMsg.requestLayout();
            llRecordedSound.setVisibility(View.VISIBLE);
            llRecord.setVisibility(View.GONE);
        }
    }

    /** 点击发送按钮 */
    private void sendCare() {
        // Without a patient id from the intent the tap does nothing at all.
        if (patientUserId != null) {
            String content = etCare.getText().toString().trim();
            // Blocks sending only when the trimmed text and the uploaded voice name are both
            // empty.
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(voiceFileName)) {
                ToastUtil.show("请至少选择一种关怀方式");
                return;
            }

            List<CareUser> userList = new ArrayList<>();
            CareUser careUser = new CareUser();
            careUser.userId = patientUserId;
            userList.add(careUser);
            // Read from the recorder's most recent recording with the same 1-second floor, and
            // passed even when only text is sent.
            String duration = String.valueOf(Math.max(1, audioUtil
                    .getRecordMilliseconds() / 1000));
            // The receiver list holds a single CareUser; the sender's userId is passed as a
            // string, and on success the screen closes.
            DoctorServiceRequests.batchSendUserCare(new ApiCallback() {
                @Override
                protected void onSuccess(String data, String code, String msg) {
                    ToastUtil.show("关怀发送成功");
                    finish();
                }
            }, userList, null, "" + userId,
                    content, voiceFileName, duration,
                    null, null);
        }
    }

    /** 播放语音 */
    private void togglePlayback() {
        // With no recorded clip path the tap is ignored.
        if (!TextUtils.isEmpty(recordFilePath)) {
            // Toggles playback: it starts if idle and stops if already playing.
            if (!audioUtil.isPlaying()) {
                audioUtil.setFileName(recordFilePath);
                audioUtil.startPlaying();
                // A fresh animation drawable is loaded for each playback; like voiceIcon, it needs
                // bounds before setCompoundDrawables will show it.
                AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_play_sound);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvMsg.setCompoundDrawables(drawable, null, null, null);
                drawable.start();
                // When the player reports a stop, the static icon replaces the animated one.
                audioUtil.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {

                    @Override
                    public void onStop() {
                        tvMsg.setCompoundDrawables(
                                voiceIcon,
                                null, null, null);
                    }
                });
            } else
                audioUtil.stopPlaying();
        }
    }
}
