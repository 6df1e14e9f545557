/*
 * Serializable row shared by all IllHistoryBean lists, with its fields grouped by history kind, so
 * which fields matter depends on the list holding the row.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class IllHistoryChildBean implements Serializable {

    //症候群病史
    public String END_TYPE; //转归
    public String JB_NAME;
    public String PMH_TYPE;
    public String TAKE_WAY; //摄入途径
    public String symptonName; //症候

    //现病史
    public String CONFIRMED_DATE;   //确诊时间
    public String ZAOFA_TYPE;
    public String RECENT_DESC;
    public String illnessType;
    public String SHIP_TYPE;
    public String quesTitle;

    //家族史
    public String DATA_TYPE;    //类型


}
