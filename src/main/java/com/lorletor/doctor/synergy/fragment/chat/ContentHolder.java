package com.lorletor.doctor.synergy.fragment.chat;

/**
 * An extension's {"content": …}; JSON parsing fills content through setContent.
 */
public class ContentHolder {
    private String content;

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
