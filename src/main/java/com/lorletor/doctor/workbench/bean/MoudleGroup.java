package com.lorletor.doctor.workbench.bean;

import java.util.ArrayList;

/**
 * Groups survey templates under one illness name.
 */
public class MoudleGroup {
	public String illName;
	public ArrayList<Moudle> surveyMoudles;
	@Override
	public boolean equals(Object o) {
		if(o instanceof MoudleGroup){
			MoudleGroup mg=(MoudleGroup) o;
			// Null-safe match on illName alone; two null names are equal, and the template lists
			// are ignored.
			return mg.illName == null ? illName == null : mg.illName.equals(illName);
		}
		return false;
	}
}
