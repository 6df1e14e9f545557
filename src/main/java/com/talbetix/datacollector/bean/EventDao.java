/*
 * Carries one collected event as a serializable bean: what happened (type, name, extra JSON
 * parameters), where (phone name, operating system, IP, app version) and when it was collected and
 * submitted. Getters and setters only copy values. Nothing is validated or defaulted, so unset
 * strings and the JSON object stay null and numbers stay zero.
 */
package com.talbetix.datacollector.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * event bean
 */
public class EventDao implements Serializable{
    /**
     * Identifier set only through set_id; zero until then.
     */
    private  int _id ;
    private String eventType ;
    private String eventName ;
    /**
     * Free-form extra parameters, held by reference, so later changes to the passed object show
     * through here.
     */
    private JSONObject otherParams ;
    private  String phoneName ;
    private String operationSystem ;
    private String ip ;
    private long collectTime ;
    private String appVersion ;
    /**
     * EventUploader overwrites this with System.currentTimeMillis() just before a batch is
     * serialized, so an earlier value does not survive an upload.
     */
    private long submitTime ;

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JSONObject getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(JSONObject otherParams) {
        this.otherParams = otherParams;
    }

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public String getOperationSystem() {
        return operationSystem;
    }

    public void setOperationSystem(String operationSystem) {
        this.operationSystem = operationSystem;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        // Lists the id through collectTime for logging; appVersion and submitTime are not
        // included.
        return "EventDao{" +
                "_id=" + _id +
                ", eventType='" + eventType + '\'' +
                ", eventName='" + eventName + '\'' +
                ", otherParams=" + otherParams +
                ", phoneName='" + phoneName + '\'' +
                ", operationSystem='" + operationSystem + '\'' +
                ", ip='" + ip + '\'' +
                ", collectTime=" + collectTime +
                '}';
    }
}
