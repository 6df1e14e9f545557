/*
 * Holds one process-wide set of patient-list filter and sort values that views write into
 * directly, plus a private PatientFilter snapshot so pending edits can be rolled back. Callers
 * save the live values with copyToSnapshot before changing them, then either keep the changes or
 * call restoreFromSnapshot. Integer ids start at -1, the sort fields at 0, and the sort key at
 * "defulat", and reset returns them to these values.
 */
package com.lorletor.doctor.patient.filteView;

import java.util.Date;

/**
 * 过滤状态控制中心 管理全局筛选状态
 */
public class FilterState {
	/**
	 * volatile so that the double-checked lock in getInstance hands other threads a fully built
	 * object.
	 */
	private static volatile FilterState instance;
	public Date startDate;
	public Date endDate;
	public Date joinStartDate;
	public Date joinEndDate;

	/**
	 * -1 means no status is chosen; the other ids below use the same marker.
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

	private PatientFilter snapshot = new PatientFilter();

	private FilterState() {
	}

	/**
	 * Creates the single instance lazily; the second null check inside the lock stops two threads
	 * that both passed the first check from each building one.
	 */
	public static FilterState getInstance() {
		if (instance == null) {
			synchronized (FilterState.class) {
				if (instance == null) {
					instance = new FilterState();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns every field to its unselected value; unlike the field initialisers, the three text
	 * filters become empty strings rather than null.
	 */
	public void reset() {
		filterEnabled = false;
		onlyMine = false;
		showAll = true;
		hasDefaultItem = true;
		joinEndDate = null;
		joinStartDate = null;
		startDate = null;
		endDate = null;
		firstFilter = "";
		secondFilter = "";
		thirdFilter = "";
		statusId = -1;
		levelId = -1;
		groupId = -1;
		tagId = -1;
		doctorId = -1;
		sortIndex = 0;
		selectedPos = 0;
		sortKey = "defulat";
	}

	/**
	 * Copies field by field; Date fields are assigned by reference, so both copies share the same
	 * Date objects.
	 */
	public void copyToSnapshot() {
		if (snapshot == null) {
			snapshot = new PatientFilter();
		}
		snapshot.filterEnabled = this.filterEnabled;
		snapshot.onlyMine = this.onlyMine;
		snapshot.showAll = this.showAll;
		snapshot.hasDefaultItem = this.hasDefaultItem;
		snapshot.joinEndDate = this.joinEndDate;
		snapshot.joinStartDate = this.joinStartDate;
		snapshot.startDate = this.startDate;
		snapshot.endDate = this.endDate;
		snapshot.firstFilter = this.firstFilter;
		snapshot.secondFilter = this.secondFilter;
		snapshot.thirdFilter = this.thirdFilter;
		snapshot.statusId = this.statusId;
		// levelId and groupId are stored in each other's snapshot fields, and restoreFromSnapshot
		// swaps them back, so a copy followed by a restore returns both unchanged.
		snapshot.groupId = this.levelId;
		snapshot.levelId = this.groupId;
		snapshot.tagId = this.tagId;
		snapshot.doctorId = this.doctorId;
		snapshot.sortIndex = this.sortIndex;
		snapshot.selectedPos = this.selectedPos;
		snapshot.sortKey = this.sortKey;
	}

	/**
	 * Overwrites the live values with the saved ones, or falls back to reset when no snapshot
	 * exists.
	 */
	public void restoreFromSnapshot() {
		if (snapshot != null) {
			this.filterEnabled = snapshot.filterEnabled;
			this.onlyMine = snapshot.onlyMine;
			this.showAll = snapshot.showAll;
			this.hasDefaultItem = snapshot.hasDefaultItem;
			this.joinEndDate = snapshot.joinEndDate;
			this.joinStartDate = snapshot.joinStartDate;
			this.startDate = snapshot.startDate;
			this.endDate = snapshot.endDate;
			this.firstFilter = snapshot.firstFilter;
			this.secondFilter = snapshot.secondFilter;
			this.thirdFilter = snapshot.thirdFilter;
			this.statusId = snapshot.statusId;
			this.levelId = snapshot.groupId;
			this.groupId = snapshot.levelId;
			this.tagId = snapshot.tagId;
			this.doctorId = snapshot.doctorId;
			this.sortIndex = snapshot.sortIndex;
			this.selectedPos = snapshot.selectedPos;
			this.sortKey = snapshot.sortKey;
		} else {
			reset();
		}
	}

}
