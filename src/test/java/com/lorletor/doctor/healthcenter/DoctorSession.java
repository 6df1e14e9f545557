package com.lorletor.doctor.healthcenter;

import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import standin.Store;

/** Logs a seeded doctor in for a screen test: the session holds what a login answers (info and permissions). */
public class DoctorSession {
    public static UserInfo logIn(Store store, String logonAcct) throws Exception {
        JSONObject account = store.account("logonAcct", logonAcct);
        JSONArray permissions = new JSONArray();
        for (Iterator<String> keys = account.getJSONObject("permissions").keys(); keys.hasNext(); ) {
            String key = keys.next();
            permissions.put(new JSONObject().put("key", key).put("value", account.getJSONObject("permissions").getString(key)));
        }
        JSONObject info = new JSONObject(account.getJSONObject("info").toString())
                .put("userPermission", new JSONObject().put("list", permissions));
        UserInfo userInfo = JsonUtils.fromJson(info.toString(), UserInfo.class);
        UserSession.setUserInfo(userInfo);
        return userInfo;
    }
}
