/*
 * Plain holder with the same fields and defaults as FilterState; FilterState keeps one as its
 * saved copy, and the class has no behaviour of its own.
 */
package com.lorletor.doctor.patient.filteView;

import java.util.Date;

/**
 * 记录患者列表的筛选状态
 */
public class PatientFilter {
	public Date startDate;
	public Date endDate;
	public Date joinStartDate;
	public Date joinEndDate;
	/**
	 * -1 marks an id as unselected, matching FilterState.
	 */
	public Integer statusId = -1;
	public Integer groupId = -1;
	public Integer levelId = -1;
	public Integer tagId = -1;
	public Integer doctorId = -1;
	public String firstFilter;
	public String secondFilter;
	public String thirdFilter;
	public Integer sortIndex = 0;
	public Integer selectedPos = 0;
	public String sortKey = "defulat";

	public boolean filterEnabled = false;
	public boolean onlyMine = false;
	public boolean showAll = true;
	/**
	 * 是否有默认选项
	 */
	public boolean hasDefaultItem = true;

}
