/*
 * Shows an IM chat with an assistant. The intent's advisers JSON is parsed into a list, the first
 * adviser's chat opens in a ChatFragment, and the head bar's right icon opens AdviserPopup listing
 * all advisers. showAdviser builds the SessionItem for one adviser, marks that session's messages
 * read and adds a new ChatFragment. Activity and permission results are forwarded to the current
 * chatFragment, so image picking, pending content and camera or recording permissions complete
 * inside the chat.
 */
package com.lorletor.doctor.workbench;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.util.ViewUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.synergy.gallery.AdviserPopup;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.lorletor.doctor.workbench.bean.Adviser;
import com.lorletor.doctor.workbench.fragment.ChatFragment;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;

/**
 * @describe 助手聊天
 */
public class HelperChatActivity extends BaseActivity {
    private ArrayList<Adviser> advisers;
    private SessionItem sessionItem;
    private ChatFragment chatFragment;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_prescriptionlist;
    }

    @Override
    protected void initView() {
        headBar.setTitle("助手");
        headBar.setRightImageView(R.drawable.icon_home_assistant1);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        advisers = TTJSONUtil.convertJsonToObj(getIntent().getStringExtra("advisers"), new TypeReference<ArrayList<Adviser>>() {
        });
        // The first adviser in the list is the one shown on open.
        showAdviser(advisers.get(0));
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        AdviserPopup adviserPopup = new AdviserPopup(this);
        adviserPopup.setAdvisers(advisers);
        ViewUtil.prepareView(headBar);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The x offset is the screen width minus the converted 130 and 10 dp values, placing the
        // popup that far left of the screen's right edge.
        adviserPopup.showAsDropDown(headBar, width - AppUtils.dpToPx(130) - AppUtils.dpToPx(10), 0);
    }

    public void showAdviser(Adviser adviser) {
        // Falls back to the fixed title when the adviser has no STAFF_NAME.
        headBar.setTitle(TextUtils.isEmpty(adviser.STAFF_NAME) ? "我的助手" : adviser.STAFF_NAME);
        sessionItem = new SessionItem();
        // The opposite side is the adviser's USER_ID as a String and the own side is the IM user
        // ID; the same opposite name keys the read-marking call below.
        sessionItem.setOppositeName(adviser.USER_ID + "");
        sessionItem.setNickName(adviser.STAFF_NAME);
        sessionItem.setUserName(IMUtil.getInstance().getUid());
        chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sessionItem", sessionItem);
        chatFragment.setArguments(bundle);
        // Messages of this session are marked read before the chat fragment is added.
        IMMessageManager.getInstance().readMessageAndUpdateSession(sessionItem.getOppositeName());
        addFragment(chatFragment, R.id.fl_root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; other result codes and a missing chat fragment are ignored.
        if (-1 == resultCode && chatFragment != null) {
            switch (requestCode) {
                // Request 1002 replays the fragment's pendingContent into the chat when there is
                // any.
                case 1002:
                    if (resultCode == RESULT_OK
                            && chatFragment.pendingContent != null) {
                        chatFragment.loadAndShowMessage(chatFragment.pendingContent);
                    }
                    break;

                case 1003:
                    // Request 1003 sends the images gathered in the static
                    // ImageSelection.selectedImages list, only when it holds at least one.
                    if (ImageSelection.selectedImages.size() > 0) {
                        chatFragment.sendSelectedImages();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 16:
                // Each request code checks only the first grant result; an empty array, as from a
                // cancelled request, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (chatFragment != null) {
                        chatFragment.msgSenderView.takePhoto();
                    }
                } else {
                    ToastUtil.show("请打开照相机权限");
                }
                break;
            case 17:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (chatFragment != null) {
                        chatFragment.msgSenderView.resetInputPanels();
                    }
                } else {
                    ToastUtil.show("请打开照录音权限");
                }
                break;
            case 18:
                // Request 18 only reports a denial; a grant needs no follow-up here.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.show("请打开照录音权限");
                }
                break;
        }
    }
}
