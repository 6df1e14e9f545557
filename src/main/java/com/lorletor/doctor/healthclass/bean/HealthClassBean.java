/*
 * Serializable holder of one health class entry, with every field kept as a public String.
 */
package com.lorletor.doctor.healthclass.bean;

import java.io.Serializable;

public class HealthClassBean implements Serializable {

    public String title;
    public String classId;
    public String paper;
    public String contentType;
    public String isFine;
    public String classPic;
    public String topFlag;
    public String publishDate;
}
