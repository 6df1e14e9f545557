/*
 * Serializable holder pairing an admission id with its creation date string.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class AdmissionAssessDateBean implements Serializable {

    public String ADMISSION_ID;
    public String CREATE_DATE;
}
