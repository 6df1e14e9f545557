/*
 * Holds one entry of a group list as a Serializable bean with avatar, tag, modification time,
 * nickname, type and userName, read and written through plain accessors. It shares these field
 * names with GroupInfo but has no persistence, member list or JSON parsing.
 */
package com.ixrelor.imkit.entity;

import java.io.Serializable;

public class GroupListEntity implements Serializable {


    private String avatar;
    private String tag;
    /**
     * modified is a long, the same type as GroupInfo.modified, so values can be copied across
     * without conversion.
     */
    private long modified;
    private String nickName;
    private String type;
    private String userName;

    public String getAvatar() {
        return avatar;
    }

    public long getModified() {
        return modified;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
