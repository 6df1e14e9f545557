package com.lorletor.doctor.tool.model;

/**
 * One patient a note or class is shared to: the patient's team id and user id.
 */
public class ShareNodesVo {
    private String teamId;
    private String userId;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
