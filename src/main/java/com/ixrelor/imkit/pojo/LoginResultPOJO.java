/*
 * A login reply, which holds BasePOJO's fields plus the user token it returns.
 */
package com.ixrelor.imkit.pojo;

public class LoginResultPOJO extends BasePOJO {
    private String userToken;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
