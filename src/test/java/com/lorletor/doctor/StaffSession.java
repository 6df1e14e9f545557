/*
 * Builds the logged-in user from a seeded store account. A copy of the account's info gets
 * userPermission.list, holding one {key, value} object per entry of the account's permissions map,
 * and the result is set on UserSession and read back.
 */
package com.lorletor.doctor;

import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import standin.Store;

/** Signs a seeded staff account in the way its login reply does: user, staff and permissions. */
public final class StaffSession {

    public static UserInfo signIn(Store store, String logonAcct) throws Exception {
        JSONObject account = store.account("logonAcct", logonAcct);
        JSONArray permissions = new JSONArray();
        for (Iterator<String> keys = account.getJSONObject("permissions").keys(); keys.hasNext(); ) {
            String key = keys.next();
            permissions.put(new JSONObject().put("key", key).put("value", account.getJSONObject("permissions").getString(key)));
        }
        // Parsed from the account's string form, so adding userPermission changes a copy and not
        // the store's account.
        JSONObject info = new JSONObject(account.getJSONObject("info").toString())
                .put("userPermission", new JSONObject().put("list", permissions));
        UserSession.setUserInfo(JsonUtils.fromJson(info.toString(), UserInfo.class));
        return UserSession.getUserInfo();
    }
}
