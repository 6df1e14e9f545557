/*
 * Static wrappers, one per server call, that each build a URL from SERVICE_URL plus module and
 * method query values, fill a RequestParams, and send it through a new HttpRequest bound to the
 * caller's LoadingCallback. No state is kept between calls, so results reach the caller only
 * through that callback. The arguments supply the IDs, except in fetchMsgPage, which reads the
 * current user from UserSession. markMsgRead goes through request with HttpRequest.canceled, while
 * every other method uses post.
 */
package com.lorletor.doctor.common.api;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

import org.json.JSONArray;

public class MessageApi {
    public static void fetchUnreadPatientMsgTypes(LoadingCallback callback, String staffId) {
        String url = ApiConfig.SERVICE_URL + "module=doctorMsgService&method=getUnReadPatientMsgType";
        final RequestParams params = new RequestParams();
        // The staff ID is sent under the key "userId".
        params.putParam("userId", staffId);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    public static void fetchCommonLanguages(LoadingCallback callback, String staffId, int startRow) {
        String url = ApiConfig.SERVICE_URL + "module=user2Service&method=getCommonLanguageListByStaffId";
        final RequestParams params = new RequestParams();
        // The empty-string concatenation turns a null argument into the text "null" instead of
        // omitting the parameter.
        params.putParam("staffId", "" + staffId);
        params.putParam("startRow", "" + startRow);
        // The page size is fixed at 20 whatever the caller needs; only startRow varies between
        // pages.
        params.putParam("size", 20);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    public static void stickCommonLanguage(LoadingCallback callback, String staffId, String commonLanguageId) {
        String url = ApiConfig.SERVICE_URL + "module=user2Service&method=stickOutUserCommonLanguage";
        final RequestParams params = new RequestParams();
        params.putParam("staffId", "" + staffId);
        // The staff and language IDs identify the entry to pin; a null ID is sent as the text
        // "null".
        params.putParam("commonLanguageId", "" + commonLanguageId);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    public static void deleteCommonLanguage(LoadingCallback callback, String staffId, String commonLanguageId) {
        String url = ApiConfig.SERVICE_URL + "module=user2Service&method=deleteUserCommonLanguage";
        final RequestParams params = new RequestParams();
        params.putParam("staffId", "" + staffId);
        // Takes the same pair of keys as the pin call, only the method name differs.
        params.putParam("commonLanguageId", "" + commonLanguageId);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    public static void updateCommonLanguage(LoadingCallback callback, String staffId, String content, String commonLanguageId) {
        String url = ApiConfig.SERVICE_URL + "module=user2Service&method=updateUserCommonLanguage";
        final RequestParams params = new RequestParams();
        params.putParam("staffId", "" + staffId);
        // A null content argument is sent as the literal text "null", overwriting the entry with
        // that word.
        params.putParam("content", "" + content);
        params.putParam("commonLanguageId", "" + commonLanguageId);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    public static void fetchPatientMsgs(LoadingCallback callback, String patientId, String typeCode, int limit, long timestamp) {
        String url = ApiConfig.SERVICE_URL + "module=doctorMsgService&method=getPatientMsg";
        final RequestParams params = new RequestParams();
        // The patient ID is sent under "userId"; limit and timeStamp are passed as numbers, not
        // strings.
        params.putParam("userId", patientId);
        params.putParam("typeCode", typeCode);
        params.putParam("limit", limit);
        params.putParam("timeStamp", timestamp);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    public static void deleteMsg(LoadingCallback callback, String msgId) {
        // This uses the same endpoint as deleteUserMsg; the two differ only in sending "msgId"
        // instead of "userId".
        String url = ApiConfig.SERVICE_URL + "module=userService&method=deleteMsg";
        final RequestParams params = new RequestParams();
        params.putParam("msgId", msgId);

        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * @Description: 删除个人消息
     * @module	userService
     * @method	deleteMsg
     * @param		userId
     */
    public static void deleteUserMsg(LoadingCallback callback, int userId) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=deleteMsg";
        final RequestParams params = new RequestParams();
        // The numeric user ID is sent as a string.
        params.putParam("userId", userId + "");

        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * @param callback
     * @param msgTypes
     * @param startRow
     * @param rows
     * @return void
     * @Description: 获取消息分页
     */
    public static void fetchMsgPage(LoadingCallback callback, String[] msgTypes, int startRow, int rows) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=getMsgByPage";
        // The user ID comes from the session, not from an argument; with no logged-in user an
        // empty userId is sent rather than the call being skipped.
        UserInfo info = UserSession.getUserInfo();
        final RequestParams params = new RequestParams();
        if (info != null && info.user != null) {
            params.putParam("userId", info.user.userId + "");
        } else {
            params.putParam("userId", "");
        }

        // The message types keep their order in the JSON array; a null array sends an empty one.
        JSONArray jsonArray = new JSONArray();
        if (msgTypes != null) {
            for (String msgType : msgTypes) {
                jsonArray.put(msgType);
            }
        }

        // A negative startRow is clamped, so -5 becomes 0; rows is passed unchecked.
        if (startRow < 0) {
            startRow = 0;
        }
        params.putParam("msgTypeCode", jsonArray);
        params.putParam("startRow", startRow);
        params.putParam("rows", rows);
        new HttpRequest(callback).post(url, params.buildRequest());
    }

    /**
     * @Description: 设置消息为已读状态
     */
    public static void markMsgRead(LoadingCallback callback, String msgId) {
        String url = ApiConfig.SERVICE_URL + "module=userService&method=setMsgRead";
        final RequestParams params = new RequestParams();
        params.putParam("msgId", msgId);
        new HttpRequest(callback).request(url, params.buildRequest(), HttpRequest.canceled);
    }
}
