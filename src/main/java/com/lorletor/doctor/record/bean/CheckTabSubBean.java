/*
 * Serializable row of a check table, every field a string.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class CheckTabSubBean implements Serializable {

    /**
     * title：检验项目名称/referenceValue：参考值/result：结果值/flag：异常标记
     */

    public String title;
    public String referenceValue;
    public String result;
    /**
     * Unit of the result value; this is the only field the comment above leaves out.
     */
    public String unit;
    public String flag;
}
