/*
 * Holds one user's account, personal and delivery-address fields as public values read and written
 * directly, plus a toString that prints them. Most fields are Strings, including status, sex and
 * loginCount; userId and userTypeId are the only ints and read 0 until set.
 */
package com.lorletor.doctor.model;

import java.io.Serializable;

/**
 * 用户对象
 */
public class User implements Serializable {

	/***** 收货地址信息 ********/
	public String addrNumber;			// 邮编编号
	public String addrPro;				// 省份
	public String addrCity;				// 地级市
	public String addrCounty;			// 县
	public String homeAddr;				// 现居住地址(详细地址)   ->详细街道地址描述包括小区楼号
	public String homeAddrNum;			// 收货人地址门牌号    
	public String unitAddr;				// 工作单位
	public String addrTypeCode;			// 地址类别CODE
	public String addrXiang;
	public String addrVill;
	
	/***** 设备信息 ********/
	public String deviceToken;			// 设备token
	
	/***** 个人信息（在个人信息界面） ********/
	public String ybType;				// 医保类型
	public String ybTypeCode;			// 医保类型CODE
	public String folk;					// 民族
	public String vocation;				// 行业
	public String moneyBag;				// 钱包表的ID
	
	
	
	/*** 用户表 ***/
	public int userId;	
	public String userCode;				//  用户编号
	public String regWay;
	public String userName;				//  真实姓名
	public String nickName;				// 用户昵称
	/**
	 * A String code, so compare with "1", not the number 1.
	 */
	public String sex;					// 性别（1，男；2，女）
	public String idCard;
	public String isActive;
	public String isOnline;
	/**
	 * Reads 0 when never set, which matches none of the codes 1, 2, 3 or -1.
	 */
	public int userTypeId;				// 用户类型 1患者；2关爱用户；3医生； -1注册用户
	public String logonAcct;			// 用户名 （员工号数字，医生登录时用；手机号，用户登录时用）
	public String logonPwd;				// 用户密码
	public String status;				// 用户状态（1，正常；0，失效或注销）
	public String mobile;
	/**
	 * Two-digit String codes, so "01" and "1" do not match.
	 */
	public String wedlock;				// 婚育状况（01、未婚；02、已婚；03、其他；）
	public String homeTel;				// 家庭电话
	public String eMail;				// 邮箱
	public String orgId;
	public String birth;				// 出生日期
	
	public String q1;
	public String a1;
	public String q2;
	public String a2;
	public String depId;				// 医生用的 科室ID
	/**
	 * A String, so counting a login means parsing, incrementing and writing the text back.
	 */
	public String loginCount;			// 登录次数
	public String opTime;
	public String operator;
	public String createTime;
	public String imgUrl;

	@Override
	public String toString() {
		// Concatenates each field as name=value in roughly alphabetical order; a null field prints
		// as the text null, and a newly added field appears only if added here too.
		return "User [a1=" + a1 + ", a2=" + a2	
				+ ", addrCity=" + addrCity + ", addrCounty=" + addrCounty	
				+ ", addrNumber=" + addrNumber + ", addrPro=" + addrPro
				+ ", addrTypeCode=" + addrTypeCode 		
				+ ", addrVill=" + addrVill + ", addrXiang=" + addrXiang
				+ ", birth=" + birth + ", createTime=" + createTime
				+ ", depId=" + depId + ", deviceToken=" + deviceToken	
				+ ", eMail=" + eMail+ ", folk=" + folk
				+ ", homeAddr=" + homeAddr + ", homeAddrNum=" + homeAddrNum
				+ ", homeTel=" + homeTel + ", idCard=" + idCard + ", imgUrl=" + imgUrl				
				+ ", isActive=" + isActive + ", isOnline=" + isOnline
				+ ", loginCount=" + loginCount + ", logonAcct=" + logonAcct
				+ ", logonPwd=" + logonPwd + ", mobile=" + mobile
				+ ", moneyBag=" + moneyBag + ", nickName=" + nickName
				+ ", opTime=" + opTime + ", operator=" + operator + ", orgId=" + orgId				
				+ ", q1=" + q1 + ", q2=" + q2
				+ ", regWay=" + regWay + ", sex=" + sex
				+ ", status=" + status + ", unitAddr=" + unitAddr+ ", userCode=" + userCode		
				+ ", userId=" + userId + ", userName=" + userName 
				+ ", userTypeId=" + userTypeId	
				+ ", vocation=" + vocation + ", wedlock=" + wedlock
				+ ", ybType=" + ybType + ", ybTypeCode=" + ybTypeCode + "]";
	}

	
}
