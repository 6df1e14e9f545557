/*
 * Serializable input record whose string fields toJsonObj copies into an org.json object, under
 * keys equal to the field names; sourceCode defaults to "android".
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class XYItemBean implements Serializable {
    public String SSY;
    public String SZY;
    public String XL_OF_XY;
    public String testTime;
    public String inputMode;
    public String equpCode;
    public String sourceCode = "android";
    public String testEnvId;
    public String testEnvName;

    /**
     * Builds a new object on every call. In org.json, putting a null value removes the key, so
     * unset fields are simply absent. If a put throws JSONException, the stack trace is printed
     * and the keys added before it are still returned.
     */
    public JSONObject toJsonObj() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SSY", SSY);
            jsonObject.put("SZY", SZY);
            jsonObject.put("XL_OF_XY", XL_OF_XY);
            jsonObject.put("testTime", testTime);
            jsonObject.put("inputMode", inputMode);
            jsonObject.put("equpCode", equpCode);
            jsonObject.put("sourceCode", sourceCode);

            jsonObject.put("testEnvId", testEnvId);
            jsonObject.put("testEnvName", testEnvName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
