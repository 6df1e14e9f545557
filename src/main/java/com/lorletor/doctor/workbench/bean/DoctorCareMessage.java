/*
 * Public-field holder for one care message: its content, type, sender name, time, images, voice
 * and related ids.
 */
package com.lorletor.doctor.workbench.bean;

import java.util.List;

public class DoctorCareMessage {
	public String careCon;
	public String careConType;
	public String careId;
	public List<String> careImg;
	public List<String> careImgDesc;
	public String careTime;
	public String careToId;
	public String careWay;
	public String carerName;
	public String carerTypeName;
	public String classId;
	public String classPaper;
	public String classTitle;
	public String createTimeView;
	public String functionTypeCode;
	public String functionTypeId;
	public String imMsgId;
	public String imgUrl;
	public String orgGroupCode;
	public String remarks;
	/**
	 * Unlike the other ids, staffUserId and userId are ints, so a value that is never set reads as
	 * 0.
	 */
	public int staffUserId;
	public String status;
	public String teamRemarks;
	public int userId;
	public String userRemarks;
	public String voice;
	public double voiceLength;
}
