/*
 * Base for the message types in this package: it holds the fields every message carries, such as
 * sender, title, content, event type, reason and the pShowId/pShowName pair. It is a plain
 * serializable record with getters and setters. Subclasses add their own fields and may override
 * accessors.
 */
package com.lorletor.doctor.synergy.model;

import java.io.Serializable;

public class TaskMessageCardParent implements Serializable {
    /**
     * This field is private. TaskMessageComment overrides getContent and setContent with its own
     * field, so on such objects this field is neither read nor written through those methods.
     */
    private String content;
    private int eventMsgType; // 参考消息类型
    private String msgInfo;
    private String reason;
    private String senderId;
    private String senderName;
    /**
     * The spelling here is showID. Task and TaskComment use showId, so accessors differ across
     * types: getShowID here, getShowId there.
     */
    private String showID;
    private String title;
    private String pShowId;
    private String pShowName;

    public String getContent() {
        return content;
    }

    public int getEventMsgType() {
        return eventMsgType;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public String getReason() {
        return reason;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getShowID() {
        return showID;
    }

    public String getTitle() {
        return title;
    }

    public String getpShowId() {
        return pShowId;
    }

    public String getpShowName() {
        return pShowName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEventMsgType(int eventMsgType) {
        this.eventMsgType = eventMsgType;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setShowID(String showID) {
        this.showID = showID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setpShowId(String pShowId) {
        this.pShowId = pShowId;
    }

    public void setpShowName(String pShowName) {
        this.pShowName = pShowName;
    }
}
