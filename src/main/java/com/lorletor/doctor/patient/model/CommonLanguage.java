/*
 * Serializable bean for one stock phrase. It holds the phrase text, an int position, the owning
 * staff id and a string record id. Every field is read and written only through its plain getter
 * and setter, with no validation.
 */
package com.lorletor.doctor.patient.model;

import java.io.Serializable;

/**
 * 常用语
 */

@SuppressWarnings("serial")
public class CommonLanguage implements Serializable {

    private String content;
    private int position;
    private int staffId;
    /**
     * Kept as a String, unlike the int staffId, so it stays null until set.
     */
    private String userCommonLanguageId;

    public String getContent() {
        return content;
    }

    public int getPosition() {
        return position;
    }

    public int getStaffId() {
        return staffId;
    }

    public String getUserCommonLanguageId() {
        return userCommonLanguageId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setUserCommonLanguageId(String userCommonLanguageId) {
        this.userCommonLanguageId = userCommonLanguageId;
    }
}
