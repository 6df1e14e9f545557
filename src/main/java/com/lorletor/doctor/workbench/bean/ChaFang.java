/*
 * Serializable record of one filled survey entry, holding ids, display names, status and fill time
 * as strings behind plain getters and setters.
 */
package com.lorletor.doctor.workbench.bean;

import java.io.Serializable;

public class ChaFang implements Serializable {

	private String statusName;
	private String SurveyId;
	private String moudleName;
	private String userName;
	private String status;
	private String userId;
	/**
	 * fillTime is kept as plain text; no date parsing happens here.
	 */
	private String fillTime;

	public String getFillTime() {
		return fillTime;
	}

	public String getMoudleName() {
		return moudleName;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getSurveyId() {
		return SurveyId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setFillTime(String fillTime) {
		this.fillTime = fillTime;
	}

	public void setMoudleName(String moudleName) {
		this.moudleName = moudleName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}


	public void setSurveyId(String surveyId) {
		// The assignment needs no this. because the field name differs in case from the parameter
		// name.
		SurveyId = surveyId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
