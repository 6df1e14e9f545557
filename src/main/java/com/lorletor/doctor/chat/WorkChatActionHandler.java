/*
 * Routes work-chat UI events to actions. RxJava hands each Events object to call, and handleEvent
 * dispatches on its code using the tag of the carried View. The one lazily created popup menu
 * calls back into this handler for copy, forward, withdraw and collect. The more-panel here acts
 * only on the album and camera icons, profile taps need no group lookup, and mentions are inserted
 * only in group sessions.
 */
package com.lorletor.doctor.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.patient.chat.CollectionPopup;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.fragment.chat.AtPersonActivity;
import com.lorletor.doctor.synergy.fragment.chat.PopupWindowListViewMenu;
import com.lorletor.doctor.synergy.photo.activity.AlbumActivity;
import com.lorletor.doctor.synergy.photo.util.ActivityStack;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.IMUtil;
import com.talbetix.imchat.msgsend.ChatMoreView;
import com.talbetix.imchat.msgsend.MsgSenderView;
import com.talbetix.imchat.rxBus.Events;

public class WorkChatActionHandler implements PopupWindowListViewMenu.OnMenuActionListener, rx.functions.Action1 {
    private WorkChatActivity activity;
    private MsgSenderView msgSender;

    /**
     * Built on the first showPopupMenu call and reused afterwards; the menu callbacks dismiss it.
     */
    private PopupWindowListViewMenu popupMenu;
    protected String oppositeName;

    public WorkChatActionHandler(WorkChatActivity activity, MsgSenderView msgSender) {
        this.activity = activity;
        this.msgSender = msgSender;
        oppositeName = msgSender.getOppositeName();
    }

    /**
     * 打开@页
     */
    private void openAtPersonPage() {
        Intent intent = new Intent(activity, AtPersonActivity.class);
        intent.putExtra("oppositeName", oppositeName);
        // Request code 1004 identifies the @ selection result in the activity's onActivityResult.
        activity.startActivityForResult(intent, 1004);
    }

    private void handleMenuItem(int iconId) {
        switch (iconId) {
            case R.drawable.icon_customer_service_pic:  // 选择照片
                Intent intent = new Intent(activity, AlbumActivity.class);
                // Sets the shared static limit to 9 before each launch, overwriting any earlier
                // value.
                ActivityStack.maxSelectable = 9;
                intent.putExtra("key_from_activity", 100);
                activity.startActivityForResult(intent, 1003);
                break;

            case R.drawable.icon_customer_service_photo: // 照相
                activity.openCamera();
                break;

            // Any other more-panel icon is ignored.
            default:
                break;
        }
    }

    /**
     * 打开接诊人信息
     */
    private void openPatientInfo(View v, MessageItem msg) {
        // Any command-1 message with sender info opens that sender's profile.
        if (msg != null && msg.getCmd() == 1
                && msg.getInfoEntity() != null) {
            String userName = msg.getInfoEntity().getUserName();
            SynergyNavigator.startPersonInfo(activity, userName, 1);
        }
    }

    /**
     * 添加群成员
     */
    private void addGroupMember(View v, MessageItem msg) {
        // Inserts the mention only when the conversation name is a group session; otherwise the
        // tap does nothing.
        if (SessionDao.isGroupMsg(oppositeName)) {
            GroupInfo.Member member = new GroupInfo.Member();
            member.setNickName(msg.getNickName());
            member.setUserName(msg.getInfoEntity().getUserName());
            msgSender.insertMentionAtCursor(member);
        }
    }

    @Override
    public void onCopy(MessageItem msg) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);  //得到剪贴板管理器
        cmb.setPrimaryClip(ClipData.newPlainText("chat text message", msg.getContent()));
        popupMenu.dismiss();
    }

    /**
     * Events whose content is not a View are ignored; codes 201 to 203 expect a MessageItem tag,
     * and 213 expects a ChatItem whose icon picks the action.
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
     * 显示弹出菜单
     */
    protected boolean showPopupMenu(View v, MessageItem msg) {
        // Shows no menu for a message with cmd 0 that failed to send (sent -1), nor for an
        // Event-type message.
        if (msg.getSent() == -1 && msg.getCmd() == 0) {
            return false;
        }

        if (msg.getType().equals("Event")) {
            return false;
        }

        if (popupMenu == null) {
            popupMenu = new PopupWindowListViewMenu(activity);
        }

        // Rebound on every show, because the single popup serves all messages.
        popupMenu.setOnMenuActionListener(this);
        popupMenu.bindMessage(msg);
        popupMenu.showNear(v);

        return true;
    }

    @Override
    public void onResend(MessageItem msg) {  //转发消息
        SynergyNavigator.startPatientContactSelect(activity, msg);
    }

    @Override
    public void onWithdraw(MessageItem msg) { //撤销消息
        String nickName = IMUtil.getInstance().getNickName();
        // Sends a notice made of the user's nickname plus the withdraw phrase through
        // resendMessage with the original message.
        String content = nickName + "撤回了一条消息";
        IMNewApi.getInstance().resendMessage(null, msg, content);
        popupMenu.dismiss();
        return;
    }

    @Override
    public void call(Object object) {
        // Every object on this subscription is cast to Events.
        handleEvent((Events<?>) object);
    }

    @Override
    public void onCollect(MessageItem msg) {
        // Images are reloaded by id and offer the collection popup only when the bookmark flag is
        // not 1; other types are bookmarked directly, and the menu closes either way.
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
}
