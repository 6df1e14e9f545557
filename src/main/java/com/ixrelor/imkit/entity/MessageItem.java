package com.ixrelor.imkit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import org.litepal.crud.DataSupport;

/**
 * 消息
 * <br/>One IM message: a LitePal row (the field names are the columns the DAO queries use) and,
 * through its getters, the JSON of a websocket frame. cmd is 0 for a message the current user sent
 * and 1 for a received one.
 */
public class MessageItem extends DataSupport implements Parcelable {
    private long msgId;
    private long clientMsgId;
    private String type;
    private String content;
    private String fromLoginName;
    private String toLoginName;
    private String userName;
    private String appName;
    /** JSON text of a MessageInfoEntity. */
    private String info;
    private long modified;
    private int cmd;
    /** 0 sending, 1 sent, -1 failed. */
    private int sent;
    private long createDate;
    /** Local path of the attachment. */
    private String fileName;
    /** 1 once the attachment is uploaded and content holds its AttachMsgContent. */
    private int actionSend;
    /** 1 while a receipt is still to be reported. */
    private int isRead;
    private int bookMark;
    private String bookMarkName;
    private boolean isAtMe;
    private String tag;
    private String nickName;
    /** Audio length text given when a voice message is sent. */
    private String timeText;
    private int uploadProgress;
    private boolean resendMsg;

    public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel source) {
            return createMessageItem(source.readString());
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };

    public static MessageItem createMessageItem(String json) {
        return TTJSONUtil.convertJsonToCommonObj(json, MessageItem.class);
    }

    /**
     * Parsed from info on every call, or a new entity when info is unset. Changes reach the
     * message only through setInfo.
     */
    @JSONField(serialize = false)
    public MessageInfoEntity getInfoEntity() {
        MessageInfoEntity entity = info == null ? null : TTJSONUtil.convertJsonToCommonObj(info, MessageInfoEntity.class);
        return entity == null ? new MessageInfoEntity() : entity;
    }

    public <T> T getContentEntity(Class<T> clazz) {
        return TTJSONUtil.convertJsonToCommonObj(content, clazz);
    }

    /**
     * The content of a ReSend message, which is a ResendEntity's JSON.
     */
    @JSONField(serialize = false)
    public ResendEntity getResendEntity() {
        return getContentEntity(ResendEntity.class);
    }

    /**
     * True when flagged, or when the info's atUsers names the current user, as its uid or as
     * "uid@nickName" (the form the app sends).
     */
    public boolean isAtMe() {
        if (isAtMe) {
            return true;
        }
        String uid = IMUtil.getInstance().getStringValue("key_uid");
        java.util.List<String> atUsers = getInfoEntity().getAtUsers();
        if (uid != null && atUsers != null) {
            for (String atUser : atUsers) {
                if (uid.equals(atUser) || atUser != null && atUser.startsWith(uid + "@")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setAtMe(boolean atMe) {
        this.isAtMe = atMe;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(long clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromLoginName() {
        return fromLoginName;
    }

    public void setFromLoginName(String fromLoginName) {
        this.fromLoginName = fromLoginName;
    }

    public String getToLoginName() {
        return toLoginName;
    }

    public void setToLoginName(String toLoginName) {
        this.toLoginName = toLoginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getActionSend() {
        return actionSend;
    }

    public void setActionSend(int actionSend) {
        this.actionSend = actionSend;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getBookMark() {
        return bookMark;
    }

    public void setBookMark(int bookMark) {
        this.bookMark = bookMark;
    }

    public String getBookMarkName() {
        return bookMarkName;
    }

    public void setBookMarkName(String bookMarkName) {
        this.bookMarkName = bookMarkName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public boolean isResendMsg() {
        return resendMsg;
    }

    public void setResendMsg(boolean resendMsg) {
        this.resendMsg = resendMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The message travels as its JSON; the row id does not travel with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TTJSONUtil.convertObjToJson(this));
    }
}
