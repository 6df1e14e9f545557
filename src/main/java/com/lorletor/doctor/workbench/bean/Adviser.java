/*
 * Serializable holder for a staff member's id, name and user id.
 */
package com.lorletor.doctor.workbench.bean;

import java.io.Serializable;

public class Adviser implements Serializable {
	public String STAFF_ID;
	public String STAFF_NAME;
	public String USER_ID;
}
