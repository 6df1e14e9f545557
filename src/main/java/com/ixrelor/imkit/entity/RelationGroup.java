/*
 * Persists a named relation group for a user through LitePal: extending DataSupport maps each
 * private field to a table column, and save() or the other DataSupport calls store it. The
 * accessors only get and set fields and check nothing.
 */
package com.ixrelor.imkit.entity;

import org.litepal.crud.DataSupport;

public class RelationGroup extends DataSupport {

	private long relationGroupId;
	private String relationGroupName;
	private int defaultNameFlag;
	private String userName;

	public int getDefaultNameFlag() {
		return defaultNameFlag;
	}

	public long getRelationGroupId() {
		return relationGroupId;
	}

	public String getRelationGroupName() {
		return relationGroupName;
	}

	public String getUserName() {
		return userName;
	}

	public void setDefaultNameFlag(int defaultNameFlag) {
		this.defaultNameFlag = defaultNameFlag;
	}

	public void setRelationGroupId(long relationGroupId) {
		this.relationGroupId = relationGroupId;
	}

	public void setRelationGroupName(String relationGroupName) {
		this.relationGroupName = relationGroupName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
