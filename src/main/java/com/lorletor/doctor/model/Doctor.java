/*
 * Carries one doctor's record: identity, hospital and department, personal details, care-module
 * counters and scheduling text, with matching getters and setters. Every field is public, so
 * accessors and direct field writes reach the same state interchangeably, and neither path checks,
 * converts or copies a value. Most fields are Strings, even ids and numbers such as sortRank,
 * operator and avgtime, while userId and the patient counters are ints that read 0 until set.
 */
package com.lorletor.doctor.model;

import java.io.Serializable;

/**
 *	医生
 */
public class Doctor implements Serializable {

	/**
	 * A String, while userId below is an int; code joining records on either must use the matching
	 * type.
	 */
	public String staffId;

	/**
	 * A String here, whereas Department stores orgId as an int, so matching a doctor to a
	 * department's hospital needs a conversion.
	 */
	public String orgId; // 所属医院ID
	public String orgName;

	public String depId; // 科室ID
	public String depName; // 科室名称

	public String staffCode; // 员工编码 （员工号数字，登录时用）

	public String staffTypeId; // 员工类型
	public String staffTypeName; //员工类型名称 = 员工职务

	public String staffName; // 员工姓名
	public String sex; // 性别（1，男；2，女）
	public String idCard;

	public String wedlock; // 婚育状况
	public String homeAddr; // 籍贯地址
	public String folk; // 民族
	public String resideCity; // 现居地 省市区

	public String homeTel; // 员工电话
	public int userId; // user表主键
	public String eMail; // 邮箱
	public String birth; // 出生日期
	public String birthCity; // 出生地省市区
	public String spelling;
	public String imgUrl;
	public String isConsult;
	public String isReg;
	public String gootAt; // 专长
	public String staffIcon;
	public String moneyBag; // 钱包

	/** 关爱模块数据部分 **/
	public int income; // 收入
	/**
	 * These counters are independent ints; nothing here keeps chargePatientNum plus freePatientNum
	 * equal to patientNumber or keeps any of them non-negative.
	 */
	public int patientNumber; // 总患者数
	public int fans; // 粉丝数
	public int blocPatientCount; // 屏蔽患者数
	public int chargePatientNum; // 收费患者
	public int freePatientNum; // 免费患者
	public int newPatientNum; // 新增患者

	public String staffDesc;
	/**
	 * A String, so if ordered as text "10" comes before "9", unlike Department's int sortRank.
	 */
	public String sortRank;
	public String status;
	public String operator;
	public String operatorName;
	public String opTime;

	/*** 医护排班 ***/
	public String dutyDateNum;// 本星期几排班

	/**
	 * Returns the raw text; a caller wanting seconds as a number must parse it and handle null
	 * when it was never set.
	 */
	public String getAvgtime() {
		return avgtime;
	}

	public String getBirth() {
		return birth;
	}

	public String getBirthCity() {
		return birthCity;
	}

	public int getChargePatientNum() {
		return chargePatientNum;
	}

	public String getDepId() {
		return depId;
	}

	public String getDepName() {
		return depName;
	}

	public String getDutyDateNum() {
		return dutyDateNum;
	}

	public int getFans() {
		return fans;
	}

	public String getFolk() {
		return folk;
	}

	public int getFreePatientNum() {
		return freePatientNum;
	}

	public String getGootAt() {
		return gootAt;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public int getIncome() {
		return income;
	}

	public String getIsConsult() {
		return isConsult;
	}

	public String getIsReg() {
		return isReg;
	}

	public String getMoneyBag() {
		return moneyBag;
	}

	public int getNewPatientNum() {
		return newPatientNum;
	}

	public String getOpTime() {
		return opTime;
	}

	public String getOperator() {
		return operator;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public int getPatientNumber() {
		return patientNumber;
	}

	public String getResideCity() {
		return resideCity;
	}

	public String getSex() {
		return sex;
	}

	public String getSortRank() {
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

	public String getStaffId() {
		return staffId;
	}

	public String getStaffName() {
		return staffName;
	}

	public String getStaffTypeId() {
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

	public String getWedlock() {
		return wedlock;
	}

	/**
	 * Named by adding get to the field eMail unchanged; keep both spellings in step if either is
	 * renamed.
	 */
	public String geteMail() {
		return eMail;
	}

	/**
	 * Stores the text as given, with no check that it holds a number of seconds.
	 */
	public void setAvgtime(String avgtime) {
		this.avgtime = avgtime;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setBirthCity(String birthCity) {
		this.birthCity = birthCity;
	}

	public void setChargePatientNum(int chargePatientNum) {
		this.chargePatientNum = chargePatientNum;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public void setDutyDateNum(String dutyDateNum) {
		this.dutyDateNum = dutyDateNum;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public void setFolk(String folk) {
		this.folk = folk;
	}

	public void setFreePatientNum(int freePatientNum) {
		this.freePatientNum = freePatientNum;
	}

	public void setGootAt(String gootAt) {
		this.gootAt = gootAt;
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

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public void setIsConsult(String isConsult) {
		this.isConsult = isConsult;
	}

	public void setIsReg(String isReg) {
		this.isReg = isReg;
	}

	public void setMoneyBag(String moneyBag) {
		this.moneyBag = moneyBag;
	}

	public void setNewPatientNum(int newPatientNum) {
		this.newPatientNum = newPatientNum;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setPatientNumber(int patientNumber) {
		this.patientNumber = patientNumber;
	}

	public void setResideCity(String resideCity) {
		this.resideCity = resideCity;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSortRank(String sortRank) {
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

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public void setStaffTypeId(String staffTypeId) {
		this.staffTypeId = staffTypeId;
	}

	public void setStaffTypeName(String staffTypeName) {
		this.staffTypeName = staffTypeName;
	}

	/**
	 * This class never builds the value from orgId and staffCode; it stays null unless a caller
	 * sets it.
	 */
	public void setStaffUniqueId(String staffUniqueId) {
		this.staffUniqueId = staffUniqueId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setWedlock(String wedlock) {
		this.wedlock = wedlock;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	/**
	 * Declared after the accessors that use it, which Java allows. Seconds are held as text, e.g.
	 * "90" for a minute and a half.
	 */
	public String avgtime;// 平均挂号时间（单位：秒）

	/**
	 * Stored as one String that this class never splits or checks against orgId or staffCode.
	 */
	public String staffUniqueId; // 员工唯一号，组织机构编码+员工号

}
