package com.lorletor.doctor.model;

/**
 *	关爱模块->	用户
 */
public class CareUser {

	/**
	 * userId is a String here, while User.userId is an int.
	 */
	public String userId;	//user 表的userId
	public String userName;
}
