/*
 * Serializable pair of lists: UserIDCBean disease entries and ComplicationAssessBean results.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HosptitalRecordAssessBean implements Serializable {
    public ArrayList<UserIDCBean> jbResultList;
    public ArrayList<ComplicationAssessBean> bfzResultList;
}
