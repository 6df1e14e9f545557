/*
 * Builds a new task from a form: a title typed or picked from a server list, an assignee and
 * patients chosen in two selection fragments, start and end dates from inline pickers, a reminder,
 * a priority, several flags and up to nine photos, then sends it with TaskApi.addTask. initData
 * creates titleDialog, the pickers' listeners, task and both fragments, and fillFromTask and the
 * title callback in initView use them, so initData has to have run first. The head bar's right
 * button either confirms the open selection fragment or validates the form. On save, photos
 * without an uploaded URL are uploaded in parallel, each callback counts its result in
 * checkUploadStatus, and submitTask runs once every upload in the batch has succeeded. assignList,
 * patientList, imagePaths and uploadedImageUrls are the shared state that the handlers fill and
 * submitTask reads.
 */
package com.lorletor.doctor.synergy.task.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.ImageUploader;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.fragment.chat.ChatUtil;
import com.lorletor.doctor.synergy.gallery.AddEventPopup;
import com.lorletor.doctor.synergy.gallery.SelectPopup;
import com.lorletor.doctor.synergy.util.ImageLoader2;
import com.lorletor.doctor.synergy.model.AssignGroup;
import com.lorletor.doctor.synergy.model.PatientGroup;
import com.lorletor.doctor.synergy.model.Task;
import com.lorletor.doctor.synergy.photo.activity.AlbumActivity;
import com.lorletor.doctor.synergy.photo.util.ActivityStack;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.lorletor.doctor.synergy.photo.util.PhotoPaths;
import com.lorletor.doctor.synergy.task.fragment.SelectAssignFragment;
import com.lorletor.doctor.synergy.task.fragment.SelectPatientFragment;
import com.lorletor.doctor.widget.NoScrollGridView;
import com.lorletor.doctor.widget.ScrollViewListView;
import com.lorletor.doctor.widget.TimePicker.PickerTimerLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the photo source popup's choices, selection changes from both fragments and taps on the
 * photo grid's blank area, and routes each of them back into this form.
 */
public class TaskNewActivity extends BaseFragmentActivity implements
        AddEventPopup.AddEventCallback, SelectAssignFragment.OnAssignSelectListener, SelectPatientFragment.OnPatientSelectListener, NoScrollGridView.OnTouchBlankListener {

    @ViewId(R.id.ActivityTaskNew_pickerTimerStart)
    private PickerTimerLayout pickerTimerLayoutStart;
    @ViewId(R.id.ActivityTaskNew_pickerTimerFinal)
    private PickerTimerLayout pickerTimerLayoutFinal;
    @ViewId(R.id.ActivityTaskNew_tvFinalTimeText)
    private TextView tvFinalTimeText;
    @ViewId(R.id.ActivityTaskNew_tvStartTimeText)
    private TextView tvStartTimeText;
    @ViewId(R.id.ActivityTaskNew_tvRemindText)
    private TextView tvRemindText;
    @ViewId(R.id.ActivityTaskNew_tvAssignNames)
    private TextView tvAssignNames;
    @ViewId(R.id.ActivityTaskNew_tvPatientNames)
    private TextView tvPatientNames;
    @ViewId(R.id.ActivityTaskNew_tvPatientNameLabel)
    private TextView tvPatientNameLabel;
    @ViewId(R.id.ActivityTaskNew_tvSelectTitle)
    private TextView tvSelectTitle;
    @ViewId(R.id.ActivityTaskNew_llAssign)
    private View llAssign;
    @ViewId(R.id.ActivityTaskNew_llPatient)
    private View llPatient;
    @ViewId(R.id.ActivityTaskNew_rlStartTime)
    private View rlStartTime;
    @ViewId(R.id.ActivityTaskNew_rlFinalTime)
    private View rlFinalTime;
    @ViewId(R.id.ActivityTaskNew_llRemind)
    private View llRemind;
    /**
     * Container that holds both selection fragments; it is made visible while one of them is open
     * and set to GONE again by switchToMainFragment.
     */
    @ViewId(R.id.ActivityTaskNew_fragment)
    private View fragment;
    @ViewId(R.id.ActivityTaskNew_etTaskTitle)
    private TextView etTaskTitle;
    @ViewId(R.id.ActivityTaskNew_etRemark)
    private EditText etRemark;
    @ViewId(R.id.ActivityTaskNew_slvTitle)
    private ScrollViewListView slvTitle;
    @ViewId(R.id.ActivityTaskNew_rlNewTaskAttach)
    private View rlNewTaskAttach;
    @ViewId(R.id.ActivityTaskNew_new_task_attach_middle)
    private NoScrollGridView nsGridView;
    @ViewId(R.id.ActivityTaskNew_rbHigh)
    private RadioButton rbHigh;
    @ViewId(R.id.ActivityTaskNew_rbMedium)
    private RadioButton rbMedium;
    @ViewId(R.id.ActivityTaskNew_rbLow)
    private RadioButton rbLow;
    @ViewId(R.id.ActivityTaskNew_rbNone)
    private RadioButton rbNone;
    @ViewId(R.id.ActivityTaskNew_rgPrior)
    private RadioGroup rgPrior;
    @ViewId(R.id.ActivityTaskNew_cb_hurry)
    private CheckBox cbHurry;
    @ViewId(R.id.ActivityTaskNew_cb_project)
    private CheckBox cbProject;
    @ViewId(R.id.ActivityTaskNew_cbCC)
    private CheckBox cbCC;
    /**
     * Kept so the anonymous listeners can pass the activity to AppUtils.hideKeyboard and the
     * permission calls without writing TaskNewActivity.this.
     */
    private TaskNewActivity activity = this;
    private PhotoGridAdapter photoAdapter;
    private SelectPopup titleDialog;
    private ArrayAdapter<String> titleAdapter;
    /**
     * Starts at 0 and is overwritten from a copied task or from the reminder screen's result;
     * submitTask sends it unchanged.
     */
    private int remindType = 0; // 提醒类型
    /**
     * Passed to the reminder screen so that screen opens with the current choice, and replaced by
     * the text that screen returns.
     */
    private String remindInfo = ""; // 提醒组合字串
    /**
     * Both flags stay false until a picker confirms with a time; they choose the submit format and
     * the time type that submitTask sends.
     */
    private boolean startHasTime; // 开始时间是否含有时间
    private boolean finalHasTime; // 结束时间是否含有时间
    /**
     * Set in initData to now plus 15 minutes; it becomes null when the start picker's empty option
     * is chosen, which blocks saving.
     */
    private Date startDate; // 开始时间
    /**
     * Starts null, so the user has to confirm an end date before validation in onHeadRightClick
     * lets the task be saved.
     */
    private Date finalDate; // 结束时间
    /**
     * Display formats for the two time labels only; submitTask builds its own formats that include
     * seconds.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Local file paths shown in the photo grid, in grid order; the camera branch and the album's
     * maxSelectable keep the count at no more than nine.
     */
    private List<String> imagePaths = new ArrayList<>(); // 图片
    private List<String> titles = new ArrayList<>(); // 任务标题列表
    /**
     * Maps a local path to the URL the server returned for it; entries are kept between save
     * attempts so a retry uploads only the photos still missing a URL.
     */
    private Map<String, String> uploadedImageUrls = new HashMap<>(); // 已上传过图片的ImageUrl
    private SelectAssignFragment assignFragment;
    private String assignFragmentTag = "fragmentPerson";
    private SelectPatientFragment patientFragment;
    private String patientFragmentTag = "fragmentPatient";
    /**
     * Set by launchCamera before the camera starts and read in onActivityResult when the capture
     * returns with request code 1.
     */
    private String photoPath; // 照片的路径
    /**
     * Read from the "putObject" intent extra in initData; when present, fillFromTask copies it
     * into the form.
     */
    private Task task; /* 要复制的客户Task信息 */
    /**
     * Only the first entry is used: its user id is the assignee sent by submitTask and it scopes
     * the patient fragment.
     */
    private List<AssignGroup.Assign> assignList = new ArrayList<>(); /* 员工列表 */
    private List<PatientGroup.Patient> patientList = new ArrayList<>(); /* 客户列表 */

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_task_new;
    }

    /**
     * Redraws the grid; the adapter's getCount also shows or hides the grid depending on whether
     * any photos remain.
     */
    private void notifyPhotoChanged() {
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Copies a passed task into the form for duplication: reminder, title, assignees, remark,
     * priority and the project checkbox. With no task passed, the method does nothing and the form
     * keeps its defaults.
     */
    private void fillFromTask() {
        if (null != task) {
            // 先填上基本值
            remindType = task.getTRemindType();
            remindInfo = task.getTRemindTime();
            // 任务内容
            etTaskTitle.setText(task.getTTitle());

            // 参与者
            String person = task.getTUser();
            if (null != person) {
                String name = task.getTUserName();
                // TUser and TUserName are parallel lists separated by '|'; ids "12|34" with names
                // "A|B" give two assignees, while lists of different lengths add no assignee at
                // all.
                String[] ids = person.split("\\|");
                String[] names = name.split("\\|");
                if (ids.length == names.length) {
                    for (int i = 0; i < ids.length; i++) {
                        String userIds = ids[i];
                        String userNames = names[i];
                        if (!TextUtils.isEmpty(userIds) && !TextUtils.isEmpty(userNames)) {
                            AssignGroup.Assign assign = new AssignGroup.Assign();
                            // Only numeric user ids with a numeric PShowId become assignees, and
                            // that PShowId is stored as every assignee's team id.
                            if (userIds != null && userIds.matches("\\d+") && task.getPShowId() != null && task.getPShowId().matches("\\d+")) {
                                assign.setTeamId(Long.parseLong(task.getPShowId()));
                                assign.setUserId(Long.parseLong(userIds));
                                assign.setStaffName(userNames);
                                assignList.add(assign);
                            }
                        }
                    }
                    // The first copied assignee scopes the patient fragment, the same as when an
                    // assignee is confirmed by hand in onHeadRightClick.
                    if (assignList != null && !assignList.isEmpty()) {
                        patientFragment.setAssignedStaff(assignList.get(0));
                        if (name != null) {
                            // Turns the raw name list into display text by replacing each '|' with
                            // ", ", so "A|B" becomes "A, B"; a leading comma is then removed, and
                            // when the trimmed text ends with a comma the last character is
                            // dropped.
                            name = name.replace("|", ", ");
                            if (name.startsWith(",")) {
                                name = name.replaceFirst(",", "");
                            }
                            if (name.trim().endsWith(",")) {
                                int lastIndex = name.length() - 1;
                                name = name.substring(0, lastIndex);
                            }
                            tvAssignNames.setText(name);
                        }
                    }
                }
            }
            etRemark.setText(task.getTContent());
            // The reminder label list is indexed by reminder type, so the copied type selects its
            // label directly.
            tvRemindText.setText(RemindActivity.remindLabels.get(task.getTRemindType()));
            // Priority 0 to 3 maps to none, low, medium and high; any other value leaves the radio
            // group as it is.
            switch (task.getTPriority()) {
                case 0:
                    rbNone.setChecked(true);
                    break;
                case 1:
                    rbLow.setChecked(true);
                    break;
                case 2:
                    rbMedium.setChecked(true);
                    break;
                case 3:
                    rbHigh.setChecked(true);
                    break;
                default:
                    break;
            }
            cbProject.setChecked(task.getIsMemberAccess() == 1);
        }
    }

    /**
     * Hides both selection fragments and restores the head bar when either one is open. It returns
     * true only in that case, so the back key and the left button close the fragment first and
     * leave the screen only when no fragment was open.
     */
    private boolean switchToMainFragment() {
        if (!assignFragment.isHidden() || !patientFragment.isHidden()) {
            // 如果已经选择好列表了的话
            fragmentManager.beginTransaction().hide(assignFragment).hide(patientFragment).commitAllowingStateLoss();
            headBar.setLeftTextView(R.string.new_task_back);
            headBar.setRightTextView(R.string.new_task_save);
            headBar.setTitle(R.string.new_task_new);
            fragment.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects the form into the addTask arguments. It is reached only after all pending uploads
     * succeed, or when there were none, and the progress dialog is already showing at that point;
     * both callbacks dismiss it.
     */
    private synchronized void submitTask() {
        String title = etTaskTitle.getText().toString();
        // The first fixed title maps to type 0, the second to type 1, and any other text,
        // including a custom title, maps to 2.
        int type = "随访".equals(title) ? 0 : ("监测".equals(title) ? 1 : 2);
        String assignIds = assignList.get(0).getUserId() + "";
        // Patient ids are joined with a trailing separator, so patients 5 and 8 give "5|8|".
        StringBuffer buffer = new StringBuffer();
        for (PatientGroup.Patient bean2 : patientList) {
            buffer.append(bean2.getUserId()).append("|");
        }
        SimpleDateFormat dateFormat;
        // A time pick is sent as date plus time with seconds and type "0"; a date-only pick is
        // sent as a plain date with type "1". The default start from initData leaves startHasTime
        // false, so it is sent date-only.
        if (startHasTime) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        String startTimeDate = dateFormat.format(startDate);
        String startTimeType = startHasTime ? "0" : "1";
        SimpleDateFormat dateFormat2;
        if (finalHasTime) {
            dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        }
        String finalTimeType = finalHasTime ? "0" : "1";
        String finalTimeDate = dateFormat2.format(finalDate);
        String content = etRemark.getText().toString();
        // 将photos里面的内容全部合并
        StringBuffer pictures = new StringBuffer();
        // Every stored URL is joined with a trailing '|'; the order follows HashMap iteration, not
        // the grid order.
        if (uploadedImageUrls.size() > 0) {
            for (Map.Entry<String, String> entryMap : uploadedImageUrls.entrySet()) {
                if (entryMap
                        .getValue() != null) {
                    pictures.append(entryMap
                            .getValue())
                            .append("|");
                }

            }
        }
        // The CC checkbox gives memberAccess, the hurry checkbox gives proRole "3" or "0", and the
        // project checkbox gives isMemberAccess.
        int memberAccess = cbCC.isChecked() ? 1 : 0;
        // Uses the team id of the patient fragment's first group; onHeadRightClick checks that it
        // exists before any upload starts.
        String groupId = patientFragment.getGroups().get(0).getTeamId();
        String proRole = cbHurry.isChecked() ? "3" : "0";
        int isMemberAccess = cbProject.isChecked() ? 1 : 0;
        TaskApi.addTask(new LoadingCallback() {
            @Override
            public void onError(String retCode, String retMessage) {
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.showToast("发送任务失败!");
            }

            @Override
            public void onSuccess(String result, String retCode, String retMessage) {
                ProgressDialogHelper.getInstance().dismiss();
                // Only a SUCCESS code, ignoring case, counts as saved and closes the screen; any
                // other code keeps the form open so it can be sent again.
                if ("SUCCESS".equalsIgnoreCase(retCode)) {
                    // 保存成功 退出
                    ToastUtil.showToast("新建任务成功");
                    finish();
                } else {
                    // 保存失败
                    ToastUtil.showToast("发送任务失败!");
                }
            }
        }, type, title, assignIds, buffer.toString(), startTimeDate, startTimeType, finalTimeDate, finalTimeType, content, pictures.toString(), memberAccess, groupId, remindType, proRole, isMemberAccess);
    }

    /**
     * Per-batch counters that the upload callbacks update; uploadImagesAndSubmit resets them
     * before each batch starts.
     */
    volatile int uploadSuccessCount = 0;    // 上传成功的个数
    volatile int uploadFailCount = 0;       // 上传失败的个数
    /**
     * The batch of paths still needing upload; its size is the total that checkUploadStatus waits
     * for.
     */
    private List<String> pendingUploadPaths = new ArrayList<>();

    /**
     * Runs after every upload callback. Any failure dismisses the dialog and shows a toast, so a
     * failed batch never submits and the user has to save again. Otherwise it submits once the
     * finished count reaches the batch size: with 3 pending, the first two successes do nothing
     * and the third starts submitTask.
     */
    private synchronized void checkUploadStatus() {
        if (uploadFailCount > 0) {
            ProgressDialogHelper.getInstance().dismiss();
            ToastUtil.showToast("上传图片失败!");
        } else {
            if (uploadFailCount + uploadSuccessCount == pendingUploadPaths.size()) {
                if (uploadFailCount == 0) {
                    ProgressDialogHelper.getInstance().showWithMessage(this, "正在发送任务...", false);
                    submitTask();
                } else {
                    ProgressDialogHelper.getInstance().dismiss();
                    ToastUtil.showToast("上传图片失败!");
                }
            }
        }
    }

    /**
     * A path is pending when it has no entry, a null URL, or a trimmed URL shorter than 2
     * characters, so photos uploaded in an earlier attempt are skipped.
     */
    private synchronized void collectPendingUploads() {
        pendingUploadPaths.clear();
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            if (!uploadedImageUrls.containsKey(path) || uploadedImageUrls.get(path) == null ||
                    uploadedImageUrls.get(path).trim().length() < 2) {
                pendingUploadPaths.add(path);
            }
        }
    }

    /**
     * Entry point of a validated save. It uploads the pending photos and lets checkUploadStatus
     * submit, or submits at once when nothing is pending.
     */
    private synchronized void uploadImagesAndSubmit() {
        collectPendingUploads();
        if (pendingUploadPaths.size() > 0) {
            // 上传所有尚未上传的照片
            ProgressDialogHelper.getInstance().showWithMessage(this, "正在上传图片...", false);
            uploadSuccessCount = 0;
            uploadFailCount = 0;
            for (int i = 0; i < pendingUploadPaths.size(); i++) {
                // The path is captured per iteration so the success callback can store the
                // returned URL under the matching local path.
                final String path = pendingUploadPaths.get(i);
                ImageUploader.uploadWorkTaskPic(new LoadingCallback() {
                    @Override
                    public void onError(String retCode, String retMessage) {
                        Log.e("Debug", "OnFail: " + "上传图片" + " retCode = " + retCode + "  retMessage = " + retMessage);
                        ToastUtil.showToast("上传图片失败!");
                        uploadFailCount++;
                        checkUploadStatus();
                    }

                    @Override
                    public void onSuccess(String result, String retCode, String retMessage) {
                        if ("SUCCESS".equalsIgnoreCase(retCode)) {
                            //设置照片上传成功
                            String imgUrl = ImageUploader.parseUploadPath(result);
                            // An empty parsed URL still counts as a success but stores nothing, so
                            // that photo is left out of the pictures string and is pending again
                            // on the next save.
                            if (!TextUtils.isEmpty(imgUrl)) {
                                uploadedImageUrls.put(path, imgUrl);
                            }
                            uploadSuccessCount++;
                            checkUploadStatus();
                        } else {
                            Log.e("Debug", "OnSucess: " + "上传图片" + " retCode = " + retCode + "  retMessage = " + retMessage + "   result = " + result);
                            uploadFailCount++;
                            checkUploadStatus();
                        }
                    }
                }, ChatUtil.decodeSampledBitmap(path, 1000, 1000));
            }
        } else {
            ProgressDialogHelper.getInstance().showWithMessage(this, "正在发送任务...", false);
            submitTask();
        }
    }

    /**
     * Copies any duplicated task, attaches the title and photo adapters, and fetches the server's
     * title list for the title popup.
     */
    @Override
    protected void initView() {
        fillFromTask();

        titleAdapter = new ArrayAdapter<>(this, R.layout.listview_single_text, R.id.ListViewSingleText_tvName, titles);
        slvTitle.setAdapter(titleAdapter);
        photoAdapter = new PhotoGridAdapter(currentActivity);
        nsGridView.setAdapter(photoAdapter);
        // The title picker stays disabled until a non-empty list arrives from the server.
        if (titles.isEmpty()) {
            tvSelectTitle.setEnabled(false);
        } else {
            tvSelectTitle.setEnabled(true);
        }
        TaskApi.getTaskTitles(new LoadingCallback() {
            @Override
            public void onError(String retCode, String retMessage) {
                Log.e("Debug", "OnFail: retCode = " + retCode + "  retMessage = " + retMessage);
            }

            @Override
            public void onSuccess(String result, String retCode, String retMessage) {
                titles.clear();
                if (JsonUtils.isJsonArray(result)) {
                    // titles is replaced by the parsed list. When that list is not empty, a custom
                    // entry goes in at index 0, so popup positions match titles indexes in the
                    // click handler set in initData.
                    titles = JSON.parseArray(result, String.class);
                }
                if (titles != null && !titles.isEmpty()) {
                    titles.add(0, "自定义");
                    titleDialog.setItems(titles);
                }
                if (titles.isEmpty()) {
                    tvSelectTitle.setEnabled(false);
                } else {
                    tvSelectTitle.setEnabled(true);
                }
            }
        });
    }

    /**
     * Sets the head bar and click listeners, configures both date pickers, reads the task to copy,
     * and adds the two selection fragments hidden.
     */
    @Override
    protected void initData() {
        headBar.setLeftTextView(R.string.new_task_back);
        headBar.setRightTextView(R.string.new_task_save);
        headBar.setTitle(R.string.new_task_new);
        tvSelectTitle.setOnClickListener(this);
        titleDialog = new SelectPopup(TaskNewActivity.this);
        titleDialog.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the custom entry inserted at the top of the list, so choosing it
                // clears the title for typing instead of copying it.
                if (position == 0) {
                    etTaskTitle.setText("");
                } else {
                    etTaskTitle.setText(titles.get(position));
                }
                titleDialog.dismiss();
            }
        });
        rlStartTime.setOnClickListener(this);
        rlFinalTime.setOnClickListener(this);
        llAssign.setOnClickListener(this);
        llPatient.setOnClickListener(this);
        llRemind.setOnClickListener(this);
        rlNewTaskAttach.setOnClickListener(this);
        nsGridView.setOnTouchBlankPositionListener(this);
        rgPrior.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 隐藏键盘
                AppUtils.hideKeyboard(activity);
            }
        });
        cbCC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 隐藏键盘
                AppUtils.hideKeyboard(activity);
            }
        });
        // The default start is now plus 15 minutes, shown date-only, and it is also the earliest
        // date both pickers allow.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 15);
        startDate = calendar.getTime();
        tvStartTimeText.setText(dateFormat.format(startDate));
        pickerTimerLayoutFinal.setMiniDate(startDate);
        pickerTimerLayoutStart.setMiniDate(calendar.getTime());
        pickerTimerLayoutStart.setOnPickerTimerLayoutListener(new PickerTimerLayout.PickerTimerLayoutListener() {
            @Override
            public void onNullClick() {
                // Choosing "none" clears the start; after that the end picker will not open and
                // validation rejects the save.
                startDate = null;
                tvStartTimeText.setText("无");
                pickerTimerLayoutStart.setVisibility(View.GONE);
            }

            @Override
            public void onConfirm(boolean hasTime, Date date) {
                startHasTime = hasTime;
                startDate = date;
                if (hasTime) {
                    tvStartTimeText.setText(dateTimeFormat.format(date));
                } else {
                    tvStartTimeText.setText(dateFormat.format(date));
                }
                pickerTimerLayoutStart.setVisibility(View.GONE);
                // The end picker's lower bound follows each confirmed start.
                pickerTimerLayoutFinal.setMiniDate(date);
            }

            @Override
            public void onCancel() {
                pickerTimerLayoutStart.setVisibility(View.GONE);
            }
        });
        pickerTimerLayoutFinal.setOnPickerTimerLayoutListener(new PickerTimerLayout.PickerTimerLayoutListener() {
            @Override
            public void onNullClick() {
                // A cleared end date is caught by validation in onHeadRightClick.
                finalDate = null;
                tvFinalTimeText.setText("无");
                pickerTimerLayoutFinal.setVisibility(View.GONE);
            }

            @Override
            public void onConfirm(boolean hasTime, Date date) {
                finalHasTime = hasTime;
                finalDate = date;
                if (hasTime) {
                    tvFinalTimeText.setText(dateTimeFormat.format(date));
                } else {
                    tvFinalTimeText.setText(dateFormat.format(date));
                }
                pickerTimerLayoutFinal.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
                pickerTimerLayoutFinal.setVisibility(View.GONE);
            }
        });

        // 任务复制,获取要复制的客户信息task
        task = (Task) getIntent().getSerializableExtra("putObject");

        assignFragment = new SelectAssignFragment();
        assignFragment.setOnAssignSelectListener(this);
        patientFragment = new SelectPatientFragment();
        patientFragment.setOnPatientSelectListener(this);
        // Both fragments are added to the same container and hidden at once, so the later
        // show/hide transactions only toggle them.
        fragmentManager.beginTransaction().add(R.id.ActivityTaskNew_fragment, assignFragment, assignFragmentTag).hide(assignFragment).commitAllowingStateLoss();
        fragmentManager.beginTransaction().add(R.id.ActivityTaskNew_fragment, patientFragment, patientFragmentTag).hide(patientFragment).commitAllowingStateLoss();
    }

    /**
     * Besides closing the keyboard, it moves focus to the assignee label so the text fields lose
     * focus.
     */
    private void hideKeyboard() {
        AppUtils.hideKeyboard(activity);
        tvAssignNames.setFocusable(true);
        tvAssignNames.setFocusableInTouchMode(true);
        tvAssignNames.requestFocusFromTouch();
        tvAssignNames.requestFocus();
    }

    /**
     * Only RESULT_OK results are handled: request code 4 is the reminder screen, 1 is the camera
     * capture and 2 is the album.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 4: /* 任务提醒 */
                    if (null != data) {
                        Bundle bundle = data.getExtras();
                        // Takes the reminder text and type from the returned extras; the type
                        // falls back to 0 when it is missing.
                        remindInfo = bundle.getString("RemindInfo");
                        remindType = bundle.getInt("RemindType", 0);
                        tvRemindText.setText("" + remindInfo);
                    }
                    break;
                case 1: /* 拍照 */
                    // The captured file at photoPath is added only while fewer than nine photos
                    // are attached.
                    if (imagePaths.size() < 9 && resultCode == RESULT_OK) {
                        imagePaths.add(photoPath);
                        notifyPhotoChanged();
                    }
                    break;
                case 2:
                    // 获取选中的图片地址
                    if (ImageSelection.selectedImages.size() > 0) {
                        for (int i = 0; i < ImageSelection.selectedImages.size(); i++) {
                            if (!imagePaths.contains(ImageSelection.selectedImages.get(i).getPath()))
                                imagePaths.add(ImageSelection.selectedImages.get(i).getPath());
                        }
                        notifyPhotoChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each branch hides the title list and the keyboard; the fragment branches also rework the
     * head bar for selection mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ActivityTaskNew_tvSelectTitle:
                titleDialog.show();
                hideKeyboard();
                break;
            // Patients can be chosen only after an assignee; the right button then shows how many
            // patients are already selected.
            case R.id.ActivityTaskNew_llPatient:
                slvTitle.setVisibility(View.GONE);
                if (assignList == null || assignList.isEmpty()) {
                    ToastUtil.showToast("请选择参与者");
                } else {
                    patientFragment.setData(2, patientList);
                    fragmentManager.beginTransaction().hide(assignFragment).show(patientFragment).commitAllowingStateLoss();
                    headBar.setTitle("选择用户");
                    headBar.hideLeftTextView();
                    headBar.setRightTextView(getString(R.string.submit_format, patientList.size()));
                    fragment.setVisibility(View.VISIBLE);
                }
                hideKeyboard();
                break;
            case R.id.ActivityTaskNew_llAssign:
                slvTitle.setVisibility(View.GONE);
                assignFragment.setData(1, assignList, true);
                fragmentManager.beginTransaction().hide(patientFragment).show(assignFragment).commitAllowingStateLoss();
                headBar.setTitle("选择参与者");
                headBar.hideLeftTextView();
                headBar.setRightTextView(getString(R.string.submit));
                fragment.setVisibility(View.VISIBLE);

                hideKeyboard();
                break;
            case R.id.ActivityTaskNew_rlFinalTime:
                slvTitle.setVisibility(View.GONE);
                // The end picker opens only after a start exists; the hint is shown only when the
                // start picker isn't already open.
                if (startDate == null) {
                    if (pickerTimerLayoutStart.getVisibility() == View.GONE) {
                        ToastUtil.showToast("请选择开始时间");
                    }
                } else {
                    if (pickerTimerLayoutStart.getVisibility() == View.VISIBLE) {
                        pickerTimerLayoutStart.setVisibility(View.GONE);
                    }
                    pickerTimerLayoutFinal.setVisibility(View.VISIBLE);
                }
                hideKeyboard();
                break;
            case R.id.ActivityTaskNew_rlStartTime:
                slvTitle.setVisibility(View.GONE);
                if (pickerTimerLayoutFinal.getVisibility() == View.VISIBLE) {
                    pickerTimerLayoutFinal.setVisibility(View.GONE);
                }
                pickerTimerLayoutStart.setVisibility(View.VISIBLE);
                hideKeyboard();
                break;
            case R.id.ActivityTaskNew_llRemind:
                slvTitle.setVisibility(View.GONE);
                // Request code 4 matches the reminder branch in onActivityResult.
                SynergyNavigator.startRemindForResult(TaskNewActivity.this, 4, remindInfo);
                hideKeyboard();
                break;
            case R.id.ActivityTaskNew_rlNewTaskAttach:
                slvTitle.setVisibility(View.GONE);
                showPhotoPickerDialog();
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    /**
     * Back closes an open selection fragment first and leaves the screen only when none was open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && switchToMainFragment()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Request code 3 comes from the camera permission request in onAddMeeting; when it is granted,
     * the camera starts straight away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                } else {
                    ToastUtil.showToast("请打开照相机权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Names the photo by the current milliseconds under PhotoPaths.rootDir, creates the folder or
     * deletes an existing file, and has the camera write to that file. The result comes back with
     * request code 1.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String newUri = String.valueOf(System.currentTimeMillis());
        photoPath = PhotoPaths.rootDir + newUri + ".JPEG";
        File file = new File(photoPath);
        // 文件不存在
        if (!file.exists()) {
            File parent = file.getParentFile();
            parent.mkdirs();// 创建文件夹
        } else {
            file.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 1);
    }

    /**
     * A tap on the grid's blank area opens the same photo source popup as the attach row.
     */
    @Override
    public boolean onCameraClick() {
        showPhotoPickerDialog();
        return false;
    }

    /**
     * The popup's event entry is the album and its meeting entry is the camera; they call back
     * onAddEvent and onAddMeeting.
     */
    public void showPhotoPickerDialog() {
        AddEventPopup addEventPopup = new AddEventPopup(this);
        addEventPopup.setEventText(R.string.photo_ablum);
        addEventPopup.setMeetingText(R.string.photo_camer);
        addEventPopup.setCallback(this);
        addEventPopup.show();
    }

    /**
     * Asks for the camera permission first when it is missing; the camera then starts from
     * onRequestPermissionsResult.
     */
    @Override
    public void onAddMeeting() {
        int per = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);
        if (per != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    3);
            return;
        }
        launchCamera();
    }

    /**
     * The album may pick only the remaining slots, so with 4 photos attached maxSelectable is 5.
     */
    @Override
    public void onAddEvent() {
        Intent intent = new Intent(this, AlbumActivity.class);
        ActivityStack.maxSelectable = 9 - imagePaths.size();
        startActivityForResult(intent, 2);
    }

    /**
     * Grid adapter over imagePaths that loads each path into a recycled image cell.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        private int selectedIndex = -1;
        private LayoutInflater inflater;

        public PhotoGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Also shows or hides the grid as a side effect, so an empty photo list hides it whenever
         * the grid asks for its count.
         */
        @Override
        public int getCount() {
            if (imagePaths.size() > 0) {
                nsGridView.setVisibility(View.VISIBLE);
            } else {
                nsGridView.setVisibility(View.GONE);
            }
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in the view's tag so a recycled cell skips inflation and
         * lookup.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageLoader2.load(TaskNewActivity.this.currentActivity, holder.imageView, imagePaths.get(position));
            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;
        }

    }

    /**
     * Keeps the submit button's count in step while patients are ticked in the fragment.
     */
    @Override
    public void onSelectChanged(int position, List<PatientGroup.Patient> patientList) {
        if (null != patientList) {
            headBar.setRightTextView(getString(R.string.submit_format, patientList.size()));
        }
    }

    @Override
    public void onSelectChanged2(int position, List<AssignGroup.Assign> assignList) {
        if (null != assignList) {
            headBar.setRightTextView(getString(R.string.submit));
        }
    }

    /**
     * Closes an open selection fragment, or leaves the screen when none is open.
     */
    @Override
    protected void onHeadLeftClick() {
        if (!switchToMainFragment()) {
            finish();
        }
    }

    /**
     * Has two modes: while a selection fragment is open it confirms that selection; otherwise it
     * validates the form and starts the save.
     */
    @Override
    protected void onHeadRightClick() {
        hideKeyboard();
        if (!assignFragment.isHidden() || !patientFragment.isHidden()) {
            if (!assignFragment.isHidden()) {
                // Confirming assignees replaces the list, points the patient fragment at the first
                // assignee and reloads it, and clears any chosen patients, since those belong to
                // the previous assignee.
                assignList.clear();
                if (!assignFragment.getSelected().isEmpty()) {
                    assignList.addAll(assignFragment.getSelected());
                    tvAssignNames.setText(assignList.get(0).getStaffName());
                    if (null != patientFragment) {
                        patientFragment.setAssignedStaff(assignList.get(0));
                        patientFragment.reload();
                    }
                } else {
                    tvAssignNames.setText("");
                }
                // 清空patientList选择数据
                patientList.clear();
                tvPatientNames.setText("");
                tvPatientNameLabel.setText(getResources().getString(R.string.new_task_patient));
            }
            if (!patientFragment.isHidden()) {
                // Confirmed patients are shown as names joined by ", ", and the label gets their
                // count, so three patients add "(3)".
                patientList.clear();
                if (!patientFragment.getSelected().isEmpty()) {
                    patientList.addAll(patientFragment.getSelected());
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < patientList.size(); i++) {
                        sb.append(patientList.get(i).getUserName());
                        if (i < patientList.size() - 1) {
                            sb.append(", ");
                        }
                    }
                    tvPatientNames.setText(sb.toString());
                    tvPatientNameLabel.setText(getResources().getString(R.string.new_task_patient) + "(" + patientList.size() + ")");
                    headBar.setRightTextView(getString(R.string.submit_format, patientList.size()));
                } else {
                    tvPatientNames.setText("");
                    tvPatientNameLabel.setText(getResources().getString(R.string.new_task_patient));
                }
            }
            switchToMainFragment();
            headBar.setTitle(R.string.new_task_new);
        } else {
            // Checks title, assignee, start, end and team in that order; the first missing item
            // shows a toast and stops the save.
            if (TextUtils.isEmpty(etTaskTitle.getText().toString())) {
                ToastUtil.showToast("任务标题不能为空");
            } else if (assignList.isEmpty()) {
                ToastUtil.showToast("参与者不能为空");
            } else if (startDate == null) {
                ToastUtil.showToast("开始时间不能为空");
            } else if (finalDate == null) {
                ToastUtil.showToast("结束时间不能为空");
            } else if (patientFragment == null || patientFragment.getGroups() == null || patientFragment.getGroups().isEmpty() || patientFragment.getGroups().get(0).getTeamId() == null) {
                ToastUtil.showToast("不存在团队");
            } else {
                uploadImagesAndSubmit();
            }
        }
    }
}
