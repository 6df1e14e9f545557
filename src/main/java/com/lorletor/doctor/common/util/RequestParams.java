/*
 * Builds an API request body. The constructor seeds a JSON object with app, tenant, device and
 * signed-in user fields, and putParam and removeParam adjust it. buildRequest encodes the object's
 * text with TextCodec and stores it under the "param" key of an outer envelope. Parameters must be
 * set before buildRequest, since the encoded snapshot is taken there.
 */
package com.lorletor.doctor.common.util;

import android.text.TextUtils;

import com.lorletor.core.common.util.LogUtil;
import com.lorletor.core.common.util.TextCodec;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ 类描述 : api请求参数辅助类
 */
public class RequestParams {

    /**
     * Outer object returned as the request text; holds only the encoded "param" entry.
     */
    private JSONObject envelope;
    private JSONObject params;

    public RequestParams() {
        envelope = new JSONObject();
        params = new JSONObject();

        try {
            params.put("calltype", AppConfig.appCode);
            params.put("orgGroupCode", AppConfig.tenantCode);
            params.put("version", AppUtils.getVersionName());
            // Stamped when the object is constructed, not when buildRequest runs.
            params.put("submitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            // Concatenating with "" turns a null from DeviceInfo into the text "null" instead of
            // leaving the key out.
            params.put("ip", DeviceInfo.getLocalIpAddress() + "");
            params.put("userMark", DeviceInfo.getDeviceId2() + "");
            params.put("phoneModel", DeviceInfo.getDeviceModel() + "");
            params.put("phoneSystem", DeviceInfo.getOsVersion() + "");
            params.put("isReport", "Y");
            UserInfo user = UserSession.getUserInfo();
            // User fields are added only when a session user exists; the phone number also needs a
            // non-empty mobile.
            if (user != null && user.user != null) {
                params.put("operatorUserId", user.user.userId + "");
                if (!TextUtils.isEmpty(user.user.mobile))
                    params.put("phoneNum", user.user.mobile);
            }
        } catch (Exception e) {
            // A failure stops filling at that point, and keys put before it stay.
            e.printStackTrace();
        }
    }

    public String buildRequest() {
        String request = null;
        try {
            // Logs the plain parameters before they are encoded.
            LogUtil.info("ParamsTool", "param = " + params.toString());
            // Each call re-encodes the current params and overwrites the previous "param" entry,
            // so it can run again after more putParam calls.
            envelope.put("param", TextCodec.encode(params.toString()));
            request = envelope.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when encoding or serialising throws.
        return request;
    }

    /**
     * 移除参数
     */
    public void removeParam(String key) {
        try {
            params.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putParam(String key, double value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putParam(String key, int value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putParam(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
