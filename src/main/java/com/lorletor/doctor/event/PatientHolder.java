/*
 * Holds one PatientWithFilte in a public field set by the constructor.
 */
package com.lorletor.doctor.event;

import com.lorletor.doctor.patient.model.PatientWithFilte;

public class PatientHolder {

	public PatientWithFilte patient;

	public PatientHolder(PatientWithFilte patient) {
		this.patient = patient;
	}
}
