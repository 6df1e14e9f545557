package com.lorletor.doctor.workbench.listener;

import com.lorletor.doctor.patient.model.PatientWithFilte;

/**
 * 
 * 病患筛选监听器
 */
public interface PatientFilterListener {
	/**
	 * 当用户被筛选时触发的事件
	 * 
	 * @param groupPosition
	 *            分组的位置
	 * @param position
	 *            item的位置
	 * @param patient
	 *            PatientWithFilte
	 */
	public void onPatientFiltered(int groupPosition, int position,
			PatientWithFilte patient);
}
