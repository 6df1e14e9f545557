/*
 * Plain bean for one team member row, with the same fields as AssignGroup.Assign plus orgName,
 * each with a setter and getter and no other logic. It is not Serializable and does not override
 * equals, so unlike Assign it compares by reference.
 */
package com.lorletor.doctor.synergy.model;

public class GroupMember {

    private int depId;
    private String depName;
    private String imgUrl;
    private String opTime;
    private int opeator;
    private int orgId;
    private String orgName;
    private int staffId;
    private String staffName;
    private String staffTypeName;
    /**
     * teamDetId, teamId and staffId are int here, while Assign keeps them as long. Values copied
     * from Assign must fit in 32 bits.
     */
    private int teamDetId;
    private int teamId;
    private String teamStaffTypeCode;
    private String teamStaffTypeName;
    /**
     * userId is a String in this class, unlike the numeric userId of Assign and Doctor. Converting
     * between them needs parsing, and an unset value here is null rather than 0.
     */
    private String userId;

    public void setDepId(int depId) {
        this.depId = depId;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public void setOpeator(int opeator) {
        this.opeator = opeator;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setStaffTypeName(String staffTypeName) {
        this.staffTypeName = staffTypeName;
    }

    public void setTeamDetId(int teamDetId) {
        this.teamDetId = teamDetId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamStaffTypeCode(String teamStaffTypeCode) {
        this.teamStaffTypeCode = teamStaffTypeCode;
    }

    public void setTeamStaffTypeName(String teamStaffTypeName) {
        this.teamStaffTypeName = teamStaffTypeName;
    }

    /**
     * Accepts any string, including null or non-numeric text.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDepId() {
        return depId;
    }

    public String getDepName() {
        return depName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getOpTime() {
        return opTime;
    }

    public int getOpeator() {
        return opeator;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStaffTypeName() {
        return staffTypeName;
    }

    public int getTeamDetId() {
        return teamDetId;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamStaffTypeCode() {
        return teamStaffTypeCode;
    }

    public String getTeamStaffTypeName() {
        return teamStaffTypeName;
    }

    /**
     * Returns the raw string, so callers comparing against numeric ids must convert first.
     */
    public String getUserId() {
        return userId;
    }
}
