package com.lorletor.doctor.synergy.fragment.chat;

/**
 * Nothing in this class assigns content, so it starts as null.
 */
public class ContentHolder {
    private String content;

    public String getContent() {
        return this.content;
    }
}
