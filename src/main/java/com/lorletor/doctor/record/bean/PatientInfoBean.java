/*
 * Patient profile aggregate: top-level admission, team, service and payment fields, plus nested
 * static classes for user info, archive info, paid and free admission data, reports, diagnoses,
 * checks, drugs and assessments. Unlike most beans in this package, neither the outer class nor
 * any nested class implements Serializable. Every list field here, such as userIDC and assessList,
 * starts null rather than empty.
 */
package com.lorletor.doctor.record.bean;

import java.util.ArrayList;
import java.util.List;

public class PatientInfoBean {

    public String screeningResultPage;
    /**
     * admissionStatus, hasAdmission, payment and hasData are plain ints, so they read 0 until a
     * value is assigned.
     */
    public int admissionStatus;
    public String teamName;
    public int hasAdmission;
    public String admissionId;
    public UserInfo userInfo;
    public UserArchiveInfo userArchiveInfo;
    public PaidAdmissionDataBean paidAdmissionData;
    public String serviceEndDate;
    public String serviceName;
    public int payment;
    public String admissionAssessAble;
    public String serviceMoney;
    public FreeAdmissionDataBean freeAdmission;
    public ArrayList<RecentDrugBean> recentDugs;
    public int hasData;

    /**
     * UserIDCBean is Comparable by orderIndex, so this list can be ordered with Collections.sort.
     */
    public List<UserIDCBean> userIDC;

    public List<AssessListBean> assessList;

    public static class UserInfo {

        public String imgUrl;
        public String mobile;
        public int age;
        public String sex;
        public String userName;
        public String joinCode;
    }

    public static class UserArchiveInfo {

        public String contactMobile;
        public String educationLevel;
        public String medicalPayment;
        public String presentRegionFullName;
        public String contactName;
        public String profession;
        public String contactRelation;
    }

    /**
     * Paid admission data holds only diagnoses and grouped reports; FreeAdmissionDataBean adds
     * symptoms, hpi text, checks and drugs.
     */
    public static class PaidAdmissionDataBean {
        public List<AdmissionDiagnosesList> admissionDiagnosesList;
        public List<Reports> reports;
    }

    public static class FreeAdmissionDataBean {

        public String symptoms;
        public String hpi;
        public List<AdmissionCheckList> admissionCheckList;
        public List<AdmissionDiagnosesList> admissionDiagnosesList;
        public List<AdmissionDrugList> admissionDrugList;
    }

    /**
     * One report group: a name with its lines held as strings.
     */
    public static class Reports {

        public String groupName;
        public List<String> groupData;
    }

    public static class AdmissionDiagnosesList {

        public String diseaseCode;
        public String diseaseTitle;
        public int diseaseOrder;
    }

    /**
     * Ordering compares the boxed Integer moudleType, so a null moudleType on either side throws
     * NullPointerException while sorting; Collections.sort is stable, so equal types keep their
     * input order.
     */
    public static class AssessListBean implements Comparable<AssessListBean> {

        public String moudleTypeName;
        public Integer moudleType;
        public List<String> assessResult;

        @Override
        public int compareTo(AssessListBean another) {
            return this.moudleType.compareTo(another.moudleType); //根据moudleType进行升序排列
        }
    }

    /**
     * Check group made of a name and its AdmissionCheck entries, each of which also carries an int
     * indicesOrder.
     */
    public static class AdmissionCheckList {

        public String groupName;
        public List<AdmissionCheck> groupData;
    }

    public static class AdmissionCheck {

        public String imgUrl;
        public int indicesOrder;
        public String indicesName;
        public String indicesCode;
    }

    public static class AdmissionDrugList {

        public String drugsFrequencyName;
        public String advice;
        public String singleUnit;
        public String drugsUsageName;
        public String drugName;
        public String singleDosage;
        public String drugSpecifications;
        public String drugsUsageContent;
    }
}
