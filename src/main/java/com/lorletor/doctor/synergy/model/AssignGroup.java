/*
 * Serializable model of a team record: team-level fields plus orgTeamDet, a list of Assign entries
 * for the staff linked to the team. Both classes are plain setter and getter beans with no
 * validation, so unset numbers stay 0 and unset strings and lists stay null. Only Assign defines
 * equality, by staffId, teamId and userId. Collections holding Assign therefore treat two entries
 * with the same triple as one, whatever their names, department or image.
 */
package com.lorletor.doctor.synergy.model;

import java.io.Serializable;
import java.util.List;

/**
 * Neither this class nor Assign declares serialVersionUID, so Java derives one from the class
 * shape. Adding, removing or retyping a field changes it, and instances serialized earlier then
 * fail to deserialize.
 */
public class AssignGroup implements Serializable{
    /**
     * depName : string
     * imgUrl : string
     * isOnline : string
     * isProvider : string
     * isRecommend : string
     * isSaler : string
     * opTime : string
     * opeator : 0
     * orgId : 0
     * orgName : string
     * orgTeamDet : [{"depId":0,"depName":"string","imgUrl":"string","opTime":"string","opeator":0,"orgId":0,"staffId":0,"staffName":"string","staffTypeName":"string","teamDetId":0,"teamId":0,"teamStaffTypeCode":"string","teamStaffTypeName":"string","userId":0}]
     * services : []
     * staffTypeName : string
     * status : string
     * teamCode : string
     * teamDesc : string
     * teamId : 0
     * teamName : string
     * teamStaffId : 0
     * teamStaffName : string
     * userId : 0
     */

    private String depName;
    private String imgUrl;
    private String isOnline;
    private String isProvider;
    private String isRecommend;
    private String isSaler;
    private String opTime;
    private int opeator;
    private int orgId;
    private String orgName;
    private String staffTypeName;
    private String status;
    private String teamCode;
    private String teamDesc;
    /**
     * teamId, teamStaffId and userId are long, while orgId and opeator are int. Keep these widths
     * when mapping values in, because narrowing a long into an int field drops the high bits.
     */
    private long teamId;
    private String teamName;
    private long teamStaffId;
    private String teamStaffName;
    private long userId;
    /**
     * With a wildcard element type, callers can read elements only as Object, and nothing in this
     * class limits what the list holds.
     */
    private List<?> services;
    /**
     * depId : 0
     * depName : string
     * imgUrl : string
     * opTime : string
     * opeator : 0
     * orgId : 0
     * staffId : 0
     * staffName : string
     * staffTypeName : string
     * teamDetId : 0
     * teamId : 0
     * teamStaffTypeCode : string
     * teamStaffTypeName : string
     * userId : 0
     */

    private List<Assign> orgTeamDet;

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public void setIsProvider(String isProvider) {
        this.isProvider = isProvider;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setIsSaler(String isSaler) {
        this.isSaler = isSaler;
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

    public void setStaffTypeName(String staffTypeName) {
        this.staffTypeName = staffTypeName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTeamCode(String teamCode) {
        this.teamCode = teamCode;
    }

    public void setTeamDesc(String teamDesc) {
        this.teamDesc = teamDesc;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamStaffId(long teamStaffId) {
        this.teamStaffId = teamStaffId;
    }

    public void setTeamStaffName(String teamStaffName) {
        this.teamStaffName = teamStaffName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setServices(List<?> services) {
        this.services = services;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show through
     * getOrgTeamDet.
     */
    public void setOrgTeamDet(List<Assign> orgTeamDet) {
        this.orgTeamDet = orgTeamDet;
    }

    public String getDepName() {
        return depName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public String getIsProvider() {
        return isProvider;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public String getIsSaler() {
        return isSaler;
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

    public String getStaffTypeName() {
        return staffTypeName;
    }

    public String getStatus() {
        return status;
    }

    public String getTeamCode() {
        return teamCode;
    }

    public String getTeamDesc() {
        return teamDesc;
    }

    public long getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public long getTeamStaffId() {
        return teamStaffId;
    }

    public String getTeamStaffName() {
        return teamStaffName;
    }

    public long getUserId() {
        return userId;
    }

    public List<?> getServices() {
        return services;
    }

    /**
     * Null until setOrgTeamDet is called or an instance carrying a list is deserialized.
     */
    public List<Assign> getOrgTeamDet() {
        return orgTeamDet;
    }

    /**
     * Static nested and Serializable, so it can sit in AssignGroup's list during Java
     * serialization without pulling in an outer instance.
     */
    public static class Assign  implements Serializable{
        private int depId;
        private String depName;
        private String imgUrl;
        private String opTime;
        private int opeator;
        private int orgId;
        /**
         * staffId, teamId and userId are the identity fields used by equals and hashCode. The
         * other fields are descriptive only.
         */
        private long staffId;
        private String staffName;
        private String staffTypeName;
        private long teamDetId;
        private long teamId;
        private String teamStaffTypeCode;
        private String teamStaffTypeName;
        private long userId;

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

        public void setStaffId(long staffId) {
            this.staffId = staffId;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public void setStaffTypeName(String staffTypeName) {
            this.staffTypeName = staffTypeName;
        }

        public void setTeamDetId(long teamDetId) {
            this.teamDetId = teamDetId;
        }

        public void setTeamId(long teamId) {
            this.teamId = teamId;
        }

        public void setTeamStaffTypeCode(String teamStaffTypeCode) {
            this.teamStaffTypeCode = teamStaffTypeCode;
        }

        public void setTeamStaffTypeName(String teamStaffTypeName) {
            this.teamStaffTypeName = teamStaffTypeName;
        }

        public void setUserId(long userId) {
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

        public long getStaffId() {
            return staffId;
        }

        public String getStaffName() {
            return staffName;
        }

        public String getStaffTypeName() {
            return staffTypeName;
        }

        public long getTeamDetId() {
            return teamDetId;
        }

        public long getTeamId() {
            return teamId;
        }

        public String getTeamStaffTypeCode() {
            return teamStaffTypeCode;
        }

        public String getTeamStaffTypeName() {
            return teamStaffTypeName;
        }

        public long getUserId() {
            return userId;
        }

        @Override
        public boolean equals(Object o) {
            // A same-reference check returns early. After that the exact runtime class must match,
            // so this equals never reports a subclass instance as equal to an Assign.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Assign assign = (Assign) o;

            // Only the three ids are compared, so two entries with matching ids but different
            // names or departments are equal.
            if (staffId != assign.staffId) return false;
            if (teamId != assign.teamId) return false;
            return userId == assign.userId;

        }

        @Override
        public int hashCode() {
            // Each long is folded to an int by XOR-ing its high and low halves, as Long.hashCode
            // does, and the results are combined with factor 31. Example: staffId 1, teamId 2,
            // userId 3 gives 1, then 31*1+2=33, then 31*33+3=1026. It uses exactly the fields
            // equals compares, which keeps equal objects on equal hashes, so change both methods
            // together.
            int result = (int) (staffId ^ (staffId >>> 32));
            result = 31 * result + (int) (teamId ^ (teamId >>> 32));
            result = 31 * result + (int) (userId ^ (userId >>> 32));
            return result;
        }
    }
}
