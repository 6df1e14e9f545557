/*
 * Serializable test value row for many measurement kinds: lipid values with Lift and Symbol
 * companions, plus generic result, time, alert and BMI strings. setKpiCode stores the code and
 * derives testName and testItemUnit from it, so those two fields match the code only when it is
 * set through that method.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class ValueBean implements Serializable {
    public String testItemUnit;
    public String testName;
    public String testResult;
    /**
     * Each of tc, ldlC, tg and hdlC has Lift and Symbol companions, while tcDivisionHdlC has only
     * a Lift companion.
     */
    public String tc;
    public String ldlC;
    public String tg;
    public String hdlC;
    public String kpiCode;
    public String tgSymbol;
    public String tgLift;
    public String ldlCLift;
    public String ldlCSymbol;
    public String tcLift;
    public String tcSymbol;
    public String hdlCLift;
    public String hdlCSymbol;
    public String tcDivisionHdlC;
    public String tcDivisionHdlCLift;
    public String testId;
    public String testTime;
    public String alertGrade;
    public String testTimeName;
    public String piVal;
    public String testType;
    public String userBmi;
    public String resultValue;

    /**
     * Matches the code case-sensitively against fixed values. For example, "TEM" sets 体温 with unit
     * ℃, "XZ" sets 血脂 with an empty unit, and any other code, such as "xy", blanks both fields. A
     * null argument throws NullPointerException after kpiCode has already been assigned, and the
     * two derived fields keep their earlier values.
     */
    public void setKpiCode(String kpiCode) {
        this.kpiCode = kpiCode;
        if (kpiCode.equals("XY")) {
            testName = "血压";
            testItemUnit = "mmHg";
        } else if (kpiCode.equals("XT")) {
            testName = "血糖";
            testItemUnit = "mmol/l";
        } else if (kpiCode.equals("HX")) {
            testName = "呼吸";
            testItemUnit = "次/分钟";
        } else if (kpiCode.equals("NL")) {
            testName = "尿量";
            testItemUnit = "ml";
        } else if (kpiCode.equals("OXY")) {
            testName = "血氧";
            testItemUnit = "%";
        } else if (kpiCode.equals("SG")) {
            testName = "身高";
            testItemUnit = "m";
        } else if (kpiCode.equals("TZ")) {
            testName = "体重";
            testItemUnit = "kg";
        } else if (kpiCode.equals("XL")) {
            testName = "心率";
            testItemUnit = "次/分钟";
        } else if (kpiCode.equals("THXHDB")){
            testName = "糖化血红蛋白";
            testItemUnit = "";
        } else if (kpiCode.equals("XZ")){
            testName = "血脂";
            testItemUnit = "";
        } else if (kpiCode.equals("XD")){
            testName = "心电";
            testItemUnit = "";
        } else if (kpiCode.equals("TEM")){
            testName = "体温";
            testItemUnit = "℃";
        } else if (kpiCode.equals("FLSZ")){
            testName = "峰流速值";
            testItemUnit = "L/min";
        } else {
            testName = "";
            testItemUnit = "";
        }
    }
}
