/*
 * Holds fromUid, toUid and integer audio and video lengths as a plain bean with no checks. It
 * neither implements Serializable nor extends DataSupport, so it has no save() and cannot be
 * written to an ObjectOutputStream.
 */
package com.ixrelor.imkit.entity;

public class VoipMsgContent {
	private String fromUid;
	private String toUid;
	private int audioLength;
	private int videoLength;

	public int getAudioLength() {
		return audioLength;
	}

	public String getFromUid() {
		return fromUid;
	}

	public String getToUid() {
		return toUid;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
	}

	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

}
