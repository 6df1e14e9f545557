/*
 * Holds a task message card: the task's time strings, people, patient, priority and status, plus a
 * list of linked items, on top of the shared message fields of TaskMessageCardParent. The date
 * getters and the all-day checks apply the same test, a trimmed length of 10, to choose between a
 * date-only and a full date-time reading, so they always agree on which form a value is in.
 */
package com.lorletor.doctor.synergy.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TaskMessageCard extends TaskMessageCardParent implements Serializable {
    private String endTime; // yyyy.MM.dd HH:mm:ss 或 yyyy.MM.dd
    private String cc; //任务抄送人的ShowID，多个时英文逗号分隔（暂无数量限制）
    private String ccName; //任务抄送人的姓名，多个时英文逗号分隔
    private String createUser; //任务创建人的ShowID
    private String createUserName;//任务创建人的姓名
    private String patient;// 任务患者的ShowID
    private String patientName;//任务患者的姓名
    private int priority;
    private String startTime; // yyyy.MM.dd HH:mm:ss 或 yyyy.MM.dd
    private int status; // 1代表未开始，2代表进行中，3代表已完成
    private String user;// 参与人员的ShowID，多个时英文逗号分隔
    private String userName; // 参与人员的姓名，多个时英文逗号分隔
    /**
     * Each entry pairs a name and url with a body holding an id and a status. The list is stored
     * and returned by reference, with no copying.
     */
    private List<TaskMessageCardBean> list;

    public String getCc() {
        return cc;
    }

    public String getCcName() {
        return ccName;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Chooses the pattern from the trimmed length of endTime. Ten characters matches "yyyy.MM.dd"
     * (4 + 1 + 2 + 1 + 2). Any other length, or a null value, falls back to the full form of 19
     * characters.
     */
    public Date getEndTimeDate() {
        Date date = null;
        SimpleDateFormat simpleDateFormat;
        // The length test uses the trimmed text, but parse below receives the untrimmed string.
        if (getEndTime() != null && getEndTime().trim().length() == 10)
            simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        else
            simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        try {
            date = simpleDateFormat.parse(getEndTime());
        } catch (Exception e) {
        }
        return date;
    }

    public List<TaskMessageCardBean> getList() {
        return list;
    }

    public String getPatient() {
        return patient;
    }

    public String getPatientName() {
        return patientName;
    }

    public int getPriority() {
        return priority;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Same steps as getEndTimeDate, applied to startTime.
     */
    public Date getStartTimeDate() {
        Date date = null;
        SimpleDateFormat simpleDateFormat;
        if (getStartTime() != null && getStartTime().trim().length() == 10)
            simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        else
            simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        try {
            date = simpleDateFormat.parse(getStartTime());
        } catch (Exception e) {
        }
        return date;
    }

    public int getStatus() {
        return status;
    }

    public String getUser() {
        return user;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Uses the same null and length-10 test as getEndTimeDate, so true here means that method
     * parsed the value as a date only.
     */
    public boolean isEndAllTimeDate() {
        if (getEndTime() != null && getEndTime().trim().length() == 10)
            return true;
        return false;
    }

    /**
     * Mirrors the test in getStartTimeDate, so true means startTime is treated as a date-only
     * value.
     */
    public boolean isStartAllTimeDate() {
        if (getStartTime() != null && getStartTime().trim().length() == 10)
            return true;
        return false;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setList(List<TaskMessageCardBean> list) {
        this.list = list;
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Static nested class, so it can be created without a TaskMessageCard instance. It is
     * Serializable so the card's list can be serialized along with the card.
     */
    public static class TaskMessageCardBean implements Serializable{
        /**
         * body : {"SHOW_ID":"U06-02-W0000","T_STATUS":1}
         * name : 电子病例平台升级结果
         */

        private TaskMessageCardBodyBean body;
        private String name;
        private String url;

        public TaskMessageCardBodyBean getBody() {
            return body;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setBody(TaskMessageCardBodyBean body) {
            this.body = body;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * The field names SHOW_ID and T_STATUS keep the upper-case spelling of the keys in the
         * sample above. The accessors carry the same spelling, so renaming either changes the
         * matching key.
         */
        public static class TaskMessageCardBodyBean implements Serializable{
            /**
             * SHOW_ID : U06-02-W0000
             * T_STATUS : 1
             */

            private String SHOW_ID;
            private int T_STATUS;

            public String getSHOW_ID() {
                return SHOW_ID;
            }

            public int getT_STATUS() {
                return T_STATUS;
            }

            public void setSHOW_ID(String SHOW_ID) {
                this.SHOW_ID = SHOW_ID;
            }

            public void setT_STATUS(int T_STATUS) {
                this.T_STATUS = T_STATUS;
            }
        }
    }
}
