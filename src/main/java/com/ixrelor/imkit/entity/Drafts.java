/*
 * Holds a draft's text, an int status and a list of group members, with GroupInfo.Member as the
 * element type.
 */
package com.ixrelor.imkit.entity;

import java.util.List;

public class Drafts {

	private String drafftsContent;
	private int status;
	/**
	 * Stored by reference as given; null is allowed and is returned as is.
	 */
	private List<GroupInfo.Member> atPerson;
	
	public List<GroupInfo.Member> getAtPerson() {
		return atPerson;
	}
	public String getDrafftsContent() {
		return drafftsContent;
	}
	public int getStatus() {
		return status;
	}
	public void setAtPerson(List<GroupInfo.Member> atPerson) {
		this.atPerson = atPerson;
	}
	public void setDrafftsContent(String drafftsContent) {
		this.drafftsContent = drafftsContent;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
}
