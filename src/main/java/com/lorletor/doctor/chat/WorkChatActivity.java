/*
 * Runs a work chat screen: the same message list, adapter and channel 1 handler as the patient
 * chat, but with WorkChatActionHandler on channel 2 and a fixed two-item menu (picture and
 * camera). The title goes in the base head bar and comes from the stored session item, or from the
 * "nickName" extra when that item has no nick. Group sessions also get a menu button that opens
 * GroupMenuPopup. onActivityResult handles 1002, 1003 and 1004 as ChatActivity does; there is no
 * 1005 case.
 */
package com.lorletor.doctor.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.synergy.gallery.GroupMenuPopup;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.talbetix.imchat.chatview.ChatListView;
import com.talbetix.imchat.msgsend.ChatMoreView;
import com.talbetix.imchat.msgsend.MsgSenderView;
import com.talbetix.imchat.rxBus.ChatRxBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WorkChatActivity extends BaseActivity {

    @ViewId(R.id.chatListView)
    ChatListView chatListView;

    @ViewId(R.id.msgSenderView)
    MsgSenderView msgSenderView;

    /**
     * Both bus subscriptions from initView are held here and dropped together in onDestroy.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * menuTitles and menuIcons are read by the same index, so they must keep the same length.
     */
    String[] menuTitles = new String[]{"图片", "拍照"};

    int[] menuIcons = new int[]{
            R.drawable.icon_customer_service_pic,
            R.drawable.icon_customer_service_photo
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_workchat_new;
    }

    @Override
    protected void initView() {
        String userName = getIntent().getStringExtra("oppositeName");
        msgSenderView.setOppositeName(userName);

        chatListView.setSession(userName, new ChatMessageAdapter());

        ChatEventHandler eventHandler = new ChatEventHandler(chatListView);
        WorkChatActionHandler actionHandler = new WorkChatActionHandler(this, msgSenderView);

        // Unlike ChatActivity, there is no observeOn here, so the action handler runs on the
        // thread that posts to channel 2.
        subscriptions.add(ChatRxBus.getInstance().observe(2)
                .subscribe(actionHandler));
        subscriptions.add(ChatRxBus.getInstance().observe(1)
                .subscribe(eventHandler));

        // Item ids are 0 for 图片 and 1 for 拍照.
        setupMenu();

        // The title comes from the local session item for userName, or, for a conversation not
        // stored yet, from the name the caller handed on.
        SessionItem sessionItem = SessionItem.creatSessionItem(userName);
        if (sessionItem.getNickName() == null) {
            sessionItem.setNickName(getIntent().getStringExtra("nickName"));
        }
        headBar.setTitle(sessionItem.getNickName());
        // Only a group session gets the right-hand menu.
        if(SessionDao.isGroupMsg(userName)) {
            headBar.setRightImageView(R.drawable.icon_menu);
            headBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener keeps the same sessionItem, including a nick filled in from the
                    // intent. The popup is offset by the head bar's width.
                    new GroupMenuPopup(currentActivity, sessionItem).showAsDropDown(headBar, headBar.getWidth(), 0);
                }
            });
        }
    }

    private void setupMenu() {
        List<ChatMoreView.ChatItem> menuItems = new ArrayList<>();
        for (int i = 0; i < menuTitles.length; i++) {
            ChatMoreView.ChatItem chatItem = new ChatMoreView.ChatItem();
            chatItem.id = i;
            chatItem.title = menuTitles[i];
            chatItem.iconRes = menuIcons[i];
            menuItems.add(chatItem);
        }
        msgSenderView.setMenu(menuItems);
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK return here. For 1004 a member with an empty nick and tag
        // "del" is passed to the sender first.
        if(RESULT_OK != resultCode) {
            if (1004 == requestCode) {
                GroupInfo.Member member = new GroupInfo.Member();
                member.setNickName("");
                member.setTag("del");
                msgSenderView.insertMention(member);
            }
            return;
        }

        // There is no 1005 case here, so such a result is ignored on this screen.
        switch (requestCode) {
            case 1002:
                if (resultCode == RESULT_OK && cameraImagePath != null) {
                    msgSenderView.sendImage(cameraImagePath);
                }
                break;
            case 1003:
                if (ImageSelection.selectedImages.size() > 0) {
                    List<String> paths = new ArrayList<>();
                    for (ImageItem imageItem : ImageSelection.selectedImages) {
                        paths.add(imageItem.getPath());
                    }
                    msgSenderView.sendImages(paths);
                }
                break;
            case 1004:
                // The member picker returns the chosen member as JSON under "choose_person"; it is
                // passed straight to the sender as a mention.
                msgSenderView.insertMention(TTJSONUtil.convertJsonToCommonObj(data.getStringExtra("choose_person"), GroupInfo.Member.class));
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public void onPause() {
        // Closes the soft keyboard and stops audio playback before the screen is paused.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        AudioRecordPlayUtil.getInstance(null, currentActivity).stopPlaying();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Works as in ChatActivity. It writes to <external storage>/launchr/<current millis>.jpg and
     * stores that path before the camera starts, so the 1002 result can send the file.
     */
    public void openCamera() {
            if (getExternalCacheDir() == null) {
                Toast.makeText(currentActivity, "外部存储不存在", Toast.LENGTH_SHORT).show();
            } else {
                // 构造intent
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String path = Environment.getExternalStorageDirectory() + "/launchr/" + System.currentTimeMillis() + ".jpg";

                try {
                    // 构造文件以及父目录
                    File photo = new File(path);
                    if (!photo.getParentFile().exists()) {
                        photo.getParentFile().mkdirs();
                    }
                    if (!photo.exists()) {
                        photo.createNewFile();
                    }
                    // 追加参数
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    cameraImagePath = path;
                    // 获取photo
                    startActivityForResult(imageCaptureIntent, 1002);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    }

    private String cameraImagePath;
}
