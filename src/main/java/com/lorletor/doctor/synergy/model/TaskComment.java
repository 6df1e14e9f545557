/*
 * Stores one comment on a task, with its author, text, message type and a deleted flag, as a plain
 * record with getters and setters. getCreateTimeDate turns the createTime string into a Date for
 * sorting or display. Content and task id each have two accessor spellings that reach the same
 * field.
 */
package com.lorletor.doctor.synergy.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskComment {
    private long iD;
    private String showId; // 团队ID
    private String tContent;
    private boolean cIsDelete;
    private int tMessageType;
    private String createUserName;
    private String createTime;
    private String tShowId; // 任务showId
    private String createUser;// 创建人showID
    private String imgUrl;

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Parses createTime with the year-month-day, hour-minute-second pattern, using a fresh
     * formatter per call.
     */
    public Date getCreateTimeDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateTime = null;
        try {
            dateTime = sdf.parse(getCreateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getShowId() {
        return showId;
    }

    /**
     * getTContent and gettContent both return tContent, and setTContent and settContent both write
     * it. Either spelling reads or writes the same value. The tShowId accessors are doubled the
     * same way.
     */
    public String getTContent() {
        return tContent;
    }

    public String getTShowId() {
        return tShowId;
    }

    /**
     * The getter is spelled getiD here, while Task uses getID for its own id.
     */
    public long getiD() {
        return iD;
    }

    public String gettContent() {
        return tContent;
    }

    public int gettMessageType() {
        return tMessageType;
    }

    public String gettShowId() {
        return tShowId;
    }

    public boolean iscIsDelete() {
        return cIsDelete;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setTContent(String tContent) {
        this.tContent = tContent;
    }

    public void setTShowId(String tShowId) {
        this.tShowId = tShowId;
    }

    public void setcIsDelete(boolean cIsDelete) {
        this.cIsDelete = cIsDelete;
    }

    public void setiD(long iD) {
        this.iD = iD;
    }

    public void settContent(String tContent) {
        this.tContent = tContent;
    }

    public void settMessageType(int tMessageType) {
        this.tMessageType = tMessageType;
    }

    public void settShowId(String tShowId) {
        this.tShowId = tShowId;
    }
}
