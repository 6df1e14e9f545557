/*
 * Serializable bundle of five IllHistoryChildBean lists; one child type serves every list, and
 * that class groups its fields by the list they belong to.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IllHistoryBean implements Serializable {
    public ArrayList<IllHistoryChildBean> userSymptomList;  //症候群
    public ArrayList<IllHistoryChildBean> familyList;   //家族史
    public ArrayList<IllHistoryChildBean> findIllList;  //已诊断疾病
    public ArrayList<IllHistoryChildBean> beforList;    //既往史
    public ArrayList<IllHistoryChildBean> nowList;  //现病史
}
