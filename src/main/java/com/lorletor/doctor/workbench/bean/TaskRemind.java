/*
 * Serializable reminder tile keyed by functionCode, holding counts, status text and a sort string.
 * It doubles as its own Comparator, ordering by that sort string.
 */
package com.lorletor.doctor.workbench.bean;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 便签对象，按功能编码区分
 * 
 */
public class TaskRemind implements Serializable, Comparator<TaskRemind> {
	public String functionCode;
	public String functionName;
	public String unCountStr;
	public String anCountStr;
	public String numInfo;
	public String status;
	public String sort;
	public boolean isCheck = false;

	@Override
	public int compare(TaskRemind lhs, TaskRemind rhs) {
		int result = 0;
		if (lhs.sort != null && rhs.sort != null) {
			try {
				// Sort strings are parsed as ints and subtracted; for example, sorts "3" and "5"
				// give -2. A null or non-numeric sort leaves the result at 0, so such items
				// compare as equal.
				result = Integer.parseInt(lhs.sort) - Integer.parseInt(rhs.sort);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 按functionCode判断是否相同
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof TaskRemind) {
			TaskRemind tr = (TaskRemind) o;
			if (tr.functionCode != null)
				return tr.functionCode.equals(functionCode);
		}
		return false;
	}

	@Override
	public String toString() {
		return "{functionCode:'" + functionCode + "', functionName:'" + functionName + "'}";
	}
}
