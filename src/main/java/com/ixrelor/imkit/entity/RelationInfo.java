/*
 * A LitePal row for one contact. It holds the contact's profile strings, the group it is filed
 * under (by both id and name), a modified stamp and the owning user. Each field maps to a column
 * of the same name, and saving and querying come from DataSupport. owner has a setter but no
 * getter, so it must be set before save and is only read back through queries on its column.
 */
package com.ixrelor.imkit.entity;

import org.litepal.crud.DataSupport;

/**
 * A contact of the current user (owner), as loadRelationGroupInfo returns it; userName is the
 * contact's IM name.
 */
public class RelationInfo extends DataSupport {
    private String userName;
    private String nickName;
    private String avatar;
    private String remark;
    private String tag;
    private String mobile;
    private String extension;
    /**
     * Stored as a long exactly as given; nothing here compares or updates it.
     */
    private long modified;
    /**
     * Group id and name are both kept in the row. If a group is renamed, rows keep the old name
     * until they are saved again with the new one.
     */
    private long relationGroupId;
    private String relationGroupName;
    /**
     * Keeps each user's contacts apart in the shared table; rows saved without it have a null
     * owner.
     */
    private String owner;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public long getRelationGroupId() {
        return relationGroupId;
    }

    public void setRelationGroupId(long relationGroupId) {
        this.relationGroupId = relationGroupId;
    }

    public String getRelationGroupName() {
        return relationGroupName;
    }

    public void setRelationGroupName(String relationGroupName) {
        this.relationGroupName = relationGroupName;
    }

    /**
     * The only way to set owner; code holding the object cannot read it back.
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }
}
