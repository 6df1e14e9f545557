/*
 * Configures the shared collector's upload address and user-defined fields, then starts it. It
 * does nothing unless a user with user details is logged in.
 */
package com.lorletor.doctor.common.util;

import android.content.Context;

import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.model.UserInfo;
import com.talbetix.datacollector.CollectorManager;
import com.talbetix.datacollector.base.CollectSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionStatsReporter {

	public static void startActionStatsCollection(Context context){
		UserInfo userInfo = UserSession.getUserInfo();
		// The payload needs the user id, so collection is not started when no user is available.
		if(userInfo == null || userInfo.user == null)return;
		CollectSetting setting = CollectorManager.getSetting();
		setting.setServiceAddress(ApiConfig.urlPrefix + ApiConfig.serverHost + "/uniqueComservice2/" + "base.do?do=httpInterface&module=actionStatService&method=addCollectActionStats"); 
		JSONObject jo = new JSONObject();
		try {
			jo.put("calltype", AppConfig.appCode);//业务线
			jo.put("orgGroupCode", AppConfig.tenantCode);//租户标识
			jo.put("userId", ""+userInfo.user.userId);
			jo.put("userMark", DeviceInfo.getDeviceId2());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setting.setUserDefinedParams(jo);
		setting.setSubmitType(1);
		setting.setSubmitCount(50);
		CollectorManager.getInstance().startWork(context);
	}

}
