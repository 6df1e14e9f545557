/*
 * Holds a care team's id and name, both plain Strings.
 */
package com.lorletor.doctor.model;

/**
 *	关爱模块->	团队
 */
public class CareTeam {

	public String teamId;
	public String teamName;
}
