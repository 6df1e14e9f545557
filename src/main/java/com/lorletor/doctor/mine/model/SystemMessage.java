/*
 * Serializable system message record. Its private fields are reached only through getters and
 * setters that copy values without any check or conversion. Ids and user numbers are long
 * primitives and the statuses are int or String. reviewTime is kept as an untyped Object.
 */
package com.lorletor.doctor.mine.model;

import java.io.Serializable;

public class SystemMessage implements Serializable {

    private String createTime;
    private String deviceToken;
    /**
     * Primitive int, so an unset status reads as 0 and cannot be told apart from a real status 0.
     */
    private int doStatus;
    private String doThing;
    private String msgContent;
    /**
     * Primitive long, so a message with no id reports 0 rather than null.
     */
    private long msgId;
    private String msgTitle;
    private int msgTypeId;
    private String publishTime;
    private long publishUser;
    private String publishUserName;
    /**
     * Declared as Object, so a caller must check its runtime type before treating it as a time
     * value.
     */
    private Object reviewTime;
    private long reviewUser;
    private String reviewUserName;
    private String status;
    private long userId;
    private String userName;

    public String getCreateTime() {
        return createTime;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getDoStatus() {
        return doStatus;
    }

    public String getDoThing() {
        return doThing;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public int getMsgTypeId() {
        return msgTypeId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public long getPublishUser() {
        return publishUser;
    }

    public String getPublishUserName() {
        return publishUserName;
    }

    /**
     * Returns the stored object as is, which may be null or any type a setter put there.
     */
    public Object getReviewTime() {
        return reviewTime;
    }

    public long getReviewUser() {
        return reviewUser;
    }

    public String getReviewUserName() {
        return reviewUserName;
    }

    public String getStatus() {
        return status;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    public void setDoThing(String doThing) {
        this.doThing = doThing;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public void setMsgTypeId(int msgTypeId) {
        this.msgTypeId = msgTypeId;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setPublishUser(long publishUser) {
        this.publishUser = publishUser;
    }

    public void setPublishUserName(String publishUserName) {
        this.publishUserName = publishUserName;
    }

    /**
     * Accepts any object or null with no type check, unlike the String time fields.
     */
    public void setReviewTime(Object reviewTime) {
        this.reviewTime = reviewTime;
    }

    public void setReviewUser(long reviewUser) {
        this.reviewUser = reviewUser;
    }

    public void setReviewUserName(String reviewUserName) {
        this.reviewUserName = reviewUserName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the value as given; zero or negative ids are accepted.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
