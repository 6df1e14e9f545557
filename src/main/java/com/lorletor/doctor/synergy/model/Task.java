/*
 * Carries one task, schedule entry or meeting, chosen by the type field, as a serializable record
 * of string and int fields. Three converters turn the stored time strings into Date objects. For
 * the start and end times, the matching all-day flag decides whether the string is read as a date
 * only or as a date with time. Every converter swallows parse failures and returns null, so
 * callers must handle a missing Date.
 */
package com.lorletor.doctor.synergy.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Task implements Serializable {

    private long iD;
    private String showId;
// 本条日程所属的患者ID，如果为空，代表本条日程属于医生自己，而非患者。
    private String tPatient; 
    private String tPatientName; // 本条日程所属的患者姓名，如果为空，代表本条日程属于医生自己，而非患者
    private int tPriority; //1 代表常规 2 代表重要
    private int tStatus; //1代表未开始，2代表进行中，3代表已完成
    private int tType;// 1代表任务，2代表日程，3代表会议
    private String createTime; // 任务、日程、会议的创建时间
    private int tLevel; //如果是会议邀请，1代表参与，2 代表抄送
    private String createUserName;
    private String lastUpdateTime; // 任务、日程、会议的更新时间
    /**
     * 在团队casecenter上，这个标记 标明了 是否是会诊
     * 1 是会诊 2 不是会诊
     */
    private int isMemberAccess;
    private String createUser;// 任务、日程、会议的创建人id
    private boolean isStartAllDay;// 为true时，表示tStartTime的值无需前端显示时间（即时分秒始终为0），false则相反；注意:描述、提醒时间、参与人、公司不在此限定内。
    private boolean isEndAllDay;// 为true时，表示tEndTime的值无需前端显示时间（即时分秒始终为0），false则相反；注意:描述、提醒时间、参与人、公司不在此限定内。
    // 以下是日程或者会议的字段
    private String tTitle;//日程或者会议的标题
    private String tContent;//日程、会议的描述
    private String tStartTime;//日程、会议开始时间
    private String tEndTime;//日程、会议结束时间
    private String tUser;//参与人员的showID，多个时英文逗号分隔，如果为空，表示自己为参与人
    private String tUserName;//参与人姓名，多个时英文逗号分隔
    private String pShowId; //会议室showID
    private String pShowName;//会议室名称
    private int tRemindType;//提醒方式，1代表bb，2代表email，3代表sms，4代表bb+email，5代表bb+sms，6代表email+sms，7代表bb+email+sms，如果为空或者0代表无提醒
    private String tRemindTime; // 提醒时间
    private boolean tIsremind;//是否提醒，true为是，false为否
    private boolean tIsComment;//是否留言，true为是，false为否
    private boolean tIsAnnex; //是否有附件，true为是，false为否
    private String tAnnexTitle;//附件标题，多个时英文逗号分隔（暂无数量限制）
    private String tAnnexPath;//附件保存路径，多个时伪分号分隔（暂无数量限制）

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    /**
     * Reads createTime as year-month-day plus hours, minutes and seconds. A new formatter is built
     * on each call, so no formatter state is shared between calls or threads.
     */
    public Date getDateCreateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        // Any exception from parsing, including a missing createTime, is caught and leads to a
        // null return.
        try {
            date = dateFormat.parse(getCreateTime());
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Converts tEndTime to a Date, choosing the pattern from isEndAllDay, so the flag must match
     * the shape of the stored string.
     */
    public Date getDateEndTime() {
        SimpleDateFormat dateFormat;
        // With the flag true, only the leading year-month-day part is read.
        // DateFormat.parse(String) does not require the whole text to be used, so any trailing
        // time text is ignored and the result is midnight of that day. With the flag false, a
        // date-only string fails and null is returned.
        if (isEndAllDay) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        Date date = null;
        try {
            date = dateFormat.parse(getTEndTime());
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Same steps as getDateEndTime, using isStartAllDay to pick the pattern and reading
     * tStartTime.
     */
    public Date getDateStartTime() {
        SimpleDateFormat dateFormat;
        if (isStartAllDay) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        Date date = null;
        try {
            date = dateFormat.parse(getTStartTime());
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * The getter is named getID and the setter setiD. Under JavaBeans name rules they map to the
     * properties "ID" and "iD", so tools that pair accessors by property name treat them as
     * separate. Several other getter and setter pairs in this class, such as getTType and
     * settType, differ the same way.
     */
    public long getID() {
        return iD;
    }

    public int getIsMemberAccess() {
        return isMemberAccess;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getPShowId() {
        return pShowId;
    }

    public String getShowId() {
        return showId;
    }

    public String getTAnnexPath() {
        return tAnnexPath;
    }

    public String getTAnnexTitle() {
        return tAnnexTitle;
    }

    public String getTContent() {
        return tContent;
    }

    public String getTEndTime() {
        return tEndTime;
    }

    public int getTLevel() {
        return tLevel;
    }

    public String getTPatient() {
        return tPatient;
    }

    public String getTPatientName() {
        return tPatientName;
    }

    public int getTPriority() {
        return tPriority;
    }

    public String getTRemindTime() {
        return tRemindTime;
    }

    public int getTRemindType() {
        return tRemindType;
    }

    public String getTStartTime() {
        return tStartTime;
    }

    public int getTStatus() {
        return tStatus;
    }

    public String getTTitle() {
        return tTitle;
    }

    public int getTType() {
        return tType;
    }

    public String getTUser() {
        return tUser;
    }

    public String getTUserName() {
        return tUserName;
    }

    /**
     * The prefix case differs from getPShowId, giving the property name "pShowName". The matching
     * setter, setpShowName, uses the same spelling.
     */
    public String getpShowName() {
        return pShowName;
    }

    public boolean isEndAllDay() {
        return isEndAllDay;
    }

    public boolean isStartAllDay() {
        return isStartAllDay;
    }

    public boolean istIsAnnex() {
        return tIsAnnex;
    }

    public boolean istIsComment() {
        return tIsComment;
    }

    public boolean istIsremind() {
        return tIsremind;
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

    public void setEndAllDay(boolean endAllDay) {
        isEndAllDay = endAllDay;
    }

    public void setIsMemberAccess(int isMemberAccess) {
        this.isMemberAccess = isMemberAccess;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setStartAllDay(boolean startAllDay) {
        isStartAllDay = startAllDay;
    }

    public void setTContent(String tContent) {
        this.tContent = tContent;
    }

    public void setTPatient(String tPatient) {
        this.tPatient = tPatient;
    }

    public void setTStartTime(String tStartTime) {
        this.tStartTime = tStartTime;
    }

    public void setiD(long iD) {
        this.iD = iD;
    }

    public void setpShowId(String pShowId) {
        this.pShowId = pShowId;
    }

    public void setpShowName(String pShowName) {
        this.pShowName = pShowName;
    }

    public void settAnnexPath(String tAnnexPath) {
        this.tAnnexPath = tAnnexPath;
    }

    public void settAnnexTitle(String tAnnexTitle) {
        this.tAnnexTitle = tAnnexTitle;
    }

    public void settEndTime(String tEndTime) {
        this.tEndTime = tEndTime;
    }

    public void settIsAnnex(boolean tIsAnnex) {
        this.tIsAnnex = tIsAnnex;
    }

    public void settIsComment(boolean tIsComment) {
        this.tIsComment = tIsComment;
    }

    public void settIsremind(boolean tIsremind) {
        this.tIsremind = tIsremind;
    }

    public void settLevel(int tLevel) {
        this.tLevel = tLevel;
    }

    public void settPatientName(String tPatientName) {
        this.tPatientName = tPatientName;
    }

    public void settPriority(int tPriority) {
        this.tPriority = tPriority;
    }

    public void settRemindTime(String tRemindTime) {
        this.tRemindTime = tRemindTime;
    }

    public void settRemindType(int tRemindType) {
        this.tRemindType = tRemindType;
    }

    public void settStatus(int tStatus) {
        this.tStatus = tStatus;
    }

    public void settTitle(String tTitle) {
        this.tTitle = tTitle;
    }

    public void settType(int tType) {
        this.tType = tType;
    }

    public void settUser(String tUser) {
        this.tUser = tUser;
    }

    public void settUserName(String tUserName) {
        this.tUserName = tUserName;
    }
}
