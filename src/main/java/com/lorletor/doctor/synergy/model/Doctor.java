/*
 * Mutable bean of a staff member's profile fields, with department and organisation data, each
 * field a private member with a plain setter and getter and nothing else. There is no constructor
 * logic, no validation and no equals override. Unset ints read 0, unset strings read null, and two
 * instances are equal only when they are the same object.
 */
package com.lorletor.doctor.synergy.model;

public class Doctor {

    /**
     * Int fields default to 0, so a value that was never set cannot be told apart from a real 0.
     */
    private int avgtime;
    private int beReservedRegNum;
    private String birth;
    private String birthCity;
    private int canRegNum;
    private int depId;
    private String depName;
    private String depPhone;
    private int dutyDateNum;
    /**
     * The field is eMail but its accessors are setEMail and getEMail. Anything that maps by
     * accessor name sees EMail, while mapping by field name sees eMail.
     */
    private String eMail;
    private int fans;
    private int folk;
    private String gootAt;
    private int healtyUserNumber;
    private String homeAddr;
    private String homeTel;
    private String idCard;
    private String isConsult;
    /**
     * isFavor and isUserDoctorReation are int, while the other is-prefixed fields are String.
     * These two are tested by number rather than by string comparison.
     */
    private int isFavor;
    private String isOpenHealty;
    private String isProvider;
    private String isRecommend;
    private String isReg;
    private String isSaler;
    private int isUserDoctorReation;
    private String mobile;
    private String moneyBag;
    private String opTime;
    /**
     * This class spells it operator, unlike opeator in AssignGroup and GroupMember. Code that maps
     * between these models must use each name as written.
     */
    private int operator;
    private String operatorName;
    private int orgId;
    private String orgName;
    private String resideCity;
    private String sex;
    private int sortRank;
    private String spelling;
    private String staffCode;
    private String staffDesc;
    private String staffIcon;
    /**
     * staffId and userId are int here but long in AssignGroup. Copying from there needs a cast,
     * which keeps only the low 32 bits.
     */
    private int staffId;
    private String staffName;
    private String staffPermitNo;
    private int staffTypeId;
    private String staffTypeName;
    private String staffUniqueId;
    private String status;
    private int userId;
    private int wedlock;

    public void setAvgtime(int avgtime) {
        this.avgtime = avgtime;
    }

    public void setBeReservedRegNum(int beReservedRegNum) {
        this.beReservedRegNum = beReservedRegNum;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setBirthCity(String birthCity) {
        this.birthCity = birthCity;
    }

    public void setCanRegNum(int canRegNum) {
        this.canRegNum = canRegNum;
    }

    public void setDepId(int depId) {
        this.depId = depId;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public void setDepPhone(String depPhone) {
        this.depPhone = depPhone;
    }

    public void setDutyDateNum(int dutyDateNum) {
        this.dutyDateNum = dutyDateNum;
    }

    /**
     * Stores whatever is passed, including null. No setter in this class checks or trims its
     * argument.
     */
    public void setEMail(String eMail) {
        this.eMail = eMail;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setFolk(int folk) {
        this.folk = folk;
    }

    public void setGootAt(String gootAt) {
        this.gootAt = gootAt;
    }

    public void setHealtyUserNumber(int healtyUserNumber) {
        this.healtyUserNumber = healtyUserNumber;
    }

    public void setHomeAddr(String homeAddr) {
        this.homeAddr = homeAddr;
    }

    public void setHomeTel(String homeTel) {
        this.homeTel = homeTel;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIsConsult(String isConsult) {
        this.isConsult = isConsult;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public void setIsOpenHealty(String isOpenHealty) {
        this.isOpenHealty = isOpenHealty;
    }

    public void setIsProvider(String isProvider) {
        this.isProvider = isProvider;
    }

    public void setIsRecommend(String isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setIsReg(String isReg) {
        this.isReg = isReg;
    }

    public void setIsSaler(String isSaler) {
        this.isSaler = isSaler;
    }

    public void setIsUserDoctorReation(int isUserDoctorReation) {
        this.isUserDoctorReation = isUserDoctorReation;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMoneyBag(String moneyBag) {
        this.moneyBag = moneyBag;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setResideCity(String resideCity) {
        this.resideCity = resideCity;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSortRank(int sortRank) {
        this.sortRank = sortRank;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public void setStaffDesc(String staffDesc) {
        this.staffDesc = staffDesc;
    }

    public void setStaffIcon(String staffIcon) {
        this.staffIcon = staffIcon;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setStaffPermitNo(String staffPermitNo) {
        this.staffPermitNo = staffPermitNo;
    }

    public void setStaffTypeId(int staffTypeId) {
        this.staffTypeId = staffTypeId;
    }

    public void setStaffTypeName(String staffTypeName) {
        this.staffTypeName = staffTypeName;
    }

    public void setStaffUniqueId(String staffUniqueId) {
        this.staffUniqueId = staffUniqueId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWedlock(int wedlock) {
        this.wedlock = wedlock;
    }

    public int getAvgtime() {
        return avgtime;
    }

    public int getBeReservedRegNum() {
        return beReservedRegNum;
    }

    public String getBirth() {
        return birth;
    }

    public String getBirthCity() {
        return birthCity;
    }

    public int getCanRegNum() {
        return canRegNum;
    }

    public int getDepId() {
        return depId;
    }

    public String getDepName() {
        return depName;
    }

    public String getDepPhone() {
        return depPhone;
    }

    public int getDutyDateNum() {
        return dutyDateNum;
    }

    /**
     * Returns the stored reference as is, which is null until setEMail runs.
     */
    public String getEMail() {
        return eMail;
    }

    public int getFans() {
        return fans;
    }

    public int getFolk() {
        return folk;
    }

    public String getGootAt() {
        return gootAt;
    }

    public int getHealtyUserNumber() {
        return healtyUserNumber;
    }

    public String getHomeAddr() {
        return homeAddr;
    }

    public String getHomeTel() {
        return homeTel;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIsConsult() {
        return isConsult;
    }

    public int getIsFavor() {
        return isFavor;
    }

    public String getIsOpenHealty() {
        return isOpenHealty;
    }

    public String getIsProvider() {
        return isProvider;
    }

    public String getIsRecommend() {
        return isRecommend;
    }

    public String getIsReg() {
        return isReg;
    }

    public String getIsSaler() {
        return isSaler;
    }

    public int getIsUserDoctorReation() {
        return isUserDoctorReation;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMoneyBag() {
        return moneyBag;
    }

    public String getOpTime() {
        return opTime;
    }

    public int getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getResideCity() {
        return resideCity;
    }

    public String getSex() {
        return sex;
    }

    public int getSortRank() {
        return sortRank;
    }

    public String getSpelling() {
        return spelling;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public String getStaffDesc() {
        return staffDesc;
    }

    public String getStaffIcon() {
        return staffIcon;
    }

    public int getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStaffPermitNo() {
        return staffPermitNo;
    }

    public int getStaffTypeId() {
        return staffTypeId;
    }

    public String getStaffTypeName() {
        return staffTypeName;
    }

    public String getStaffUniqueId() {
        return staffUniqueId;
    }

    public String getStatus() {
        return status;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Like every getter here, returns the field directly with no defaulting or formatting, so it
     * is 0 if never set.
     */
    public int getWedlock() {
        return wedlock;
    }
}
