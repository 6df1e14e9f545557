/*
 * Serializable task entry linking a schedule, a survey and a user, with title, content, status and
 * times as strings.
 */
package com.lorletor.doctor.workbench.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TaskBean implements Serializable {
	public String beginTime;
	public String createTime;
	public String date;
	/**
	 * Filled from the JSON key userName.
	 */
	@JsonProperty("userName")
	public String patientName;
	public String scheduleCon;
	public String scheduleId;
	public String scheduleTitle;
	public String status;
	public String statusStr;
	public String surveryMoudleId;
	public String surveyId;
	public String userId;
	public String surveyTaskId;
}
