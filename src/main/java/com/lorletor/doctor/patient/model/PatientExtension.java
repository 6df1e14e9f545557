/*
 * Mutable bean of extra patient attributes: a version string, several int flags and ranks, a
 * pId/pName pair and a chat permission value. Every field has a plain getter and setter with no
 * checks. Int fields read 0 and String fields read null until set.
 */
package com.lorletor.doctor.patient.model;

public class PatientExtension {

    private String ver;
    private int isBlocService;
    private int blocRank;
    private int isPay;
    private String pId;
    private String pName;
    private int userType;
    private int classify;

    /**
     * Held as an int rather than a boolean, so any integer value can be stored.
     */
    private int canChat;

    public int getCanChat() {
        return canChat;
    }

    public void setCanChat(int canChat) {
        this.canChat = canChat;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Accessor names keep the lower-case p after get and set, following the field name pName; the
     * pId accessors below do the same.
     */
    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public int getBlocRank() {
        return blocRank;
    }

    public int getIsBlocService() {
        return isBlocService;
    }

    public void setIsBlocService(int isBlocService) {
        this.isBlocService = isBlocService;
    }

    /**
     * Pairs with getBlocRank above; both work on the blocRank field.
     */
    public void setBlocRank(int blocRank) {
        this.blocRank = blocRank;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
