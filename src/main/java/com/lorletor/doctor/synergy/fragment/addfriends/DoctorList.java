/*
 * Target type for JSON.parseObject in the name search; its doctors field holds the matched staff.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import com.lorletor.doctor.model.Doctor;

import java.io.Serializable;
import java.util.List;

public class DoctorList implements Serializable {

    private List<Doctor> doctors;

    public List<Doctor> getDoctors() {
        return doctors;
    }

}
