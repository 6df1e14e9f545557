/*
 * Stores, through LitePal, a userName together with two long bounds, maxScore and minScore. The
 * setters do not check that minScore stays at or below maxScore.
 */
package com.ixrelor.imkit.entity;

import org.litepal.crud.DataSupport;

public class UnfinishedSession extends DataSupport {
	private long maxScore;
	private long minScore;
	private String userName;

	public long getMaxScore() {
		return maxScore;
	}

	public long getMinScore() {
		return minScore;
	}

	public String getUserName() {
		return userName;
	}

	public void setMaxScore(long maxScore) {
		this.maxScore = maxScore;
	}

	public void setMinScore(long minScore) {
		this.minScore = minScore;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
