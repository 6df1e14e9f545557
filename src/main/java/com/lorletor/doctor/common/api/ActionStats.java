/*
 * Sends usage telemetry two ways: reportFunctionUse posts a function name, a time and the
 * signed-in user's id to the stats endpoint with no callback, while the collect methods hand a
 * category and key, with an optional data map, to the CollectorManager singleton. Each method
 * drops the event silently when its required input is missing.
 */
package com.lorletor.doctor.common.api;

import android.text.TextUtils;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.talbetix.datacollector.CollectorManager;

import java.util.Map;

public class ActionStats {
	public static void reportFunctionUse(String funcName, String actionTime) {
		String url = ApiConfig.baseUrl + "module=actionStatService&method=addActionStat";
		RequestParams params = new RequestParams();
		UserInfo userInfo = UserSession.getUserInfo();
		// Without a session user there is no userId to attach, so no request is made.
		if (userInfo == null || userInfo.user == null) {
			return;
		}
		params.putParam("funcName",funcName);
        params.putParam("actionTime",actionTime);
		params.putParam("userId", userInfo.user.userId + "");
		HttpRequest request = new HttpRequest();
		request.post(url, params.buildRequest());
	}
	
	/**
	 * 自动收集
	 * 
	 * @param ctgr
	 *            事件类型
	 * @param key
	 *            收集key
	 * @param params
	 *            收集data参数
	 */
	public static void collectEventWithParams(final String ctgr, final String key, Map<String, Object> params) {
		// TextUtils.isEmpty is true for null and for "", so either missing field skips collection.
		if (TextUtils.isEmpty(ctgr) || TextUtils.isEmpty(key)) {
			return;
		}
		CollectorManager.getInstance().onCollect(ctgr,key, params);
	}
	/**
	 * 自动收集
	 * 
	 * @param ctgr
	 *            事件类型
	 * @param key
	 *            收集key
	 */
	public static void collectEvent(final String ctgr, final String key) {
		if (TextUtils.isEmpty(ctgr) || TextUtils.isEmpty(key)) {
			return;
		}
		CollectorManager.getInstance().onCollect(ctgr,key);
	}
}
