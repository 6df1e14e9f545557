/*
 * Serializable symptom option pairing an id with a name.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class SymptomBean implements Serializable {

    public String id;
    public String name;
}
