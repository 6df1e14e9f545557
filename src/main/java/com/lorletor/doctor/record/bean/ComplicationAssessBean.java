/*
 * Serializable complication assessment with a module name, a record id and result strings that
 * jointEvaluateResult flattens into one line.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ComplicationAssessBean implements Serializable {

    public String surveyMoudleName;
    public String recordId;
    public ArrayList<String> evaluateResult;

    /**
     * Puts ";" between items and none after the last, so ["a","b","c"] gives "a;b;c"; a null or
     * empty list returns "", and a null element appears as "null".
     */
    public String jointEvaluateResult() {
        String result = "";
        if (null != evaluateResult && evaluateResult.size() > 0) {
            for (int i = 0; i < evaluateResult.size(); i++) {
                if (i == evaluateResult.size() - 1) {
                    result += evaluateResult.get(i);
                } else {
                    result += evaluateResult.get(i) + ";";
                }
            }
        }
        return result;
    }

}
