/*
 * Serializable holder of a health class detail record; every field, including counts such as
 * readTotal and praiseNum, is a String.
 */
package com.lorletor.doctor.healthclass.bean;

import java.io.Serializable;

public class HealthClassDetail implements Serializable {
    public String readTotal;
    public String classId;
    public String title;
    public String praiseNum;
    public String classText;
    public String paper;
    public String isFaver;
    public String classSrc;
    public String classPic;
}
