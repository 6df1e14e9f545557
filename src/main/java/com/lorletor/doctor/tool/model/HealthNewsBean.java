/*
 * Plain holder of one news item, with every field a public String, dates and flags included.
 */
package com.lorletor.doctor.tool.model;

public class HealthNewsBean {
    public String classId;
    public String classPic;
    public String isFine;
    public String paper;
    public String publishDate;
    public String title;
}
