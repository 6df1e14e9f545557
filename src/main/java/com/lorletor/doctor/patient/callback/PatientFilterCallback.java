package com.lorletor.doctor.patient.callback;

import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.util.List;

/**
 * Receives the patients left after filtering.
 */
public interface PatientFilterCallback {
    void onPatientsFiltered(List<PatientWithFilte> patients);
}
