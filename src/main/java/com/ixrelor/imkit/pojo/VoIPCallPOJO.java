/*
 * Adds a message id and a uid string to the shared action, code and message response fields.
 */
package com.ixrelor.imkit.pojo;

public class VoIPCallPOJO extends BasePOJO {
    private long msgId;
    private String uid;

    public long getMsgId() {
        return msgId;
    }

    public String getUid() {
        return uid;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
