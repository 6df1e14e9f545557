/*
 * Describes one friend group as a Serializable bean holding its numeric id, creation time, group
 * name, userName, app name and a default-name flag, all set and read through plain accessors.
 */
package com.ixrelor.imkit.entity;

import java.io.Serializable;

public class FriendGroupEntity implements Serializable {

    /**
     * relationGroupId is a long here but a String in FriendListEntity, so matching the two needs a
     * conversion on one side.
     */
    private long relationGroupId;
    private long createDate;
    private String appName;
    private String userName;
    /**
     * defaultNameFlag is an int; the class defines no constants for it and accepts any value.
     */
    private int defaultNameFlag;
    private String relationGroupName;

    public String getAppName() {
        return appName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getDefaultNameFlag() {
        return defaultNameFlag;
    }

    public long getRelationGroupId() {
        return relationGroupId;
    }

    public String getRelationGroupName() {
        return relationGroupName;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setDefaultNameFlag(int defaultNameFlag) {
        this.defaultNameFlag = defaultNameFlag;
    }

    public void setRelationGroupId(long relationGroupId) {
        this.relationGroupId = relationGroupId;
    }

    public void setRelationGroupName(String relationGroupName) {
        this.relationGroupName = relationGroupName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
