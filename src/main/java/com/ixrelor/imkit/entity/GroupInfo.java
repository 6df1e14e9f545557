/*
 * Stores a chat target as a LitePal-persisted row, keeps its members in a second table, and turns
 * its JSON string fields into objects on demand. getMemberList loads the members from the database
 * the first time it finds the field null and keeps the list afterwards. getRelationInfo and both
 * getExtensionEntity methods parse their strings on every call through TTJSONUtil, and isFriend
 * builds on getRelationInfo. toString of both classes renders the object as JSON through the same
 * utility.
 */
package com.ixrelor.imkit.entity;

import com.ixrelor.imkit.util.TTJSONUtil;

import java.io.Serializable;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class GroupInfo extends DataSupport implements Serializable {
    private int id;
    /**
     * LitePal declares userName as a unique column with the default "unknown", so two saved rows
     * cannot share a userName.
     */
    @Column(defaultValue = "unknown", unique = true)
    private String userName;
    private String avatar;
    private String tag;
    private long modified;
    private String nickName;
    private int receiveMode;
    private String type;
    private String extension;
    /**
     * Kept as raw JSON; getRelationInfo parses it, and a null value makes isFriend return false.
     */
    private String relationInfoJson;
    private int stick;
    /**
     * Null until it is set or first loaded by getMemberList; null is the signal to query the
     * database.
     */
    private List<Member> memberList;

    /**
     * Member rows are stored through LitePal in their own table, and their userName column carries
     * the same unique constraint and default as the group's.
     */
    public static class Member extends DataSupport implements Serializable {
        private int id;
        @Column(defaultValue = "unknown", unique = true)
        private String userName;
        private String avatar;
        private String tag;
        private String nickName;
        private String type;
        private String extension;


        public String getAvatar() {
            return avatar;
        }

        public String getExtension() {
            return extension;
        }

        /**
         * Returns null when extension is null. Otherwise it hands the string and target class to
         * TTJSONUtil.convertJsonToCommonObj and returns the result, parsing anew on each call.
         */
        public <T> T getExtensionEntity(Class<T> typeOfT) {
            if (getExtension() != null) {
                return TTJSONUtil.convertJsonToCommonObj(getExtension(), typeOfT);
            }
            return null;
        }

        public int getId() {
            return id;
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

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setId(int id) {
            this.id = id;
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


        @Override
        public String toString() {
            return TTJSONUtil.convertObjToJson(this);
        }
    }


    public String getAvatar() {
        return avatar;
    }

    public String getExtension() {
        return extension;
    }

    public <T> T getExtensionEntity(Class<T> typeOfT) {
        if (getExtension() != null) {
            return TTJSONUtil.convertJsonToCommonObj(getExtension(), typeOfT);
        }
        return null;
    }

    public int getId() {
        return id;
    }

    /**
     * Queries LitePal only while memberList is null. For id 5 it finds the Member rows whose
     * groupInfo_id column is "5". A non-null result is kept, even an empty one, so later calls
     * return the cached list without a new query.
     */
    public List<Member> getMemberList() {
        if (memberList == null) {
            memberList = DataSupport.where("groupInfo_id = ?", String.valueOf(id)).find(Member.class);
        }
        return memberList;
    }

    public long getModified() {
        return modified;
    }

    public String getNickName() {
        return nickName;
    }

    public int getReceiveMode() {
        return receiveMode;
    }

    /**
     * Parses relationInfoJson on each call, so a change made through setRelationInfoJson shows up
     * at once. It returns null without parsing when the string is null.
     */
    public RelationInfo getRelationInfo() {
        if (relationInfoJson != null) {

            return TTJSONUtil.convertJsonToCommonObj(relationInfoJson, RelationInfo.class);
        }
        return null;
    }

    public String getRelationInfoJson() {
        return relationInfoJson;
    }

    public int getStick() {
        return stick;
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

    /**
     * True only when getRelationInfo yields an object. A null relationInfoJson gives false, and so
     * does a string that TTJSONUtil turns into null.
     */
    public boolean isFriend() {
        RelationInfo relationInfo = getRelationInfo();
        return (relationInfo != null ? true : false);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Replaces the cached list; passing null makes getMemberList load the members from the
     * database on its next call.
     */
    public void setMemberList(List<Member> memberList) {
        this.memberList = memberList;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setReceiveMode(int receiveMode) {
        this.receiveMode = receiveMode;
    }

    public void setRelationInfoJson(String relationInfoJson) {
        this.relationInfoJson = relationInfoJson;
    }

    public void setStick(int stick) {
        this.stick = stick;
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


    @Override
    public String toString() {
        return TTJSONUtil.convertObjToJson(this);
    }
}
