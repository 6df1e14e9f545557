/*
 * Plain holder for one team and its Patient list, with a check flag that starts false.
 */
package com.lorletor.doctor.patient.model;

import java.util.ArrayList;

public class PatientGroup {
    //担保组
    public String teamId;
    public String teamName;
    public ArrayList<Patient> users;
    public boolean check=false;
}
