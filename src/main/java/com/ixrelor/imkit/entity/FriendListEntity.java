/*
 * Holds one friend group together with the friends in it as a Serializable object graph. The outer
 * object carries the group's id, name and default-name flag, and relationList holds the nested
 * FriendEntity records. Both levels implement Serializable, so the whole group can be serialized
 * as long as the List put into relationList is itself serializable.
 */
package com.ixrelor.imkit.entity;

import java.io.Serializable;
import java.util.List;

public class FriendListEntity implements Serializable {

    /**
     * The group id is a String here, while FriendEntity.relationGroupId and
     * FriendGroupEntity.relationGroupId are long, so comparing them needs a conversion.
     */
    private String relationGroupId;
    private int defaultNameFlag;
    private String relationGroupName;

    /**
     * The setter and getter pass this reference through unchanged, so changes that any holder
     * makes to the list show up in this object.
     */
    private List<FriendEntity> relationList;

    public int getDefaultNameFlag() {
        return defaultNameFlag;
    }

    public String getRelationGroupId() {
        return relationGroupId;
    }

    public String getRelationGroupName() {
        return relationGroupName;
    }

    public List<FriendEntity> getRelationList() {
        return relationList;
    }

    public void setDefaultNameFlag(int defaultNameFlag) {
        this.defaultNameFlag = defaultNameFlag;
    }

    public void setRelationGroupId(String relationGroupId) {
        this.relationGroupId = relationGroupId;
    }

    public void setRelationGroupName(String relationGroupName) {
        this.relationGroupName = relationGroupName;
    }

    public void setRelationList(List<FriendEntity> relationList) {
        this.relationList = relationList;
    }

    /**
     * Declared as a static nested class, so an instance can be created and serialized without an
     * enclosing FriendListEntity.
     */
    public static class FriendEntity implements Serializable {
        private String userName;

        private String imNumber;
        /**
         * isPass is held as a String rather than a boolean, so its value is whatever text the
         * setter received.
         */
        private String isPass;
        private String mobile;
        private String nickName;
        /**
         * createDate and relationModified are kept as long values and stored as given, with no
         * conversion in this class.
         */
        private long createDate;
        private String relationName;
        private String relationAvatar;
        /**
         * This is a long, unlike the String relationGroupId of the enclosing list.
         */
        private long relationGroupId;
        private String appName;
        private String remark;
        private String tag;
        /**
         * id is kept beside imNumber and userName, and the class checks no relation among the
         * three.
         */
        private long id;
        private long relationModified;

        public String getAppName() {
            return appName;
        }

        public long getCreateDate() {
            return createDate;
        }

        public long getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickName() {
            return nickName;
        }

        public String getRelationAvatar() {
            return relationAvatar;
        }

        public long getRelationGroupId() {
            return relationGroupId;
        }

        public long getRelationModified() {
            return relationModified;
        }

        public String getRelationName() {
            return relationName;
        }

        public String getRemark() {
            return remark;
        }

        public String getTag() {
            return tag;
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

        public void setId(long id) {
            this.id = id;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setRelationAvatar(String relationAvatar) {
            this.relationAvatar = relationAvatar;
        }

        public void setRelationGroupId(long relationGroupId) {
            this.relationGroupId = relationGroupId;
        }

        public void setRelationModified(long relationModified) {
            this.relationModified = relationModified;
        }

        public void setRelationName(String relationName) {
            this.relationName = relationName;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getImNumber() {
            return imNumber;
        }

        public void setImNumber(String imNumber) {
            this.imNumber = imNumber;
        }

        public String getIsPass() {
            return isPass;
        }

        public void setIsPass(String isPass) {
            this.isPass = isPass;
        }
    }
}
