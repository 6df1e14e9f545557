/*
 * Holds a conversation summary as a Serializable value: display data such as avatar and nickName,
 * numbers such as count, modified and score, and the last message as a MessageItem object. Each
 * member is a plain getter or setter with no checks or derived values.
 */
package com.ixrelor.imkit.entity;

import java.io.Serializable;

public class Session implements Serializable {
	private String avatar;
	private int count;
	private String extension;
	/**
	 * Because Session is Serializable, serializing an instance whose lastMsg is non-null succeeds
	 * only if MessageItem is serializable too; otherwise Java throws NotSerializableException.
	 */
	private MessageItem lastMsg;
	private long modified;
	private int muteNotification;
	private String nickName;
	private long score;
	private String sessionName;
	private int stick;
	private String tag;

	public String getAvatar() {
		return avatar;
	}

	public int getCount() {
		return count;
	}

	public String getExtension() {
		return extension;
	}

	public MessageItem getLastMsg() {
		return lastMsg;
	}

	public long getModified() {
		return modified;
	}

	public int getMuteNotification() {
		return muteNotification;
	}

	public String getNickName() {
		return nickName;
	}

	public long getScore() {
		return score;
	}

	public String getSessionName() {
		return sessionName;
	}

	public int getStick() {
		return stick;
	}

	public String getTag() {
		return tag;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setLastMsg(MessageItem lastMsg) {
		this.lastMsg = lastMsg;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public void setMuteNotification(int muteNotification) {
		this.muteNotification = muteNotification;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public void setStick(int stick) {
		this.stick = stick;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
