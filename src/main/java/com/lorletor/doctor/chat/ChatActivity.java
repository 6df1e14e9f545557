/*
 * Runs the chat screen with one patient, whose session id comes from the "oppositeName" extra.
 * initView binds the message list and sender to that session and subscribes handlers to chat bus
 * channels 2 and 1; onDestroy unsubscribes them. loadGroupInfo then fetches the session info,
 * which sets the title, whether input is open, the patient id and the menu mode, and setupMenu
 * builds the more-menu from that mode. Results from child screens come back through
 * onActivityResult by request code: 1002 camera, 1003 gallery, 1004 member mention and 1005 text.
 * openCamera stores the target file path before launching, so the 1002 result can send that file.
 */
package com.lorletor.doctor.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.patient.model.PatientExtension;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imchat.chatview.ChatListView;
import com.talbetix.imchat.msgsend.ChatMoreView;
import com.talbetix.imchat.msgsend.MsgSenderView;
import com.talbetix.imchat.rxBus.ChatRxBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity {

    @ViewId(R.id.chatListView)
    ChatListView chatListView;

    @ViewId(R.id.msgSenderView)
    MsgSenderView msgSenderView;

    @ViewId(R.id.iv_patient_icon)
    ImageView ivPatient;

    @ViewId(R.id.iv_back)
    ImageView ivBack;

    @ViewId(R.id.title)
    TextView title;

    /**
     * Takes the sender's place when chatting is closed; setInputEnabled always shows exactly one
     * of the two.
     */
    @ViewId(R.id.tv_service_enable)
    private TextView tvServiceEnable;

    //历史
    @ViewId(R.id.iv_history)
    ImageView ivHistory;

    /**
     * Collects both bus subscriptions made in initView so onDestroy can drop them in one call and
     * no handler outlives the screen.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    //----------------------------------------------------------
    String[] menuTitles = new String[]{"图片", "拍照", "健康计划", "随访", "问诊", "用药建议", "回执消息", "评估", "常用语", "关怀", "查房"};

    /**
     * Indexed in parallel with menuTitles (11 entries each); setupMenu reads menuIcons[j] for
     * title j, so adding a title without an icon throws ArrayIndexOutOfBoundsException.
     */
    int[] menuIcons = new int[]{
            R.drawable.icon_customer_service_pic,
            R.drawable.icon_customer_service_photo,
            R.drawable.icon_customer_service_plan,
            R.drawable.icon_customer_service_follow_up,
            R.drawable.icon_customer_service_interview,
            R.drawable.icon_customer_service_report,
            R.drawable.icon_customer_service_huizhi,
            R.drawable.icon_customer_service_pinggu,
            R.drawable.icon_customer_service_changyongyu,
            R.drawable.icon_customer_service_care,
            R.drawable.icon_home_rounds
    };

    // serviceMode 下只显示这些菜单项
    int[] menuTypes = new int[]{0, 1, 6, 8};

    /**
     * Null until loadGroupInfo succeeds, and "" when the session has no readable extension;
     * onClick only checks for null, so "" is still passed on.
     */
    private String patientId;

    private final int defaultMode = 0;
    private final int serviceMode = 1;

    // 患者 classify 为 5 时切换到 serviceMode
    private int currentMode = defaultMode;

    /**
     * Shows a progress dialog, then asks the IM API for the session's info; the listener does all
     * the work when the reply arrives. When the reply is not a success, the title, input state and
     * menu are left untouched, and no menu is ever set.
     */
    private void loadGroupInfo(String sessionId) {
        ProgressDialogHelper.getInstance().show(currentActivity);

        // 其它ChatInfo(Nick)消息处理,提取患者ID
        IMNewApi.getInstance().getInfo(new OnResponseListener() {
            @Override
            public boolean isDisable() {
                return false;
            }

            @Override
            public void onResponse(Object obj, String msg, boolean state) {

                // Dismissed first so the dialog also closes when the result is not a success.
                ProgressDialogHelper.getInstance().dismiss();

                GroupInfoPOJO ginfo = TTJSONUtil.convertJsonToCommonObj(obj.toString(), GroupInfoPOJO.class);

                if (ginfo.isResultSuccess()) {

                    GroupInfo data = ginfo.getData();
                    String nickName = data.getNickName();
                    title.setText(nickName);

                    // The extension is a JSON string inside the group info; when it cannot be read
                    // (pe is null), input stays closed, patientId becomes "" and the default menu
                    // is used.
                    PatientExtension pe = TTJSONUtil.convertJsonToCommonObj(data.getExtension(),
                            PatientExtension.class);
                    // 开启收发
                    setInputEnabled(pe == null ? false : pe.getCanChat() == 1);

                    // 患者ID
                    patientId = pe == null ? "" : pe.getpId();
                    // Classify 5 limits the menu to menuTypes.
                    currentMode = (pe != null && pe.getClassify() == 5) ? serviceMode : defaultMode;

                    // Must run after currentMode is assigned, since setupMenu picks the items from
                    // it.
                    setupMenu();
                }
            }
        }, sessionId);
    }

    /**
     * INVISIBLE rather than GONE keeps the sender's space in the layout while the notice is shown.
     */
    private void setInputEnabled(boolean enabled) {
        msgSenderView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        tvServiceEnable.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Item ids are always the index into menuTitles, so an item keeps the same id in both modes.
     * In serviceMode, menuTypes {0, 1, 6, 8} gives ids 0, 1, 6 and 8 with titles 图片, 拍照, 回执消息 and
     * 常用语, in the order of menuTypes. A type outside 0..10 adds nothing.
     */
    private void setupMenu() {
        List<ChatMoreView.ChatItem> menuItems = new ArrayList<>();

        // 根据页面类型,加载不同的菜单
        if (currentMode == serviceMode) {
            for (int i = 0;i< menuTypes.length; i++) {
                int type = menuTypes[i];
                for (int j = 0; j < menuTitles.length; j++) {
                    if(j == type) {
                        ChatMoreView.ChatItem chatItem = new ChatMoreView.ChatItem();
                        chatItem.id = j;
                        chatItem.title = menuTitles[j];
                        chatItem.iconRes = menuIcons[j];
                        menuItems.add(chatItem);
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < menuTitles.length; i++) {
                ChatMoreView.ChatItem chatItem = new ChatMoreView.ChatItem();
                chatItem.id = i;
                chatItem.title = menuTitles[i];
                chatItem.iconRes = menuIcons[i];
                menuItems.add(chatItem);
            }
        }

        msgSenderView.setMenu(menuItems);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_chat_new;
    }

    @Override
    protected void initView() {
        // All three header views route to this activity's onClick.
        ivBack.setOnClickListener(this);
        ivPatient.setOnClickListener(this);
        ivHistory.setOnClickListener(this);

        // The same value serves as the list's session, the sender's target and the key for the
        // info lookup.
        String userName = getIntent().getStringExtra("oppositeName");
        msgSenderView.setOppositeName(userName);

        chatListView.setSession(userName, new ChatMessageAdapter());

        // 其它ChatInfo(Nick)消息处理,提取患者ID
        loadGroupInfo(userName);

        // 事件处理类
        ChatActionHandler actionHandler = new ChatActionHandler(this, msgSenderView);
        ChatEventHandler eventHandler = new ChatEventHandler(chatListView);
        // The action handler is moved to the main thread; the channel 1 handler has no observeOn
        // and runs on whatever thread posts.
        subscriptions.add(ChatRxBus.getInstance().observe(2).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(actionHandler));
        subscriptions.add(ChatRxBus.getInstance().observe(1).subscribe(eventHandler));
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but RESULT_OK returns here, but for 1004 it first passes a member
        // with an empty nick and tag "del" to the sender.
        if(RESULT_OK != resultCode) {
            if (1004 == requestCode) {
                // 取消选择时传入一个空的删除标记成员
                GroupInfo.Member member = new GroupInfo.Member();
                member.setNickName("");
                member.setTag("del");
                msgSenderView.insertMention(member);
            }
            return;
        }

        // Only RESULT_OK reaches this point; a request code not listed here is ignored.
        switch (requestCode) {
            case 1002:
                // cameraImagePath is set by openCamera just before the camera starts, so it names
                // the file the camera wrote.
                if (resultCode == RESULT_OK && cameraImagePath != null) {
                    msgSenderView.sendImage(cameraImagePath);
                }
                break;
            case 1003:
                // Reads the shared static selection and sends every chosen path, in selection
                // order, in one sendImages call.
                if (ImageSelection.selectedImages.size() > 0) {
                    List<String> paths = new ArrayList<>();
                    for (ImageItem imageItem : ImageSelection.selectedImages) {
                        paths.add(imageItem.getPath());
                    }
                    msgSenderView.sendImages(paths);
                }
                break;
            case 1004:
                // 群成员选择页面返回的成员
                String selectPersons = data.getStringExtra("choose_person");
                GroupInfo.Member person = TTJSONUtil.convertJsonToCommonObj(selectPersons, GroupInfo.Member.class);
                msgSenderView.insertMention(person);
                break;
            case 1005:
                if(resultCode == RESULT_OK && data != null) {
                    String text = data.getStringExtra("");
                    if(!TextUtils.isEmpty(text))
                        msgSenderView.setText(text);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if(view == ivBack) {
            // Leaves for the main page instead of just finishing this screen.
            Navigator.startMainPage(currentActivity, 3);
        } else if (view == ivPatient) {
            if (null != patientId) {
                Navigator.startContentWithPageZero(currentActivity, patientId);
            }
        } else if(view == ivHistory) {
            if (null != patientId) {
                Navigator.startPatinetHistoryMsg(this, msgSenderView.getOppositeName(), patientId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public void onPause() {
        // Closes the soft keyboard and stops any voice message that is playing before the screen
        // goes to the background.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        AudioRecordPlayUtil.getInstance(null, currentActivity).stopPlaying();
        super.onPause();
    }

    /**
     * Returns null until the info reply has been handled.
     */
    public String getPatientId(){
        return patientId;
    }

    private String cameraImagePath;

    /**
     * Without an external cache dir it only shows a toast. Otherwise it builds <external
     * storage>/launchr/<current millis>.jpg, creates the parent folder and an empty file, and
     * passes the file Uri as EXTRA_OUTPUT so the camera writes there. When an IOException occurs,
     * the camera is not started and cameraImagePath keeps its previous value.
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
                    // The result of mkdirs is not checked; if the folder is missing, createNewFile
                    // throws IOException, which the catch below handles.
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
}
