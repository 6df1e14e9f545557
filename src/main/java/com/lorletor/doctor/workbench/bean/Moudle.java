package com.lorletor.doctor.workbench.bean;

/**
 * Holds one survey template's id, name, linked illness, status and timestamps as public fields.
 */
public class Moudle {
	public String createTime;
	public String illId;
	public String illName;
	public String isUsePill;
	public String opTime;
	public String operator;
	public String remark;
	public String status;
	public int surveyMoudleId;
	public String surveyMoudleName;
}
