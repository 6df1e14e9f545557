/*
 * Bundles a user, their doctor record and permissions, creating empty instances of all three so
 * those references start non-null.
 */
package com.lorletor.doctor.model;

/**
 * 账户信息对象
 * 
 */
public class UserInfo {

	public User user;
	public Doctor staff;
	public UserPermission userPermission;		//用户权限对象
	public String imNickName;					//IM的用户昵称
	public String staffRole;					//职务
	public String staffRoleName;				//职务名称 
	public String authenticationContent;		//用来存放认证内容
	
	public UserInfo(){
		user = new User();
		staff = new Doctor();
		userPermission = new UserPermission();
	}
}
