/*
 * Holds one friend request with its sender, recipient, content, timestamps and validation state,
 * and exposes its extension string either raw or as an object parsed by TTJSONUtil. Every field is
 * set and read through plain accessors. Only getExtensionEntity does any work, and because it
 * reads extension at call time it reflects the last setExtension.
 */
package com.ixrelor.imkit.entity;

import com.ixrelor.imkit.util.TTJSONUtil;

import java.io.Serializable;

public class FriendRequestEntity implements Serializable {

    /**
     * Raw JSON text, kept as a string so that callers choose the target class when they call
     * getExtensionEntity.
     */
    private String extension;
    private String from;
    private String fromNickName;
    private long modified;
    private String appName;
    private long createDate;
    private String content;
    /**
     * The request id is an int here, unlike the long ids used in FriendListEntity.FriendEntity.
     */
    private int id;
    private String userName;
    private String to;
    private String msgId;
    /**
     * validateState is an int whose values this class neither limits nor interprets.
     */
    private int validateState;

    private String fromAvatar;

    public String getAppName() {
        return appName;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Returns null without parsing when extension is null. Otherwise it returns whatever
     * TTJSONUtil.convertJsonToCommonObj gives for the string and typeOfT. It parses anew on each
     * call, so a result a caller already holds does not change after a later setExtension.
     */
    public <T> T getExtensionEntity(Class<T> typeOfT) {
        if (getExtension() != null) {
            return TTJSONUtil.convertJsonToCommonObj(getExtension(), typeOfT);
        }
        return null;
    }

    public String getFrom() {
        return from;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public int getId() {
        return id;
    }

    public long getModified() {
        return modified;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTo() {
        return to;
    }

    public String getUserName() {
        return userName;
    }

    public int getValidateState() {
        return validateState;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setValidateState(int validateState) {
        this.validateState = validateState;
    }
}
