/*
 * Popup with two entries, add meeting and add event, that report the choice through
 * AddEventCallback and then close; the other two touch targets only close it. The layout is
 * inflated and wired in the constructor, so the text and visibility setters work right after
 * construction. A callback must be set before a meeting or event tap reaches onClick.
 */
package com.lorletor.doctor.synergy.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;

/**
 * Description: 添加事件和会议的Popup
 */
public class AddEventPopup extends BasePopup implements View.OnClickListener {
    private View rootView;

    private TextView meetingText;
    private TextView eventText;
    private ImageView transferImage;
    private TextView nullText;

    /**
     * Only while this is false does initWindow override the three text colors; it starts true.
     */
    private boolean colorsApplied = true;

    private AddEventCallback callback;

    public AddEventPopup(Activity activity) {
        super(activity);
        setupContent(activity);
    }

    private void setupContent(Activity activity) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.popwindow_add_evnet, null);
        setContentView(rootView);

        initWindow();
    }

    public void setEventText(int resId) {
        eventText.setText(resId);
    }

    public void setCallback(AddEventCallback callback) {
        this.callback = callback;
    }

    /**
     * Looks up all four views and routes their clicks to onClick; the colors are read through the
     * activity field inherited from BasePopup.
     */
    public void initWindow() {
        meetingText = (TextView) rootView.findViewById(R.id.tv_popwindow_add_meeting);
        eventText = (TextView) rootView.findViewById(R.id.tv_popwindow_add_event);
        transferImage = (ImageView) rootView.findViewById(R.id.iv_popwindow_tran);
        nullText = (TextView) rootView.findViewById(R.id.iv_popwindow_null);

        eventText.setOnClickListener(this);
        meetingText.setOnClickListener(this);
        transferImage.setOnClickListener(this);
        nullText.setOnClickListener(this);

        if (!colorsApplied) {
            meetingText.setTextColor(activity.getResources().getColor(R.color.gray_launchr));
            eventText.setTextColor(activity.getResources().getColor(R.color.red_launchr));
            nullText.setTextColor(activity.getResources().getColor(R.color.blue_launchr));
        }
    }

    public void setMeetingText(int resId) {
        meetingText.setText(resId);
    }

    /**
     * Hides both the meeting label and the image with id iv_popwindow_iv, which is looked up here
     * rather than kept in a field.
     */
    public void hideMeetingEntry() {
        meetingText.setVisibility(View.GONE);
        ImageView iv = (ImageView) rootView.findViewById(R.id.iv_popwindow_iv);
        iv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_popwindow_tran:
                dismiss();
                break;
            case R.id.iv_popwindow_null:
                dismiss();
                break;
            // The callback runs before dismiss, so the popup is still showing while the handler
            // executes.
            case R.id.tv_popwindow_add_meeting:
                callback.onAddMeeting();
                dismiss();
                break;
            case R.id.tv_popwindow_add_event:
                callback.onAddEvent();
                dismiss();
                break;
        }
    }

    public interface AddEventCallback {
        void onAddEvent();
        void onAddMeeting();
    }
}
