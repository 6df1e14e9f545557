/*
 * Composes one care message (text, up to four photos, one voice clip and an optional xuanjiaoId
 * item) and sends it to picked patients or groups, chosen by the "type" extra. The picker, camera
 * and album screens report back through onActivityResult, which fills patients, groups,
 * selectedUsers and imagePaths; each change reruns updateSendButtonState. Pressing send runs
 * uploadImagesThenSend, which uploads only the images without a cached URL and calls sendMessage
 * once every callback succeeds. sendMessage uploads the voice file first when there is one, then
 * posts the batch request, whose success closes the screen. Recording is driven by touch events on
 * btnRecordAudio plus a one-second Timer that stops it at 60 seconds.
 */
package com.lorletor.doctor.workbench;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.LoadingUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.api.ImageUploader;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.HelpDialogs;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.healthclass.bean.HealthClassDetail;
import com.lorletor.doctor.model.CareTeam;
import com.lorletor.doctor.model.CareUser;
import com.lorletor.doctor.patient.model.Patient;
import com.lorletor.doctor.synergy.fragment.chat.ChatUtil;
import com.lorletor.doctor.synergy.gallery.AddEventPopup;
import com.lorletor.doctor.synergy.photo.activity.AlbumActivity;
import com.lorletor.doctor.synergy.photo.util.ActivityStack;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.lorletor.doctor.synergy.photo.util.PhotoPaths;
import com.lorletor.doctor.widget.ImgPreviewView;
import com.lorletor.doctor.workbench.bean.DoctorCareMessage;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 新建群发
 */
public class SetCareMessageActivity extends BaseActivity implements View.OnClickListener, ImgPreviewView.OnDeleteListener {
    /**
     * Four fixed preview slots; refreshImageViews fills them in imagePaths order, which is why
     * every path into imagePaths keeps it at four entries or fewer.
     */
    @ViewId(R.id.previewImg1) private ImgPreviewView imgPreviewView1;
    @ViewId(R.id.previewImg2) private ImgPreviewView imgPreviewView2;
    @ViewId(R.id.previewImg3) private ImgPreviewView imgPreviewView3;
    @ViewId(R.id.previewImg4) private ImgPreviewView imgPreviewView4;
    @ViewId(R.id.ll_recordSound) private LinearLayout llRecordSound;
    @ViewId(R.id.ll_recordedSound) private LinearLayout llRecordedSound;
    @ViewId(R.id.tv_msg) private TextView tvMsg;
    @ViewId(R.id.img_add) private ImageView imgAdd;
    @ViewId(R.id.iv_animRecord) private ImageView ivAnimrecord;
    /**
     * Idle left icon of tvMsg, with bounds set once in initView so it can go straight back into
     * setCompoundDrawables when playback stops.
     */
    private Drawable voiceIcon;
    @ViewId(R.id.ll_img) private LinearLayout llImg;// 装载图片的线性布局
    @ViewId(R.id.tv_patient_num) private TextView tvPatientNum; // 患者个数
    @ViewId(R.id.tv_patient) private EditText tvPatientName; // 点击添加相同的护理内容的患者
    @ViewId(R.id.iv_add_care) private ImageView ivMessageAdd; // 添加患者或群组
    @ViewId(R.id.edt_care_content) private EditText edtCareContent; // 护理内容
    @ViewId(R.id.tv_add_photo) private TextView tvAddHint; // + 号上方提示文字
    @ViewId(R.id.tv_deleteSound) private TextView tvDeleteSound;
    @ViewId(R.id.tv_soundTime) private TextView tvSoundTime;
    @ViewId(R.id.btn_audio_record) private Button btnRecordAudio;
    @ViewId(R.id.rel_xuanjiao) private LinearLayout llXuanjiao;
    @ViewId(R.id.tv_title) private TextView tvTitle;
    @ViewId(R.id.tv_content) private TextView tvContent;
    private AudioRecordPlayUtil audioRecordPlayUtil;
    private Timer recordTimer;
    private long recordStartTime;
    /**
     * Replaced whole by each patient-picker result and handed back to the picker as the current
     * selection; its size, with groups, decides whether send is allowed.
     */
    private List<Patient> patients = new ArrayList<Patient>(); // 数据的集合
    /**
     * Teams are stored as CareUser with userId holding the team id; sent alongside selectedUsers
     * in the batch request.
     */
    private List<CareUser> groups = new ArrayList<CareUser>();
    /**
     * Patients copied into CareUser form for the batch request; rebuilt whenever patients is
     * replaced.
     */
    private List<CareUser> selectedUsers = new ArrayList<>();
    /**
     * Both codes differ from the camera (1) and album (2) codes so onActivityResult can tell all
     * four results apart.
     */
    private final int REQUEST_PATIENTS = 17;
    private final int REQUEST_GROUPS = 18;
    private String photoPath; // 拍照保存的路径
    /**
     * Set to false the first time recording fails to start and never set back, so later releases
     * of the button are ignored.
     */
    boolean recordingEnabled = true;
    /**
     * Local file of the saved clip; non-empty means a recording exists, which both enables send
     * and makes sendMessage upload it first.
     */
    private String recordPath;
    /**
     * Whole seconds, clamped to 1..60 by stopRecordAndSave, sent as text with the message.
     */
    private String recordDuration;
    /**
     * Empty until a voice upload succeeds; that empty value is what gets sent when there is no
     * recording.
     */
    private String recordUrl = "";

    /**
     * Shows the finished clip in place of the record button, widening the bubble for long duration
     * strings.
     */
    private void showRecordedSound(String recordDuration) {
        if (null != recordDuration) {
            tvMsg.setText(recordDuration + "″");
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            final float scale = dm.density;
            // Base width is 70 dp rounded to pixels; at density 2 that is (int)(140.5) = 140 px.
            int initial_width = (int) (70 * scale + 0.5f);
            String length = recordDuration + "";

            // Each character beyond two adds 12 dp: a duration string "120" at density 2 gives 140
            // + 2 * 12 * 1 = 164 px.
            if (length.length() > 2) {
                tvMsg.getLayoutParams().width = (int) (initial_width + scale * ((length.length() - 2) * 12));
            } else {
                tvMsg.getLayoutParams().width = initial_width;
            }
            tvMsg.requestLayout();
            llRecordedSound.setVisibility(View.VISIBLE);
            btnRecordAudio.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the clip file and returns the UI to the record button; does nothing when no path is
     * given.
     */
    private void deleteRecordFile(String recordPath) {
        if (!TextUtils.isEmpty(recordPath)) {
            try {
                File oldFile = new File(recordPath);
                if (oldFile.exists()) {
                    oldFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.recordPath = null;
                recordUrl = null;
                llRecordedSound.setVisibility(View.GONE);
                btnRecordAudio.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refills the form from a saved DoctorCareMessage in JSON, picking the patient or team list by
     * the "type" extra.
     */
    private void restoreDraft(String draft) {
        DoctorCareMessage careMessage = TTJSONUtil.convertJsonToCommonObj(draft, DoctorCareMessage.class);

        String userRemarks = careMessage.userRemarks;
        String groupRemarks = careMessage.teamRemarks;
        String patientStr = "";// 患者名字的拼接结果
        int type = getIntent().getIntExtra("type", -1);
        // Any type other than 0 or 1 restores only the text content.
        switch (type) {
            case 0: {
                // 个人群发
                if (userRemarks != null && !userRemarks.isEmpty()) {
                    patients = TTJSONUtil.convertJsonToObj(careMessage.userRemarks, new TypeReference<ArrayList<Patient>>() {
                    });
                    for (Patient patient : patients) {
                        // Names are joined with "、" and the trailing one is cut below: ["A", "B"]
                        // gives "A、B、" and then "A、B".
                        patientStr = patientStr + patient.userName + "、";
                        CareUser careUser = new CareUser();
                        careUser.userId = patient.userId;
                        careUser.userName = patient.userName;
                        selectedUsers.add(careUser);
                    }
                    if (patientStr.length() >= 1) {
                        String result = patientStr.substring(0, patientStr.length() - 1);
                        tvPatientName.setText(result);
                    }
                }
                break;
            }
            case 1: {
                // 群组群发
                if (groupRemarks != null && !groupRemarks.isEmpty()) {
                    // 群组
                    List<CareTeam> teams = TTJSONUtil.convertJsonToObj(groupRemarks, new TypeReference<ArrayList<CareTeam>>() {
                    });
                    for (CareTeam team : teams) {
                        patientStr = patientStr + team.teamName + "、";
                        CareUser careUser = new CareUser();
                        careUser.userId = team.teamId;
                        careUser.userName = team.teamName;
                        // Teams are appended to groups, which holds whatever was there before the
                        // restore.
                        groups.add(careUser);
                    }
                    if (patientStr.length() >= 1) {
                        String result = patientStr.substring(0, patientStr.length() - 1);
                        tvPatientName.setText(result);
                    }
                }
                break;
            }
        }

        if (!TextUtils.isEmpty(careMessage.careCon)) {
            edtCareContent.setText(careMessage.careCon);
            // Places the cursor after the restored text.
            edtCareContent.setSelection(careMessage.careCon.length());
        }
        // The patient or group count label is not set here; initData sets it after this returns.
        updateSendButtonState();
    }

    /**
     * 选择完成患者，更新UI
     */
    private void onPatientsSelected(String json) {
        // The labelled block lets a failed parse leave early, keeping the previous selection
        // untouched.
        type:
        {
            List<Patient> parsedPatients = TTJSONUtil.convertJsonToObj(json, new TypeReference<ArrayList<Patient>>() {
            });
            if (parsedPatients == null) {
                break type;
            }
            patients = parsedPatients;

            // selectedUsers is rebuilt from the new list so it always mirrors patients.
            selectedUsers.clear();
            // 显示患者个数
            String str = String.format(getResources().getString(R.string.care_patient_num),
                    patients == null ? 0 : patients.size());
            tvPatientNum.setText(str);
            String patientStr = ""; // 患者名字的又一次拼接结果
            for (Patient patient : patients) {
                patientStr = patientStr + patient.userName + "、";
                CareUser careUser = new CareUser();
                careUser.userId = patient.userId;
                careUser.userName = patient.userName;
                selectedUsers.add(careUser);
            }
            // With an empty list the count label shows zero but the name field and send label keep
            // their previous state.
            if (patientStr.length() >= 1) {
                String result = patientStr.substring(0, patientStr.length() - 1);
                tvPatientName.setText(result);
                updateSendButtonState();
            }

        } // end of `type`
    }

    /**
     * 选择完成群组，更新UI
     */
    private void onGroupsSelected(String json) {
        type:
        {
            // The parsed list replaces groups outright; selectedUsers is not touched, so patients
            // and groups are tracked separately.
            groups = TTJSONUtil.convertJsonToObj(json, new TypeReference<ArrayList<CareUser>>() {
            });
            if (groups == null) {
                break type;
            }

            // 显示群组个数
            String str = String.format("已选择群组%d个：", groups.size());
            tvPatientNum.setText(str);
            String patientStr = ""; // 拼接结果
            for (CareUser group : groups) {
                patientStr = patientStr + group.userName + "、";
            }
            if (patientStr.length() >= 1) {
                String result = patientStr.substring(0, patientStr.length() - 1);
                tvPatientName.setText(result);
                updateSendButtonState();
            }

        } // end of `type`
    }

    /**
     * Returns true only when there is some content (text, recording, xuanjiaoId or an image) and
     * at least one patient or group; the header label colour follows the same rule.
     */
    private boolean updateSendButtonState() { //修改发送按钮状态
        boolean isEdited = false;
        if (TextUtils.isEmpty(edtCareContent.getText().toString())
                && TextUtils.isEmpty(recordPath)
                && TextUtils.isEmpty(xuanjiaoId)
                && imagePaths.size() == 0) {
            // No content at all keeps the lower-alpha colour whatever the selection is.
            headBar.setRightTextViewTextColor(0x88ffffff);
        } else if (patients.size() > 0 || groups.size() > 0) {
            headBar.setRightTextViewTextColor(0xffffffff);
            isEdited = true;
        } else {
            headBar.setRightTextViewTextColor(0x88ffffff);
        }

        return isEdited;
    }


    private void startRecord() {
        // A random UUID name gives each take its own file, so a new recording never overwrites a
        // kept one.
        audioRecordPlayUtil.setFileName(UUID.randomUUID().toString() + ".amr");
        audioRecordPlayUtil.startRecording();
    }

    private void stopRecordAndSave() {
        audioRecordPlayUtil.stopRecording();
        // Takes of 300 ms or less are refused with a toast and recordPath keeps its old value.
        if (audioRecordPlayUtil.getRecordMilliseconds() > 300) {
            recordPath = audioRecordPlayUtil.getOutputFileName();
            // Integer division truncates: 850 ms gives 0 and is raised to 1; 61500 ms gives 61 and
            // is capped at 60.
            long recordTimeLong = audioRecordPlayUtil.getRecordMilliseconds() / 1000;

            if (recordTimeLong < 1) {
                recordTimeLong = 1;
            } else if (recordTimeLong > 60) {
                recordTimeLong = 60;
            }
            recordDuration = String.valueOf(recordTimeLong);

            showRecordedSound(recordDuration);
        } else if (audioRecordPlayUtil.getRecordMilliseconds() <= 300) {
            ToastUtil.showShort("按键时间太短");
        }
    }

    /**
     * Stops the recorder without storing a path, used when starting a take failed.
     */
    private void cancelRecord() {
        audioRecordPlayUtil.stopRecording();
    }

    /**
     * One tap starts playback of the kept clip with an animated icon; a tap during playback stops
     * it.
     */
    private void togglePlayRecord() {
        if (!TextUtils.isEmpty(recordPath)) {
            // 判断播放
            if (!audioRecordPlayUtil.isPlaying()) {
                audioRecordPlayUtil.setFileName(recordPath);
                audioRecordPlayUtil.startPlaying();
                AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_play_sound);
                animationDrawable.setBounds(0, 0, animationDrawable.getMinimumWidth(), animationDrawable.getMinimumHeight());
                tvMsg.setCompoundDrawables(animationDrawable, null, null, null);
                animationDrawable.start();
                // The stop listener restores the static icon, replacing the animation set just
                // above.
                audioRecordPlayUtil.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {
                    @Override
                    public void onStop() {
                        tvMsg.setCompoundDrawables(voiceIcon, null, null, null);
                    }
                });
            } else {// 停止播放
                audioRecordPlayUtil.stopPlaying();
            }
        }
    }

    /**
     * Sends the message; called only after every pending image has an uploaded URL.
     */
    private void sendMessage() {
        final String disc = edtCareContent.getText().toString();
        // This local list shadows the uploadedImageUrls map field; it takes the map's non-null
        // values in HashMap iteration order, so the URLs need not follow imagePaths order.
        final List<String> uploadedImageUrls = new ArrayList<String>();
        if (this.uploadedImageUrls.size() > 0) {
            for (Map.Entry<String, String> entry : this.uploadedImageUrls.entrySet()) {
                if (null != entry.getValue()) {
                    uploadedImageUrls.add(entry.getValue());
                }
            }
        }

        if (TextUtils.isEmpty(recordPath)) {
            // Without a recording the request goes out at once with the current recordUrl and
            // recordDuration.
            DoctorServiceRequests.batchSendUserCare(uploadCallback, selectedUsers, groups, userId + "", disc, recordUrl, recordDuration, uploadedImageUrls, xuanjiaoId);
        } else {// 开启线程上传语音
            ProgressDialogHelper.getInstance().showWithMessage(this, "正在上传语音...", false);
            // The voice file is posted to the shared upload endpoint with a type parameter, and
            // the batch send happens only inside its success callback.
            String uploadRecordUrlString = ApiConfig.uploadUrl + "&type=recordSound";
            HttpRequest httpRequest = new HttpRequest(new LoadingCallback(currentActivity) {
                @Override
                public void onError(String retCode, String retMessage) {
                    ProgressDialogHelper.getInstance().dismiss();
                    ToastUtil.show("上传语音失败!" + retMessage);
                }

                @Override
                public void onSuccess(String result, String retCode, String retMessage) {
                    ProgressDialogHelper.getInstance().dismiss();
                    // The returned path is kept in recordUrl before sending so the request carries
                    // the uploaded location, not the local file.
                    recordUrl = ImageUploader.parseUploadPath(result);
                    DoctorServiceRequests.batchSendUserCare(uploadCallback, selectedUsers, groups, userId + "", disc, recordUrl, recordDuration, uploadedImageUrls, xuanjiaoId);
                }
            });
            httpRequest.upload(uploadRecordUrlString, new File(recordPath));
        }


    }

    /**
     * Shared result handler for the batch send: success closes the screen, failure dismisses both
     * loading indicators and shows the server message.
     */
    final LoadingCallback uploadCallback = new LoadingCallback(this) {

        @Override
        public void onError(String retCode, String retMessage) {
            LoadingUtils.dismiss();
            ProgressDialogHelper.getInstance().dismiss();
            ToastUtil.show(retMessage);
        }

        @Override
        public void onSuccess(String result, String retCode, String retMessage) {
            LoadingUtils.dismiss();
            finish();
        }
    };

    /**
     * Local paths of the chosen photos, at most four, also used as keys into uploadedImageUrls.
     */
    private List<String> imagePaths = new ArrayList<String>();
    private String xuanjiaoId;

    /**
     * Redraws the photo row from imagePaths and refreshes the send label, since images count as
     * content.
     */
    private void refreshImageViews() {
        updateSendButtonState();

        imgAdd.setVisibility(View.VISIBLE);
        if (imagePaths.size() > 0) {
            llImg.setVisibility(View.VISIBLE);
            tvAddHint.setVisibility(View.GONE);
            // All slots are hidden first so a deleted image does not leave a stale preview behind.
            imgPreviewView1.setVisibility(View.GONE);
            imgPreviewView2.setVisibility(View.GONE);
            imgPreviewView3.setVisibility(View.GONE);
            imgPreviewView4.setVisibility(View.GONE);

            if (imagePaths.size() >= 1) {
                imgPreviewView1.setVisibility(View.VISIBLE);
                imgPreviewView1.bind(imagePaths.get(0), this, this);
            }

            if (imagePaths.size() >= 2) {
                imgPreviewView2.setVisibility(View.VISIBLE);
                imgPreviewView2.bind(imagePaths.get(1), this, this);
            }

            if (imagePaths.size() >= 3) {
                imgPreviewView3.setVisibility(View.VISIBLE);
                imgPreviewView3.bind(imagePaths.get(2), this, this);
            }

            // At four images the add button is hidden, which keeps more photos from being added.
            if (imagePaths.size() == 4) {
                imgPreviewView4.setVisibility(View.VISIBLE);
                imgPreviewView4.bind(imagePaths.get(3), this, this);
                imgAdd.setVisibility(View.GONE);
            }
        } else {
            llImg.setVisibility(View.GONE);
            tvAddHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts for the current upload round; reset to zero before each round and compared with
     * pendingImagePaths.size().
     */
    volatile int uploadSuccessCount = 0;
    volatile int uploadFailCount = 0;
    private List<String> pendingImagePaths = new ArrayList<String>();
    /**
     * Cache from local path to uploaded URL, so a retry after a partial failure re-uploads only
     * images without a URL.
     */
    private Map<String, String> uploadedImageUrls = new HashMap<String, String>();

    /**
     * Called from each image callback; for example with 3 pending, two successes give 2 != 3 and
     * nothing happens, and the third gives 3 == 3 with no failures, so sendMessage runs.
     */
    private synchronized void checkUploadFinished() {
        if (uploadFailCount > 0) {
            ToastUtil.show("上传图片失败!");
        } else {
            // A send happens only once every pending image has reported back and none failed. A
            // single failure shows the toast and stops the send, so the user must press send
            // again. A non-SUCCESS retCode in onSuccess counts as a failure.
            if (uploadFailCount + uploadSuccessCount == pendingImagePaths.size()) {
                if (uploadFailCount == 0) {
                    sendMessage();
                } else {
                    ProgressDialogHelper.getInstance().dismiss();
                    ToastUtil.show("上传图片失败!");
                }
            }
        }
    }

    /**
     * An image is pending when it has no cached URL, a null one, or one shorter than two
     * characters after trimming.
     */
    private synchronized void collectPendingImages() {
        pendingImagePaths.clear();
        for (int index = 0; index < imagePaths.size(); ++index) {
            final String imagePath = imagePaths.get(index);
            if (!uploadedImageUrls.containsKey(imagePath) || uploadedImageUrls.get(imagePath) == null || uploadedImageUrls.get(imagePath).trim().length() < 2) {
                pendingImagePaths.add(imagePath);
            }
        }
    }

    /**
     * Synchronized with the two helpers so the pending list and counters are not changed while a
     * round is being set up.
     */
    private synchronized void uploadImagesThenSend() {
        collectPendingImages();
        // With everything already uploaded the dialog is skipped and the message goes out
        // directly.
        if (pendingImagePaths.size() > 0) {
            ProgressDialogHelper.getInstance().showWithMessage(this, "正在上传图片...", false);
        } else {
            sendMessage();
            return;
        }

        // Counters are cleared before any upload starts so results from an earlier round cannot be
        // counted toward this one.
        uploadSuccessCount = 0;
        uploadFailCount = 0;
        for (int index = 0; index < pendingImagePaths.size(); ++index) {
            // Captured as final so each callback stores its URL under the path it uploaded.
            final String imagePath = pendingImagePaths.get(index);
            LoadingCallback imageUploadCallback = new LoadingCallback() {
                @Override
                public void onError(String retCode, String retMessage) {
                    Log.e("Debug", "OnFail: 上传图片 retCode = " + retCode + "  retMessage = " + retMessage);
                    ToastUtil.show("上传图片失败!" + retMessage);

                    ProgressDialogHelper.getInstance().dismiss();
                    uploadFailCount++;
                    checkUploadFinished();
                }

                @Override
                public void onSuccess(String result, String retCode, String retMessage) {
                    // A transport success with a retCode other than SUCCESS is counted as a
                    // failure.
                    if ("SUCCESS".equalsIgnoreCase(retCode)) {
                        String imageUrl = ImageUploader.parseUploadPath(result);
                        // An empty parsed URL still counts as a success but adds no map entry, so
                        // that image is absent from this send and pending next time.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            uploadedImageUrls.put(imagePath, imageUrl);
                        }
                        uploadSuccessCount++;
                        checkUploadFinished();
                    } else {
                        Log.e("Debug", "OnSucess: 上传图片 retCode = " + retCode + "  retMessage = " + retMessage + "   result = " + result);
                        ProgressDialogHelper.getInstance().dismiss();
                        uploadFailCount++;
                        checkUploadFinished();
                    }
                }
            };
            // The image is decoded down-sampled with 1000 by 1000 as the target size before
            // upload, not sent as the raw file.
            ImageUploader.uploadUserCarePic(imageUploadCallback, ChatUtil.decodeSampledBitmap(imagePath, 1000, 1000));
        }
    }

    @Override
    public void onDelete(String imagePath) {
        imagePaths.remove(imagePath);
        uploadedImageUrls.remove(imagePath);
        refreshImageViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_new_care_message;
    }

    @Override
    protected void initView() {
        // Shares one recorder and player instance, the same one onDestroy stops.
        audioRecordPlayUtil = AudioRecordPlayUtil.getInstance(null, currentActivity);
        headBar.setRightTextView("发送");
        // Send starts in the lower-alpha colour until updateSendButtonState allows it.
        headBar.setRightTextViewTextColor(0x88ffffff);
        headBar.setTitle("群发");

        voiceIcon = ContextCompat.getDrawable(this, R.drawable.icon_voice_1);
        voiceIcon.setBounds(0, 0, voiceIcon.getMinimumWidth(), voiceIcon.getMinimumHeight());
        tvMsg.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        tvDeleteSound.setOnClickListener(this);
        // 加号按钮的点击事件
        ivMessageAdd.setOnClickListener(this);
        // 长按时不弹出剪切板
        tvPatientName.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        // Returning false keeps the default long-press handling; only the action mode above is
        // suppressed.
        tvPatientName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        edtCareContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecks the send label on each edit, since text alone can make the message
                // sendable.
                updateSendButtonState();
            }
        });
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        btnRecordAudio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The record animation is the background drawable of ivAnimrecord, started on
                // press and stopped on release.
                AnimationDrawable recordingDrawable = (AnimationDrawable) ivAnimrecord.getBackground();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A start failure shows the help dialog, disables recording for this
                        // screen and returns before the timer is created.
                        try {
                            startRecord();
                            headBar.setRightImageViewClick(false);
                            tvSoundTime.setText("00:00");
                            llRecordSound.setVisibility(View.VISIBLE);// 显示录音动画条
                            llRecordedSound.setVisibility(View.GONE);
                            recordStartTime = System.currentTimeMillis();
                        } catch (IllegalStateException e) {
                            recordingEnabled = false;
                            HelpDialogs.showHelpDialogWithQuit(SetCareMessageActivity.this);
                            llRecordSound.setVisibility(View.GONE);
                            if (recordTimer != null) recordTimer.cancel();
                            cancelRecord();
                            return false;
                        } catch (RuntimeException e) {
                            recordingEnabled = false;
                            HelpDialogs.showHelpDialogWithQuit(SetCareMessageActivity.this);
                            llRecordSound.setVisibility(View.GONE);
                            if (recordTimer != null) recordTimer.cancel();
                            cancelRecord();
                            return false;
                        }
                        recordingDrawable.start();

                        // A new Timer each press; the task first runs after 1 s and then every
                        // second, and runOnUiThread moves the label update off the timer thread.
                        recordTimer = new Timer();
                        TimerTask task = new TimerTask() {
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        long now = System.currentTimeMillis();
                                        long elapsedTime = (now - recordStartTime);
                                        // At 60 s or more elapsed the take is stopped and saved
                                        // here, so a held press cannot record past that limit.
                                        if ((elapsedTime / 1000) < 60) {
                                            tvSoundTime.setText(DateUtils2.formatDuration(elapsedTime));
                                        } else {
                                            llRecordSound.setVisibility(View.GONE);
                                            recordTimer.cancel();
                                            stopRecordAndSave();
                                            ToastUtil.show("录音时间必须小于60秒");
                                        }
                                    }
                                });
                            }
                        };
                        recordTimer.schedule(task, 1000, 1000);
                        break;
                    // Release and cancel both keep the take, as long as recording has not been
                    // disabled.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (recordingEnabled) {
                            headBar.setRightImageViewClick(true);
                            llRecordSound.setVisibility(View.GONE);
                            if (recordTimer != null) recordTimer.cancel();
                            stopRecordAndSave();
                            recordingDrawable.stop();
                            updateSendButtonState();
                        }
                        break;
                }
                // Returning false lets the Button's own touch handling run as well.
                return false;
            }
        });

        xuanjiaoId = getIntent().getStringExtra("xuanjiaoId");
        String careMessage = getIntent().getStringExtra("careMessage");
        // A xuanjiaoId takes priority: the item is fetched and shown, and no draft is restored.
        if (!TextUtils.isEmpty(xuanjiaoId)) {// 如果有宣教Id 那么就联网获取宣教信息
            updateSendButtonState();
            // Errors are ignored, so the item block simply stays hidden.
            DoctorServiceRequests.getMcClassDetail(new LoadingCallback() {

                @Override
                public void onError(String retCode, String retMessage) {
                }

                @Override
                public void onSuccess(String result, String retCode, String retMessage) {
                    llXuanjiao.setVisibility(View.VISIBLE);
                    HealthClassDetail healthclassDetail = JsonUtils.fromJson(result, HealthClassDetail.class);
                    tvTitle.setText(healthclassDetail.title);
                    tvContent.setText(healthclassDetail.classText);
                }
            }, "N", userId, xuanjiaoId);
        } else if (!TextUtils.isEmpty(careMessage)) {// 再判断是否能拿到 信息 用于恢复草稿
            restoreDraft(careMessage);
        }
        // Runs after any draft restore so the label counts restored patients or groups.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            // 显示群组个数
            String str = String.format("已选择群组%d个：", groups.size());
            tvPatientNum.setText(str);
        } else {
            // 显示患者个数
            String str = String.format(getResources().getString(R.string.care_patient_num),
                    patients == null ? 0 : patients.size());
            tvPatientNum.setText(str);
        }


    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        boolean isEdited = updateSendButtonState();
        if (isEdited) {
            uploadImagesThenSend();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are applied whenever data is present, whatever the result code.
        if (requestCode == REQUEST_PATIENTS) {
            if (data != null) {
                onPatientsSelected(data.getStringExtra("patients"));
            }
        } else if (requestCode == REQUEST_GROUPS) {
            if (data != null) {
                onGroupsSelected(data.getStringExtra("groups"));
            }
        }
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 1: { // 摄影
                    // photoPath was set in onAddMeeting just before the camera launched; the size
                    // check keeps the list at four entries or fewer.
                    if (imagePaths.size() < 4 && resultCode == RESULT_OK) {
                        imagePaths.add(photoPath);
                        refreshImageViews();
                    }
                    break;
                }
                case 2: { // 相册
                    // Album picks arrive through the static ImageSelection.selectedImages list;
                    // paths already in imagePaths are skipped.
                    if (ImageSelection.selectedImages.size() > 0) {
                        for (int index = 0; index < ImageSelection.selectedImages.size(); ++index) {
                            if (!imagePaths.contains(ImageSelection.selectedImages.get(index).getPath())) {
                                imagePaths.add(ImageSelection.selectedImages.get(index).getPath());
                            }
                        }
                        refreshImageViews();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        String disc = edtCareContent.getText().toString();
        if (!selectedUsers.isEmpty()
                || !disc.isEmpty()
                || !imagePaths.isEmpty()
                || (recordPath != null && !recordPath.isEmpty())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("确定要放弃编辑吗？");
            // The negative button carries the confirm label and closes the screen; the positive
            // one only dismisses.
            dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the user must pick one of the two buttons.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg:
                togglePlayRecord();
                break;
            case R.id.tv_deleteSound:
                // Deleting the clip can remove the only content, so the send label is rechecked.
                deleteRecordFile(recordPath);
                updateSendButtonState();
                break;
            case R.id.iv_add_care:// 添加患者
                // The "type" extra picks the group or patient picker, and the current list goes
                // along as the preselection.
                int type = getIntent().getIntExtra("type", -1);
                if (type == 1) {
                    Navigator.startSelectCareGroup(this, groups, REQUEST_GROUPS);
                } else {
                    Navigator.startPatientContactSelect(this, patients, REQUEST_PATIENTS);
                }
                break;
            case R.id.img_add:// 加号的点击事件
                showAddPhotoPopup();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The recorder and player are a shared instance, so they are stopped here to keep a take
        // or playback from running on after the screen closes.
        super.onDestroy();
        AudioRecordPlayUtil.getInstance(null, currentActivity).stopRecording();
        AudioRecordPlayUtil.getInstance(null, currentActivity).stopPlaying();
    }

    /**
     * The popup's event entry opens the album and its meeting entry opens the camera, matching the
     * text set on each.
     */
    public void showAddPhotoPopup() {// 加号的点击事件，弹出PopupWindows
        AddEventPopup popup = new AddEventPopup(this);
        popup.setEventText(R.string.photo_ablum);// 相册
        popup.setMeetingText(R.string.photo_camer);// 照相机

        popup.setCallback(new AddEventPopup.AddEventCallback() {
            public void onAddMeeting() {
                // 调用相机的拍摄功能
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String filename = String.valueOf(System.currentTimeMillis());
                // A millisecond timestamp names the file; an existing file at that path is deleted
                // and a missing parent folder is created before the camera writes to it.
                photoPath = PhotoPaths.rootDir + filename + ".JPEG";
                File photo = new File(photoPath);
                if (!photo.exists()) {
                    photo.getParentFile().mkdirs();
                } else {
                    photo.delete();
                }
                // The camera writes the full image to this file URI, so result code 1 reads the
                // photo from photoPath, not from the returned Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                startActivityForResult(intent, 1);
            }

            public void onAddEvent() {
                // 调用相机的相册功能
                Intent intent = new Intent(SetCareMessageActivity.this, AlbumActivity.class);
                // Limits the album to the slots left: with one image already chosen, 4 - 1 = 3
                // more may be picked.
                ActivityStack.maxSelectable = 4 - imagePaths.size();

                startActivityForResult(intent, 2);
            }
        });
        popup.showCenter();
    }
}
