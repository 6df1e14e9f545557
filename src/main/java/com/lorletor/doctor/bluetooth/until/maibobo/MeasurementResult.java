/*
 * Serializable record of one measurement: person and record ids, shrink, diastole, heart-rate and
 * pulse readings, creation and update times, equipment, result, upload and remark details. Only
 * checkShrink, checkDiastole, checkHeartRate and note have setters; every other field keeps its
 * default of null, 0 or false.
 */
package com.lorletor.doctor.bluetooth.until.maibobo;

import java.io.Serializable;

public class MeasurementResult implements Serializable{
	private String personId;//本地id

	private int recordId;
	private int checkShrink;
	private int checkDiastole;
	private int checkHeartRate;
	private int pulse;
	/**
	 * createTime is a long while updateTime and uploadDate are Strings, so they need different
	 * handling when compared.
	 */
	private long createTime;
	private String updateTime;
	private String testDataId;//记录id
	private String equipType;
	private String equipPid;
	private String checkResult;
	private boolean isUpload;
	private String uploadDate;
	private String medicalRecordRemark;
	private String checkAutoFrom;
	private String checkAutoFlag;
	private String note;
	public void setCheckDiastole(int checkDiastole) {
		this.checkDiastole = checkDiastole;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCheckShrink(int checkShrink) {
		this.checkShrink = checkShrink;
	}
	public void setCheckHeartRate(int checkHeartRate){this.checkHeartRate=checkHeartRate;}
	@Override
	public String toString() {
		// Prints recordId under the label _id and leaves note out.
		return "MeasurementResult [personId=" + personId + ", _id=" + recordId
				+ ", checkShrink=" + checkShrink + ", checkDiastole="
				+ checkDiastole + ", checkHeartRate=" + checkHeartRate + ", pulse="
				+ pulse + ", createTime=" + createTime + ", updateTime="
				+ updateTime + ", testDataId=" + testDataId + ", equipType="
				+ equipType + ", equipPid=" + equipPid + ", checkResult="
				+ checkResult + ", isUpload=" + isUpload + ", uploadDate="
				+ uploadDate + ", medicalRecordRemark=" + medicalRecordRemark
				+ ", checkAutoFrom=" + checkAutoFrom + ", checkAutoFlag="
				+ checkAutoFlag + "]";
	}

}
