/*
 * Builds a popup from window_collection that lets a doctor act on one chat message in three ways:
 * bookmark it through the IM API, file its attachment as a typed illness record, or save it as a
 * dated, meal-categorised collection with a note. The constructor wires every view and two
 * pickers, and the pickers write the shared date and collectionType fields. onClick dispatches on
 * the tapped view, and collectMessage reads those fields when the save button is pressed. Both
 * server requests build the attachment URL the same way from the message's JSON content, and both
 * callbacks close the popup when the three-argument onError fires.
 */
package com.lorletor.doctor.patient.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevan.wheelview.KeyValue;
import com.sellevan.wheelview.timer.PickerTimer;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.synergy.gallery.BasePopup;
import com.lorletor.doctor.widget.PickerArray;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//收藏菜单
public class CollectionPopup extends BasePopup implements View.OnClickListener {

    private TextView dateText, timeText, saveButton;
    private ImageView closeIcon;
    private EditText contentEdit;
    private PickerTimer timePicker;
    private PickerArray mealPicker;
    // 日期格式
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private TextView collectionText, bingliText, yinshiText;
    private LinearLayout collectionLayout, bingliLayout, yinshiLayout;
    /**
     * The message being acted on. Its content must parse as attachment JSON for both save paths,
     * and its bookmark flag (1 means already bookmarked, 0 means not) sets the label and decides
     * whether initWindow calls the API.
     */
    private MessageItem messageItem;
    Activity hostActivity;
    /**
     * Passed unchanged into every server and IM call made by this popup.
     */
    private String groupName;
    private int collectionType = 1;//1早餐，2午餐，3晚餐，4加餐
    /**
     * Collection date. It starts at the current moment and is replaced only by the time picker's
     * onSubmit, and collectMessage reformats it for the request.
     */
    private Date date;
    /**
     * The four category buttons on the illness-record panel; onClick maps each one to a fixed type
     * string that saveAttachment sends.
     */
    private TextView outpatientText,emergencyText,inspectionText,prescriptionText;

    /**
     * 收藏
     */
    public CollectionPopup(Activity activity, MessageItem messageItem, String groupName) {
        super(activity);
        hostActivity = activity;
        this.messageItem = messageItem;
        this.groupName = groupName;
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.window_collection, null);
        dateText = (TextView) contentView.findViewById(R.id.tv_date);
        timeText = (TextView) contentView.findViewById(R.id.tv_time);
        contentEdit = (EditText) contentView.findViewById(R.id.edt_content);
        saveButton = (TextView) contentView.findViewById(R.id.tv_save);
        closeIcon = (ImageView) contentView.findViewById(R.id.iv_close);
        timePicker = (PickerTimer) contentView.findViewById(R.id.pickerTimer);
        mealPicker = (PickerArray) contentView.findViewById(R.id.pickerArray);

        collectionLayout = (LinearLayout) contentView.findViewById(R.id.ll_collection);
        bingliLayout = (LinearLayout) contentView.findViewById(R.id.ll_bingli);
        yinshiLayout = (LinearLayout) contentView.findViewById(R.id.ll_yinshi);

        collectionText = (TextView) contentView.findViewById(R.id.tv_collection);
        bingliText = (TextView) contentView.findViewById(R.id.tv_bingli);
        yinshiText = (TextView) contentView.findViewById(R.id.tv_yinshi);

        outpatientText = (TextView) contentView.findViewById(R.id.text1);
        emergencyText = (TextView) contentView.findViewById(R.id.text2);
        inspectionText = (TextView) contentView.findViewById(R.id.text3);
        prescriptionText = (TextView) contentView.findViewById(R.id.text4);

        // Only the collection panel shows at first; onClick swaps in one of the other two panels
        // in its place.
        collectionLayout.setVisibility(View.VISIBLE);
        bingliLayout.setVisibility(View.GONE);
        yinshiLayout.setVisibility(View.GONE);

        //为每个控件添加监听
        setContentView(contentView);
        collectionText.setOnClickListener(this);
        bingliText.setOnClickListener(this);
        yinshiText.setOnClickListener(this);
        dateText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        outpatientText.setOnClickListener(this);
        emergencyText.setOnClickListener(this);
        inspectionText.setOnClickListener(this);
        prescriptionText.setOnClickListener(this);

        saveButton.setOnClickListener(this);

        // With the flag at 1 the label reads as already collected, and tapping it later only
        // closes the popup because initWindow calls the API only for flag 0.
        if (messageItem.getBookMark() == 1)
            collectionText.setText("已收藏");

        date = new Date();
        dateText.setText(dateFormat.format(date));

        // Capping the picker at the current moment keeps future dates from being chosen.
        timePicker.setMaxDate(new Date());
        timePicker.setOnPickerTimerListener(new PickerTimer.OnPickerTimerListener() {
            @Override
            public void onCancel() {
                timePicker.setVisibility(View.GONE);
            }

            @Override
            public void onSubmit(Date date) {
                // The outer field is named explicitly because the parameter `date` shadows it.
                CollectionPopup.this.date = date;
                timePicker.setVisibility(View.GONE);
                dateText.setText(dateFormat.format(CollectionPopup.this.date));
            }
        });

        // Keys match the collectionType encoding. A user who never opens this picker saves with
        // type 1 (早餐).
        KeyValue breakfast = new KeyValue(1, "早餐");
        KeyValue lunch = new KeyValue(2, "午餐");
        KeyValue supper = new KeyValue(3, "晚餐");
        KeyValue other = new KeyValue(4, "加餐");
        List<KeyValue> values = new ArrayList<>();
        values.add(breakfast);
        values.add(lunch);
        values.add(supper);
        values.add(other);
        mealPicker.reset();
        mealPicker.setData(values);
        mealPicker.setOnPickerValueListener(new PickerArray.OnPickerValueListener() {
            @Override
            public void onCancel() {
                mealPicker.setVisibility(View.GONE);
            }

            @Override
            public void onSubmit(KeyValue mealTime) {
                mealPicker.setVisibility(View.GONE);
                timeText.setText(mealTime.getValue());
                // The cast holds because all four keys above are int literals, which are boxed to
                // Integer.
                collectionType =  (Integer) mealTime.getKey();
            }
        });
    }

    /**
     * Files the message's attachment as an illness record of the given category. It parses the
     * message content as AttachMsgContent and builds the URL by appending "/launchr" and the file
     * URL to the IM HTTP host. No progress dialog is shown. The two-argument onError toasts but
     * leaves the popup open. The three-argument one toasts only for FAIL_MESSAGE and closes the
     * popup in every case.
     */
    private void saveAttachment(String type){
        AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(messageItem.getContent(), AttachMsgContent.class);
        final String url =  IMUtil.getInstance().getIMHTTPIP()
                + "/launchr" +content.getFileUrl();
        DoctorServiceRequests.addUserIllness(new LoadingCallback() {
            @Override
            public void onError(String urlTag, String errorMsg) {
                ToastUtil.show(errorMsg);
            }

            @Override
            public void onError(String urlTag, String errorId, String errorMsg) {
                if ("FAIL_MESSAGE".equals(errorId))
                    ToastUtil.show(errorMsg);
                dismiss();
            }
        },messageItem.getUserName(),url,groupName,messageItem.getMsgId(),type);
    }

    /**
     * Bookmarks the message through IMNewApi only when its flag is 0, passing a null callback so
     * no result is handled here. The popup closes either way.
     */
    private void initWindow() {
        if (messageItem.getBookMark() == 0) {
            IMNewApi.getInstance().addBookMark(null, messageItem.getMsgId(), groupName);
        }
        dismiss();
    }

    /**
     * Saves the message as a collection entry from the current form state: the collectionType from
     * the meal picker, the trimmed note, the picked date and the same attachment URL as
     * saveAttachment.
     */
    private void collectMessage() {
        AttachMsgContent content = TTJSONUtil.convertJsonToCommonObj(messageItem.getContent(), AttachMsgContent.class);
        final String url =  IMUtil.getInstance().getIMHTTPIP()
                + "/launchr" +content.getFileUrl();
        // The request uses a dash-separated year-month-day format, separate from the Chinese
        // display format in dateFormat.
        final String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);

        // The progress dialog is shown before the request, and both onError overloads dismiss it
        // so it never outlives the callback.
        ProgressDialogHelper.getInstance().show(hostActivity);
        DoctorServiceRequests.saveCollection(new LoadingCallback() {
            @Override
            public void onError(String urlTag, String errorMsg) {
                ProgressDialogHelper.getInstance().dismiss();
                ToastUtil.show(errorMsg);
            }

            @Override
            public void onError(String urlTag, String errorId, String errorMsg) {
                ProgressDialogHelper.getInstance().dismiss();
                // Any errorId other than FAIL_MESSAGE is reported to the user as a successful
                // save.
                if ("FAIL_MESSAGE".equals(errorId))
                    ToastUtil.show(errorMsg);
                else
                    ToastUtil.show("收藏成功");
                dismiss();
            }
        }, messageItem.getUserName(), collectionType, contentEdit.getText().toString().trim(),
                messageItem.getMsgId(), groupName, url, dateString);
    }

    /**
     * Matches the tapped view by identity against the fields. The date and meal labels only reveal
     * their pickers; the pickers' own listeners write the chosen values back.
     */
    @Override
    public void onClick(View v) {
        if (v == closeIcon) {
            dismiss();
        } else if (v == dateText) {
            timePicker.setVisibility(View.VISIBLE);
        } else if (v == timeText) {
            mealPicker.setVisibility(View.VISIBLE);
        } else if (v == bingliText) {
            collectionLayout.setVisibility(View.GONE);
            bingliLayout.setVisibility(View.VISIBLE);
        } else if (v == yinshiText) {
            collectionLayout.setVisibility(View.GONE);
            yinshiLayout.setVisibility(View.VISIBLE);
        } else if (v == collectionText) {
            initWindow();
        }else if (v == outpatientText) {
            saveAttachment("outpatientClinic");
        }else if (v == emergencyText) {
            saveAttachment("emergency");
        }else if (v == inspectionText) {
            saveAttachment("inspection");
        }else if (v == prescriptionText) {
            saveAttachment("prescription");
        } else if (v == saveButton) {
            collectMessage();
        }
    }
}
