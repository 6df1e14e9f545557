/*
 * Routes patient-chat UI events to actions. RxJava delivers each event through call, and
 * handleEvent reads the event code and the tag of the View it carries, then dispatches to the
 * popup-menu, mention, profile or more-panel handlers. One PopupWindowListViewMenu is created
 * lazily and reused, with this handler as its listener, so the copy, withdraw and collect
 * callbacks all dismiss that same instance. More-panel items are chosen by their icon resource id,
 * and several of them gate on checkPermission before navigating with the activity's patient id.
 * The feedbackMode flag persists across toggles and drives the sender view's self-send state, hint
 * and menu label.
 */
package com.lorletor.doctor.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserInfoFile;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.patient.chat.CollectionPopup;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.fragment.chat.AtPersonActivity;
import com.lorletor.doctor.synergy.fragment.chat.PopupWindowListViewMenu;
import com.lorletor.doctor.synergy.photo.activity.AlbumActivity;
import com.lorletor.doctor.synergy.photo.util.ActivityStack;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.talbetix.imchat.msgsend.ChatMoreView;
import com.talbetix.imchat.msgsend.MsgSenderView;
import com.talbetix.imchat.rxBus.Events;

import java.util.ArrayList;

/**
 * 聊天界面事件处理器
 */
public class ChatActionHandler implements PopupWindowListViewMenu.OnMenuActionListener, rx.functions.Action1 {

    /** 标识回执模式 */
    private boolean feedbackMode = false;
    /**
     * Host screen: it supplies the patient id and the camera, and receives startActivityForResult
     * calls with request codes 1003, 1004 and 1005.
     */
    private ChatActivity activity;
    private MsgSenderView msgSender;
    /**
     * Created when the first popup is shown and kept for later ones; it is null until then, so the
     * callbacks that dismiss it expect a popup to have been shown first.
     */
    private PopupWindowListViewMenu popupMenu;

    /**
     * Conversation target name, read once from the sender view at construction; it is passed to
     * the @ page, the bookmark calls and the care-user lookup.
     */
    protected String oppositeName;


    public ChatActionHandler(ChatActivity activity, MsgSenderView msgSender) {
        this.activity = activity;
        this.msgSender = msgSender;
        oppositeName = msgSender.getOppositeName();
    }


    /**
     * 切换回执模式
     */
    private void toggleFeedbackMode() {
        // Branches on the old value, which is flipped only at the end. Turning the mode on makes
        // the sender send to itself, sets the hint and relabels menu action 6 with the cancel
        // label; turning it off restores all three.
        if (feedbackMode) {
            msgSender.setSendMsgSelf(false);
            msgSender.setHint(null);
            // Both labels keep the same icon, so the relabelled item still routes back here
            // through handleMenuItem.
            msgSender.dispatchMenuAction(6, "回执消息", R.drawable.icon_customer_service_huizhi);
        } else {
            msgSender.setSendMsgSelf(true);
            msgSender.setHint("回执消息：");
            msgSender.dispatchMenuAction(6, "取消回执", R.drawable.icon_customer_service_huizhi);
        }

        feedbackMode = !feedbackMode;
    }

    /**
     * 打开@页
     */
    protected void openAtPersonPage() {
        Intent intent = new Intent(activity, AtPersonActivity.class);
        intent.putExtra("oppositeName", oppositeName);
        // Request code 1004 identifies the @ selection result in the activity's onActivityResult.
        activity.startActivityForResult(intent, 1004);
    }

    protected void handleMenuItem(int iconId) {
        switch (iconId) {
            case R.drawable.icon_customer_service_huizhi:   // 回执
                toggleFeedbackMode();
                break;

            case R.drawable.icon_customer_service_pic:   ///图片
                Intent intent = new Intent(activity, AlbumActivity.class);//选择照片
                // Sets the shared static limit to 9 before each launch, overwriting any value left
                // by an earlier screen.
                ActivityStack.maxSelectable = 9;
                intent.putExtra("key_from_activity", 100);
                activity.startActivityForResult(intent, 1003);
                break;

            case R.drawable.icon_customer_service_photo: // 照相
                activity.openCamera();
                break;

            case R.drawable.icon_customer_service_follow_up: // 随访
                openFollowUp();
                break;
            case R.drawable.icon_customer_service_changyongyu: //常用语
                openCommonPhrases();
                break;
            case R.drawable.icon_customer_service_interview: // 问诊
                openInterview();
                break;
            case R.drawable.icon_customer_service_plan: // 健康记录
                openHealthRecord();
                break;
            case R.drawable.icon_customer_service_pinggu: // 评估
                openEvaluation();
                break;
            case R.drawable.icon_customer_service_report: // 报告打印
                openReport();
                break;
            case R.drawable.icon_customer_service_care: // 护理
                openCare();
                break;
            case R.drawable.icon_home_rounds: // 查房
                // The only entry here that navigates without checking for an empty patient id or a
                // permission.
                Navigator.startWardRoundCategory(activity, activity.getPatientId());
                break;
            default:
                break;
        }
    }

    /**
     * 打开接诊人信息
     */
    protected void openPatientInfo(View v, MessageItem msg) {
        // Only command-1 messages that carry sender info lead anywhere; all others are ignored.
        if (msg != null && msg.getCmd() == 1
                && msg.getInfoEntity() != null) {
            String userName = msg.getInfoEntity().getUserName();
            GroupInfo groupInfo = GroupInfoDao.getInstance().getGroupInfo(userName);
            // Opens the profile when the sender has no cached group info or its type equals the
            // given literal; any other group type is skipped.
            if (groupInfo == null || groupInfo.getType().equals("医院用户")) {
                SynergyNavigator.startPersonInfo(activity, userName, 1);
            }
        }
    }

    @Override
    public void onCopy(MessageItem msg) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  //得到剪贴板管理器
        // Copies the message content as plain text, replacing whatever clip was there before.
        cmb.setPrimaryClip(ClipData.newPlainText("chat text message", msg.getContent()));
        popupMenu.dismiss();
    }

    /**
     * Events whose content is not a View are ignored. For codes 201 to 203 the View's tag must
     * hold the MessageItem; for 213 it must hold a ChatItem, whose icon resource picks the action.
     */
    public void handleEvent(Events<?> events) {
        if (events.content instanceof View) {
            View v = (View) events.getContent();
            switch (events.code) {
                case 201: // 点击图标弹出菜单
                    MessageItem msg = (MessageItem) v.getTag();
                    showPopupMenu(v, msg);
                    break;
                case 202:
                    MessageItem msg1 = (MessageItem) v.getTag();
                    openPatientInfo(v, msg1);
                    break;
                case 203:
                    MessageItem msg2 = (MessageItem) v.getTag();
                    addGroupMember(v, msg2);
                    break;
                case 213:
                    ChatMoreView.ChatItem item = (ChatMoreView.ChatItem) v.getTag();
                    handleMenuItem(item.iconRes);
                    break;
                case 221:
                    openAtPersonPage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 验证个性化权限
     */
    public boolean checkPermission(String funcCode) {
        // An empty patient id returns false without a toast. Otherwise the stored user permission
        // decides; for example, openEvaluation passes FSPG.
        String prescribedId = activity.getPatientId();
        boolean result = false;
        if (!TextUtils.isEmpty(prescribedId)) {
            try {
                if (UserInfoFile.loadUserInfo(activity).userPermission.getValueByName(funcCode, "FF", "PROCESS")) {
                    result = true;
                } else {
                    ToastUtil.show("您的帐号没有此功能权限");
                }
            } catch (Exception e) {
                // Any failure while loading the user info or reading the permission denies access
                // and shows the data-error toast.
                e.printStackTrace();
                ToastUtil.show("数据异常");
            }
        }
        return result;
    }

    /**
     * 查看聊天对象的健康记录
     */
    public void openHealthRecord() {
        if (!TextUtils.isEmpty(activity.getPatientId())) {
            Navigator.startContentForPatient(activity, activity.getPatientId());
        }
    }

    /**
     * 添加群成员
     */
    protected void addGroupMember(View v, MessageItem msg) {
        GroupInfo.Member member = new GroupInfo.Member();
        member.setNickName(msg.getNickName());
        member.setUserName(msg.getInfoEntity().getUserName());
        // Builds a mention from the tapped message's sender nickname and user name, and inserts it
        // at the input's cursor.
        msgSender.insertMentionAtCursor(member);
    }

    @Override
    public void onResend(MessageItem msg) {  //转发消息
        // Hands the message to contact selection for forwarding.
        SynergyNavigator.startPatientContactSelect(activity, msg);
    }

    /**
     * 打开评估
     */
    public void openEvaluation() {
        // A denied check returns early with no navigation.
        if (!checkPermission("FSPG")) return;
        Navigator.startAssessCategory(activity, activity.getPatientId());
    }

    @Override
    public void onWithdraw(MessageItem msg) { //撤销消息
        String nickName = IMUtil.getInstance().getNickName();
        // The notice text is the current user's nickname followed by the withdraw phrase, and it
        // is sent through resendMessage together with the original message.
        String content = nickName + "撤回了一条消息";
        IMNewApi.getInstance().resendMessage(null, msg, content);
        popupMenu.dismiss();
        return;
    }

    /**
     * 显示弹出菜单
     */
    protected boolean showPopupMenu(View v, MessageItem msg) {
        // Shows no menu for a message with cmd 0 that failed to send (sent -1), nor for an
        // Event-type message; handleEvent does not use the false result.
        if (msg.getSent() == -1 && msg.getCmd() == 0) {
            return false;
        }

        if (msg.getType().equals("Event")) {
            return false;
        }

        if (popupMenu == null) {
            popupMenu = new PopupWindowListViewMenu(activity);
        }

        // The listener and message are rebound on every show, because the one popup instance
        // serves all messages.
        popupMenu.setOnMenuActionListener(this);
        popupMenu.bindMessage(msg);
        popupMenu.showNear(v);

        return true;
    }

    @Override
    public void call(Object object) {
        // Every object on this subscription is cast to Events, so any other type fails the cast.
        handleEvent((Events<?>) object);
    }

    /**
     * 发送问诊消息
     */
    public void openInterview() {
        if (!checkPermission("WZ")) return;
        ArrayList<String> list = new ArrayList<String>();
        list.add(activity.getPatientId());
        // Same flow as openFollowUp but with type 4; the list holds only the current patient id.
        Navigator.startFlupWithUsers(activity, false, "4", list);
    }


    @Override
    public void onCollect(MessageItem msg) {
        // Images are reloaded from the local store by id, and they offer the collection popup only
        // when the bookmark flag is not 1; other types are bookmarked directly. The menu closes
        // either way.
        if (msg.getType().equals("Image")) {
            MessageItem msgDb = MessageDao.getInstance().getMessageItem(msg.getMsgId());
            if (msgDb.getBookMark() != 1) {
                new CollectionPopup(activity, msgDb, oppositeName).show();
            }
            popupMenu.dismiss();
        } else {
            IMNewApi.getInstance().addBookMark(null, msg.getMsgId(), oppositeName);  //收藏
            popupMenu.dismiss();
        }
    }


    /**
     * 打开随访
     */
    public void openFollowUp() {
        if (!checkPermission("FSSF")) return;
        ArrayList<String> list = new ArrayList<String>();
        list.add(activity.getPatientId());
        Navigator.startFlupWithUsers(activity, false, "1", list);
    }

    /**
     * 打开报告单
     */
    public void openReport() {
        if (!checkPermission("CF")) return;
        Navigator.startBeforeMakePrescribleByUser(activity, activity.getPatientId());
    }

    /**
     * 打开护理语音
     */
    public void openCare() {
        // Asynchronous lookup of the user behind the chat's name. An empty result does nothing;
        // otherwise SEX, AGE, USER_ID and USER_NAME are read from the JSON and passed to the
        // care-voice screen.
        UserApi.getUserByImGroupId(new ApiCallback(activity) {
            @Override
            protected void onSuccess(String result, String message, String code) {
                if (!TextUtils.isEmpty(result)) {
                    String sex = JsonUtils.getJsonString(result, "SEX");
                    String age = JsonUtils.getJsonString(result, "AGE");
                    String userId = JsonUtils.getJsonString(result, "USER_ID");
                    String userName = JsonUtils.getJsonString(result, "USER_NAME");

                    // Uses the qualified this because the call runs inside the anonymous callback.
                    Navigator.startCareVoice(ChatActionHandler.this.activity, userId, userName, sex, age);
                }
            }
        }, oppositeName);
    }

    /**
     * 打开常用语
     */
    public void openCommonPhrases() {
        // Request code 1005 marks the common-phrase result.
        Navigator.startCommonLanguage(activity, 1005);
    }

}
