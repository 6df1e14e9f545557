/*
 * Holds one message: its id, type codes, sender, text and source-table link, with time kept both
 * as a String and as long timestamps.
 */
package com.lorletor.doctor.model;

import java.io.Serializable;

/**
 * 消息具体对象
 *
 */
public class LetterMsg implements Serializable{

	public String msgId;				//消息ID uid+timestamp
	public String msgType;
	public String typeCode;
	public String doThing;
	public String userName;
	public String msgContent;
	public long timeStamp;
	public int userId;					//患者或客服ID
	public String sourceTable;			//消息对应的表
	public String sourceId;				//消息对应表的ID
	public String createTime;
	public long createTimestamp;
}
