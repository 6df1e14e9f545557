/*
 * Builds per-user preference key names: each scoped key is its base name plus "_" and a user id.
 * At class load the keys are scoped to the session user, or to the id of a fresh UserInfo when no
 * user is signed in. scopeKeysToUser must be called again when the user changes.
 */
package com.lorletor.doctor.common.config;

import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

/**
 * 用户信息 表示用户信息Preference的常量
 */
public class UserPrefKeys {
	public static String choosableListKey = "function_list_choosable_1";
	public static String recommendListKey = "function_list_recommend_1";
	public static String localChooseListKey =  "function_list_local_choose_1";
	
	private static String choosableListBase = "function_list_choosable_1";
	private static String recommendListBase = "function_list_recommend_1";
	private static String localChooseListBase =  "function_list_local_choose_1";

	public static String selectShowItemsBase = "SelectShowItems";
	public static String selectShowItemsKey = "SelectShowItems";
	public static int listVersion = 2;
	public static String moduleVersionKey = "module_version";
	public static String workTeamsBase = "workTeams";
	public static String workTeamsKey = "workTeams";
	public static String patientManagerBase = "patientManager";
	public static String patientManagerKey = "patientManager";
	public static String toolsBase = "tools";
	public static String toolsKey = "tools";
	public static String newMessageNotifyKey = "newMessageNotify";
	public static String isLargeTextSizeKey = "isLargeTextSize";

	/**
	 * Read once, when the class first loads; later session changes don't affect this field.
	 */
	private static UserInfo currentUser = UserSession.getUserInfo();
	static {
		if (currentUser == null) {
			currentUser = new UserInfo();
		}
		scopeKeysToUser(currentUser.user.userId + "");
	}

	public static void scopeKeysToUser(String userId) {
		// Keys are built from the base fields, never from the current keys, so repeated calls
		// don't stack suffixes: id 42 gives "SelectShowItems_42" each time. newMessageNotifyKey
		// uses an inline base instead.
		selectShowItemsKey = selectShowItemsBase + "_" + userId;
		workTeamsKey = workTeamsBase + "_" + userId;
		patientManagerKey = patientManagerBase + "_" + userId;
		toolsKey = toolsBase + "_" + userId;
		newMessageNotifyKey = "newMessageNotify_" + userId;
		choosableListKey = choosableListBase + "_" + userId;
		localChooseListKey = localChooseListBase + "_" + userId;
		recommendListKey = recommendListBase + "_" + userId;
	}


	/*******************************************数据存储keys*********************************/
	
	public static String patientsUpdateTimeKey="patients_update_time";
	
}
