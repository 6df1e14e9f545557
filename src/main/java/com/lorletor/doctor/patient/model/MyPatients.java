/*
 * Process-wide holder for one shared list of PatientWithFilte entries; callers reach the single
 * instance through getInstance and replace the whole list with setPatients.
 */
package com.lorletor.doctor.patient.model;

import java.util.ArrayList;

/**
 * 单例模式-保存我的患者列表
 */

public class MyPatients {

    /**
     * Null until setPatients is first called; the same list reference is stored and handed back,
     * so every caller sees and can change one shared list.
     */
    private ArrayList<PatientWithFilte> patients;

    private static MyPatients sInstance = null;

    private MyPatients(){
    }

    /**
     * Marked synchronized so two threads calling it at the same time cannot each create their own
     * instance.
     */
    public static synchronized MyPatients getInstance() {
        if(sInstance == null){
            sInstance = new MyPatients();
        }
        return sInstance;
    }

    public ArrayList<PatientWithFilte> getPatients() {
        return patients;
    }

    public void setPatients(ArrayList<PatientWithFilte> patients) {
        this.patients = patients;
    }
}
