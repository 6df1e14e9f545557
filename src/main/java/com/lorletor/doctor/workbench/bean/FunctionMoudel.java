/*
 * Serializable description of one feature entry: its icon, name, area enums and display flags,
 * with equality decided by funID alone.
 */
package com.lorletor.doctor.workbench.bean;

import java.io.Serializable;

/**
 * 功能模块
 * 
 */
public class FunctionMoudel implements Serializable {
	/**
	 * Areas a function can belong to; SHOW and NO_SHOW are also used as showClassID values, which
	 * default to NO_SHOW.
	 */
	public enum ClassID {
		PATIENT, WORKTEAM, TOOLS, USER_DEFINE, SHOW, NO_SHOW,
	}

	public enum FunctionID {
		// 病患
		SUIFANGF_PATIENT, PAY_PATINET, CHUFANG, HEALTH_PLAN, HEALTH_REPORT, PATIENT_EXAM, FLUP, WENZHEN, GUANHUAI, WORK_TEAM, // 医疗小工具
		Medical_FUN, Medical_HELP, Disease_WAY, Case_Example, Nutrition_Lib, Medical_News, Medical_ORG
	}

	// 标记图标编码
	public Integer funIcon;
	// 标记图标地址
	public String imgUrl;
	// 功能编码，用于判断是否相同
	public FunctionID funID;
	// 编码代表区域
	public ClassID funClassId;
	public String funName;
	public boolean isOpen = false;
	public boolean showInMain = false;
	public ClassID showClassID = ClassID.NO_SHOW;

	@Override
	public boolean equals(Object o) {
		if (o instanceof FunctionMoudel) {
			FunctionMoudel fm = (FunctionMoudel) o;
			// Compares enum constants by identity; two modules with a null funID count as equal.
			return this.funID == fm.funID;
		}
		return false;
	}

}
