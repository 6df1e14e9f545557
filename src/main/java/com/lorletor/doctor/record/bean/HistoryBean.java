/*
 * Serializable history document entry with storage path and id, document type, visit organization
 * and time, department and registration id; year is the only int.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class HistoryBean implements Serializable {

    public String StoragePath;
    public String docuType;
    public String storageID;
    public String visitOrgTitle;
    public String visitTime;
    public String date;
    public int year;
    public String details;
    public String deptName;
    public String docuRegID;
}
