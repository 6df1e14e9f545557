/*
 * Plain holder for a category's program type id and its name, both public strings.
 */
package com.lorletor.doctor.tool.model;

public class HealthCategoryBean {
    public String classProgramTypeId;
    public String typeName;
}
