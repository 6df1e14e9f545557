package com.lorletor.doctor.event;

import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.util.List;

/**
 * Wraps a patient list as its own event type. The list is held by reference, so later changes to
 * it show through.
 */
public class PatientListHolder {
	
	public List<PatientWithFilte> patients;

	public PatientListHolder(List<PatientWithFilte> patients) {
		this.patients = patients;
	}

	/** The where clause of the PatientFilterQuery that read the list; null for lists posted elsewhere. */
	public String whereClause;

	public PatientListHolder(List<PatientWithFilte> patients, String whereClause) {
		this.patients = patients;
		this.whereClause = whereClause;
	}
	
}
