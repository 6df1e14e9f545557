/*
 * Serializable bean describing one patient service session. It stores begin and cancel times,
 * classify, an IM group id, product and team names, status text, a team id and a service id. Each
 * field has a plain getter and setter, and nothing is computed or checked. Primitive fields read 0
 * and strings read null until set.
 */
package com.lorletor.doctor.patient.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PatientSession implements Serializable {

    /**
     * Raw long copied as given; no unit or time zone conversion is applied here or in the setters.
     */
    private long beginTime;
    private long cancelTime;
    private int classify;
    private String imGroupId;
    private String productName;
    /**
     * Free text; no fixed set of allowed values is enforced.
     */
    private String status;
    /**
     * An int here, while Patient and the group classes hold teamId as a String, so values passed
     * between them need converting.
     */
    private int teamId;
    private String teamName;
    private int userServiceId;

    public long getBeginTime() {
        return beginTime;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public int getClassify() {
        return classify;
    }

    public String getImGroupId() {
        return imGroupId;
    }

    public String getProductName() {
        return productName;
    }

    public String getStatus() {
        return status;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getUserServiceId() {
        return userServiceId;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setUserServiceId(int userServiceId) {
        this.userServiceId = userServiceId;
    }
}
