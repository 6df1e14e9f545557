/*
 * Serializable holder for one assessment category's name, sort order, id, type and department id.
 */
package com.lorletor.doctor.assess.bean;

import java.io.Serializable;

public class AssessCategoryBean implements Serializable {

	public String categoryName;
	public int orderNum;
	public String categoryId;
	public String categoryType;
	public String deptId;
}
