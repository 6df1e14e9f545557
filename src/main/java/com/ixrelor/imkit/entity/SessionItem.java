/*
 * Represents one conversation row that LitePal stores and that Android components pass to each
 * other as a Parcelable. Drafts, the last MessageItem and the extension are kept as JSON strings
 * and parsed again on each get. creatSessionItem, saveDrafts and setMuteNotification match stored
 * rows by oppositeName and read or write them through SessionDao and GroupInfoDao. The other
 * setters change only this instance until save() is called.
 */
package com.ixrelor.imkit.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.Comparator;

import org.litepal.crud.DataSupport;

/**
 * 会话
 * 
 */
public class SessionItem extends DataSupport implements Comparator<SessionItem>, Parcelable {
	private int id;
	private String userName;
	private String nickName;
	private String oppositeName;
	private String content;
	private long time;
	private long modified;
	private long score;
	private String extension;
	private int unread;
	private String drafts;
	private String tag;
	private String lastMsgJson;
	private String lastMsgType;
	private boolean hasAtMe;
	private int stick;
	private int muteNotification;

	public SessionItem() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
	 * must go at the same position in the other, or later values land in the wrong fields.
	 */
	private SessionItem(Parcel in) {
		userName = in.readString();
		nickName = in.readString();
		oppositeName = in.readString();
		content = in.readString();
		time = in.readLong();
		modified = in.readLong();
		score = in.readLong();
		unread = in.readInt();
		drafts = in.readString();
		tag = in.readString();
		lastMsgJson = in.readString();
		lastMsgType = in.readString();
	}

	public static final Creator<SessionItem> CREATOR = new Creator<SessionItem>() {
		@Override
		public SessionItem createFromParcel(Parcel source) {
			return new SessionItem(source);
		}

		@Override
		public SessionItem[] newArray(int size) {
			return new SessionItem[size];

		}
	};

	/**
	 * Returns the stored item that SessionDao finds for oppositeName. Otherwise it returns a new,
	 * unsaved item that carries only oppositeName, and the caller must save() it to persist it.
	 */
	public static SessionItem creatSessionItem(String oppositeName) {
		SessionItem sessionItem = SessionDao.getInstance().exist(oppositeName);
		if (sessionItem == null) {
			sessionItem = new SessionItem();
			sessionItem.setOppositeName(oppositeName);
		}
		return sessionItem;
	}

	/**
	 * Orders by time, oldest first: comparing an item with time 200 against one with time 100
	 * returns 1, so a sort puts the second item before the first.
	 */
	@Override
	public int compare(SessionItem user1, SessionItem user2) {
		long time1 = user1.getTime();
		long time2 = user2.getTime();
		if (time1 > time2) {
			return 1;
		} else if (time1 < time2) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return false;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Parses the stored JSON into a new Drafts object on each call. A null or empty string,
	 * including the empty string saveDrafts stores for null, yields null.
	 */
	public Drafts getDrafts() {

		if (!TextUtils.isEmpty(drafts)) {

			return JSON.parseObject(drafts, Drafts.class);
		} else {
			return null;
		}
	}

	/**
	 * An empty extension string is reported as null, so getExtensionEntity returns null both when
	 * the extension is empty and when it is absent.
	 */
	public String getExtension() {

		if (extension != null && extension.isEmpty()) {
			return null;
		}
		return extension;
	}

	public <T> T getExtensionEntity(Class<T> clazz) {
		if (getExtension() != null) {
			return TTJSONUtil.convertJsonToCommonObj(getExtension(), clazz);
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public MessageItem getLastMsg() {
		MessageItem msg = null;
		if (lastMsgJson != null) {
			msg = TTJSONUtil.convertJsonToCommonObj(lastMsgJson, MessageItem.class);
		}
		return msg;
	}

	public String getLastMsgJson() {
		return lastMsgJson;
	}

	public String getLastMsgType() {
		return lastMsgType;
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

	public String getOppositeName() {
		return oppositeName;
	}

	public long getScore() {
		return score;
	}

	public int getStick() {
		return stick;
	}

	public String getTag() {
		return tag;
	}

	public long getTime() {
		return time;
	}

	public int getUnread() {
		return unread;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		if (oppositeName.contains("@ChatRoom") || oppositeName.contains("@SuperGroup")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isHasAtMe() {
		return hasAtMe;
	}

	public boolean isHasDrafts() {
		if (!TextUtils.isEmpty(drafts)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes to the stored row found by this item's oppositeName, not to this instance, and does
	 * nothing if no such row exists. A null Drafts is stored as an empty string.
	 */
	public void saveDrafts(Drafts drafts) {
		SessionItem sessionItem = SessionDao.getInstance().exist(oppositeName);
		if (sessionItem != null) {
			if (drafts != null) {
				sessionItem.drafts = JSON.toJSONString(drafts);
			} else {
				sessionItem.drafts = "";
			}
			sessionItem.save();
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setHasAtMe(boolean hasAtMe) {
		this.hasAtMe = hasAtMe;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * A null message is ignored, so the previous lastMsgJson stays in place.
	 */
	public void setLastMsg(MessageItem msg) {
		if (msg != null) {
			setLastMsgJson(TTJSONUtil.convertObjToJson(msg));
		}
	}

	public void setLastMsgJson(String lastMsgJson) {
		this.lastMsgJson = lastMsgJson;
	}

	public void setLastMsgType(String lastMsgType) {
		this.lastMsgType = lastMsgType;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	/**
	 * Also copies the value into the stored GroupInfo for oppositeName and saves that row at once.
	 * This item's own field is stored only when its own save() is called.
	 */
	public void setMuteNotification(int receiveMode) {
		this.muteNotification = receiveMode;
		GroupInfo groupInfo = GroupInfoDao.getInstance().getGroupInfo(oppositeName);
		if (groupInfo != null) {
			groupInfo.setReceiveMode(receiveMode);
			groupInfo.save();
		}

	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOppositeName(String oppositeName) {
		this.oppositeName = oppositeName;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public void setStick(int stick) {
		this.stick = stick;

	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUnread(int unread) {
		this.unread = unread;

	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Writes twelve fields; id, extension, hasAtMe, stick and muteNotification are not written, so
	 * an item rebuilt from the parcel holds default values for them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeString(oppositeName);
		dest.writeString(content);
		dest.writeLong(time);
		dest.writeLong(modified);
		dest.writeLong(score);
		dest.writeInt(unread);
		dest.writeString(drafts);
		dest.writeString(tag);
		dest.writeString(lastMsgJson);
		dest.writeString(lastMsgType);
	}

}
