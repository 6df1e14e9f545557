/*
 * Holds one team's id, name and two counters, total and done. Values are stored as given. Nothing
 * ties doneCount to allCount or keeps it from exceeding allCount.
 */
package com.lorletor.doctor.synergy.model;

public class Team {
    private int allCount;
    private int doneCount;
    private String teamId;
    private String teamName;

    public int getAllCount() {
        return allCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
