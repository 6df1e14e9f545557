/*
 * Carries the data for creating a group as a Serializable bean: group name, uid, member limit,
 * session name, type, modification time, avatar and a member list. Plain accessors read and write
 * each field, and no validation or derived value is computed.
 */
package com.ixrelor.imkit.entity;

import java.io.Serializable;
import java.util.List;

public class GroupCreateEntity implements Serializable {

    private String groupName;
    private int uid;

    /**
     * maxMember is an int with no bounds checked here; 0 or a negative value is stored as given.
     */
    private int maxMember;
    private String sessionName;
    private String type;
    private long modified;
    private String avatar;

    /**
     * The elements are GroupInfo objects rather than GroupInfo.Member, so each entry carries a
     * full group record, including its own lazily loaded member list.
     */
    private List<GroupInfo> memberList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMaxMember() {
        return maxMember;
    }

    public void setMaxMember(int maxMember) {
        this.maxMember = maxMember;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<GroupInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<GroupInfo> memberList) {
        this.memberList = memberList;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
