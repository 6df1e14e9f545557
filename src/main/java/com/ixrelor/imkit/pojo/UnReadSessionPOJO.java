/*
 * Adds a message id, a list of sessions and a list of removed sessions to the base response.
 * Removed sessions come as SessionName wrappers that hold only a name string, not full Session
 * objects.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.Session;

import java.util.List;

public class UnReadSessionPOJO extends BasePOJO {
    private long msgId;
    /**
     * These lists are public and also have getters and setters, so both routes read and write the
     * same field.
     */
    public List<SessionName> removesessions;
    public List<Session> sessions;

    public long getMsgId() {
        return msgId;
    }

    public List<SessionName> getRemovesessions() {
        return removesessions;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setRemovesessions(List<SessionName> removesessions) {
        this.removesessions = removesessions;
    }

    public void setSessions(List<Session> sessions) {
        this.sessions = sessions;
    }

    public static class SessionName {
        private String sessionName;

        public String getSessionName() {
            return sessionName;
        }

        public void setSessionName(String sessionName) {
            this.sessionName = sessionName;
        }
    }
}
