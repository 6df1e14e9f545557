/*
 * Serializable department entry with name, code, id, sort order, a show flag that starts true, and
 * its list of category beans.
 */
package com.lorletor.doctor.assess.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AssessDepBean implements Serializable {

	public String deptName;
	public String deptCode;
	public int deptId;
	public int orderNum;
	public boolean isShow = true;
	public ArrayList<AssessCategoryBean> details;
}
