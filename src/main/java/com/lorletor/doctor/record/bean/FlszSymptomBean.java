/*
 * Serializable symptom option with name, id, code and an isRecord flag held as a string.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class FlszSymptomBean implements Serializable {

    public String symptomName;
    public String symptomId;
    public String symptomCode;
    public String isRecord;


}
