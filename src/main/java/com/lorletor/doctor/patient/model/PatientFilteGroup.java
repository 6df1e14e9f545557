/*
 * Team-level group of filtered patients whose equality and hash depend only on teamId.
 */
package com.lorletor.doctor.patient.model;

import java.util.List;

/**
 * 筛选实体类
 */

public class PatientFilteGroup {

    public String teamId;//担保组id
    public String teamName;//担保组名称
    public List<PatientWithFilte> users;//患者

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PatientFilteGroup) {
            PatientFilteGroup friendEntity = (PatientFilteGroup) obj;
            // Throws NullPointerException if this teamId is null, while hashCode maps a null
            // teamId to 0.
            return teamId.equals(friendEntity.teamId);
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return teamId == null ? 0 : teamId.hashCode();
    }
}
