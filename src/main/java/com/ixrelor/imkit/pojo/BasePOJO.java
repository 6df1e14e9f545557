/*
 * Holds the action, numeric code and message fields shared by the response objects that extend it.
 */
package com.ixrelor.imkit.pojo;

import java.io.Serializable;

public class BasePOJO implements Serializable {
    private String action;
    private int code;
    private String message;

    public String getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Success means the code is exactly 2000. A code that was never set stays 0 and counts as
     * failure.
     */
    public boolean isResultSuccess() {
        return code == 2000;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
