/*
 * Serializable header of one prescription: its codes, staff and user ids, status, and its
 * creation, validity and verification times, all as strings.
 */
package com.lorletor.doctor.workbench.bean;

import java.io.Serializable;

/**
 * 处方实体类
 * 
 */
public class Prescrible implements Serializable {

	public String beginTime;
	public String createDate4View;
	public String createTime;
	public String endTime;
	public String orgGroupCode;
	public String recipeCode;
	public String staffDesc;
	public String staffUserId;
	public String status;
	public String userId;
	public String userRecipeId;
	public String verifyStaffUserId;
	public String verifyTime;
}
