package com.lorletor.doctor.workbench.bean;

import java.io.Serializable;

/**
 * Serializable schedule entry with title, content, begin and creation times, status, owner user id
 * and uuid.
 */
public class UserSchedule implements Serializable {
	public String beginTime;
	public String createTime;
	public String orgGroupCode;
	public String scheduleCon;
	public String scheduleId;
	public String scheduleTitle;
	public String status;
	public String userId;
	public String uuid;
}
