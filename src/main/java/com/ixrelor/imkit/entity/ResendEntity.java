/*
 * Carries the data needed to resend one message as a Serializable value: clientMsgId and msgId,
 * the content and a type string. The accessors check nothing, so any field may stay null or zero.
 */
package com.ixrelor.imkit.entity;

import java.io.Serializable;

public class ResendEntity implements Serializable {
	private long clientMsgId;
	private String content;
	private long msgId;
	private String type;

	public long getClientMsgId() {
		return clientMsgId;
	}

	public String getContent() {
		return content;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getType() {
		return type;
	}

	public void setClientMsgId(long clientMsgId) {
		this.clientMsgId = clientMsgId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setType(String type) {
		this.type = type;
	}

}
