/*
 * Template record holding just an id and a name behind getters and setters.
 */
package com.lorletor.doctor.workbench.bean;

/**
 * 处方模板实体类
 * 
 */

public class
PrescribleMode {
	private String ID;
	private String NAME;

	public String getID() {
		return ID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

}
