/*
 * Serializable pair of a category type name and its type identifier.
 */
package com.lorletor.doctor.healthclass.bean;

import java.io.Serializable;

public class HealthClassCategoryBean implements Serializable{
    public String typeName;
    public String classProgramTypeId;
}
