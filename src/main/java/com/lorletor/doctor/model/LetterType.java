/*
 * Groups messages of one type with a read flag, a count and the newest message.
 */
package com.lorletor.doctor.model;

import java.io.Serializable;

/**
 * 消息类型或分类
 *
 */
public class LetterType implements Serializable{

	public String typeCode;
	public String typeName;
	public int status;				//消息读取状态 0:已读     1:未读
	public int typeCount;
	public LetterMsg lastMsg;		//最新消息
	
}
