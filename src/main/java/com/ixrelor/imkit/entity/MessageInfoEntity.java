/*
 * Carries per-message metadata as a Serializable bean: the session name and userName, alert text,
 * nickname, tag, url, and three lists of user names called atUsers, readUsers and alertUsers.
 */
package com.ixrelor.imkit.entity;

import java.io.Serializable;
import java.util.List;

public class MessageInfoEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes; without it, Java would derive an id from the class shape.
     */
    private static final long serialVersionUID = 1L;


    /**
     * The list setters store the caller's reference, so later changes the caller makes to that
     * list appear through the getters, and a null list stays null.
     */
    private List<String> atUsers;
    private String sessionName;
    private String userName;

    private String alertContent;
    private List<String> readUsers;
    private String tag;
    private List<String> alertUsers;


    private String nickName;
    private String url;

    public String getAlertContent() {
        return alertContent;
    }

    public List<String> getAlertUsers() {
        return alertUsers;
    }

    public List<String> getAtUsers() {
        return atUsers;
    }

    public String getNickName() {
        return nickName;
    }

    public List<String> getReadUsers() {
        return readUsers;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public void setAlertContent(String alertContent) {
        this.alertContent = alertContent;
    }

    public void setAlertUsers(List<String> alertUsers) {
        this.alertUsers = alertUsers;
    }

    public void setAtUsers(List<String> atUsers) {
        this.atUsers = atUsers;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setReadUsers(List<String> readUsers) {
        this.readUsers = readUsers;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
