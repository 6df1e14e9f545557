/*
 * Singleton that turns message events into status notifications. Most methods pass the item and an
 * integer code to MessageCallBack.notifyMessageStatus. The read, mark and unmark handlers first
 * parse the item's content as JSON into a CmdEntity and copy its data field into the item's
 * message id. Upload progress goes out on IMBus instead. reset only clears the singleton, and
 * doOnStart does nothing.
 */
package com.ixrelor.imkit.manager;

import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.entity.CmdEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.rxjava.IMBus;
import com.ixrelor.imkit.rxjava.IMEvents;
import com.ixrelor.imkit.util.TTJSONUtil;

public class IMMessageStatusManager extends BaseManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private volatile static IMMessageStatusManager instance;

    private IMMessageStatusManager() {
    }

    public static IMMessageStatusManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (IMMessageStatusManager.class) {
                if (instance == null) {
                    instance = new IMMessageStatusManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void reset() {
        // Only the static reference is dropped, so callers holding the old object keep using it,
        // while the next getInstance builds a new one.
        instance = null;
    }

    @Override
    public void doOnStart() {

    }

    //发送消息成功
    public void notifyMsgSendSuccess(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, 1);
    }

    //发送消息失败
    public void notifyMsgSendFailed(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, 1);
    }

    //通知消息已读
    public void notifyMsgRead(MessageItem item) {
        // The content must parse into a CmdEntity whose data field names the target message;
        // overwriting the item's id means listeners receive the target's id rather than the
        // command message's own id.
        CmdEntity cmdEntity = TTJSONUtil.convertJsonToCommonObj(item.getContent(), CmdEntity.class);
        item.setMsgId(cmdEntity.getData());
        MessageCallBack.getInstance().notifyMessageStatus(item, 5);
    }

    //通知收藏
    public void notifyMsgMarked(MessageItem item) {
        CmdEntity cmdEntity = TTJSONUtil.convertJsonToCommonObj(item.getContent(), CmdEntity.class);
        item.setMsgId(cmdEntity.getData());
        // The bookmark flag is set before notifying so listeners read the new marked state from
        // the item itself.
        item.setBookMark(1);
        MessageCallBack.getInstance().notifyMessageStatus(item, 3);
    }

    //通知取消收藏
    public void notifyMsgCancelMark(MessageItem item) {
        CmdEntity cmdEntity = TTJSONUtil.convertJsonToCommonObj(item.getContent(), CmdEntity.class);
        item.setMsgId(cmdEntity.getData());
        // Cleared to 0 before notifying, mirroring the 1 set when a message is marked.
        item.setBookMark(0);
        MessageCallBack.getInstance().notifyMessageStatus(item, 4);
    }

    //文件上传进度
    public void notifyFileUploadProgress(MessageItem item) {
        TLog.d(item.getUploadProgress() + "");
        // Progress travels as the extra event argument on TYPE_MSG with CODE_MSG_UPLOAD, not
        // through MessageCallBack like the other statuses.
        IMBus.getInstance().sampleSend(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_UPLOAD, item, item.getUploadProgress());
    }

    //文件上传失败
    public void notifyFileUpLoadFailed(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, -2);
    }

    //文件上传成功
    public void notifyFileUpLoadSuccess(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, -1);
    }

    //文件下载失败
    public void notifyFileDownLoadFailed(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, 7);
    }

    //文件下载成功
    public void notifyFileDownLoadFinish(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, 6);
    }

    //重发消息：按原消息类型通知
    public void notifyResend(MessageItem item) {
        // Only "ReSend" items are handled, and getType must not be null. "Alert" resends are
        // retyped to Alert with the resend's content before code 2 is sent, and "Event" resends
        // send code 10. Any other resend type sends nothing.
        if (item.getType().equals("ReSend")) {
            // getResendEntity must be non-null here, and a null resend type would throw on equals.
            String sendType = item.getResendEntity().getType();
            if (sendType.equals("Alert")) {
                item.setContent(item.getResendEntity().getContent());
                item.setType("Alert");
                MessageCallBack.getInstance().notifyMessageStatus(item, 2);
            } else if (sendType.equals("Event")) {
                // Event resends are passed on unchanged, still typed ReSend and with their
                // original content.
                MessageCallBack.getInstance().notifyMessageStatus(item, 10);
            }
        }
    }

    //应用事件更新
    public void notifyAppEventUpdate(MessageItem item) {
        MessageCallBack.getInstance().notifyMessageStatus(item, 11);
    }
}
