/*
 * Carries one user search result as a Serializable set of String fields, read and written only
 * through plain getters and setters.
 */
package com.ixrelor.imkit.entity;

import java.io.Serializable;

public class FriendSearchEntity implements Serializable {

    /**
     * All identifiers here, relationId and imNumber included, are Strings and are stored exactly
     * as set.
     */
    private String relationId;
    private String userName;
    private String mobile;
    private String remark;
    private String tag;
    private String nickName;
    /**
     * relation is free text; nothing in this class restricts or parses its value.
     */
    private String relation;
    private String avatar;
    private String imNumber;
    /**
     * appName is passed to and from callers unchanged and takes part in no comparison or lookup in
     * this class.
     */
    private String appName;

    public String getAppName() {
        return appName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getImNumber() {
        return imNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRelation() {
        return relation;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getRemark() {
        return remark;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
