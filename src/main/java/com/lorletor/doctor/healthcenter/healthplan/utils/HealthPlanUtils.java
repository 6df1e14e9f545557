/*
 * Resolves plan-type icons by drawable name at runtime and answers edit, confirm and view checks
 * for the current session user. The icon lookup uses the same ten type keys as
 * HealthPlanContants.getPlanName. Each permission check reads the user from UserSession and passes
 * the fixed first key "JKJH", the caller's module and one action name to that user's permission
 * table.
 */
package com.lorletor.doctor.healthcenter.healthplan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

public class HealthPlanUtils {

	public static int getPlanIconResId(Context context, String type) {
		// -1 stays the result for a null, empty or unknown type.
		int resId = -1;
		if (!TextUtils.isEmpty(type)) {
			switch (type) {
			case "test":// 监测
				// getIdentifier looks the drawable up by name in this app's package and returns 0
				// if no such resource exists, so a caller sees -1 for an unhandled type and 0 for
				// a missing drawable.
				resId = context.getResources().getIdentifier("icon_plan_2jiance_80", "drawable", context.getPackageName());
				break;
			case "survey":// 随访
				resId = context.getResources().getIdentifier("icon_plan_3suifang_80", "drawable", context.getPackageName());
				break;
			case "assessment":// 评估
				resId = context.getResources().getIdentifier("icon_plan_9pinggu_80", "drawable", context.getPackageName());
				break;
			case "wards":// 查房
				resId = context.getResources().getIdentifier("icon_plan_10chafang_80", "drawable", context.getPackageName());
				break;
			case "nutrition":// 营养
				resId = context.getResources().getIdentifier("icon_plan_4yingyang_80", "drawable", context.getPackageName());
				break;
			case "live":// 生活
				resId = context.getResources().getIdentifier("icon_plan_7shenghuo_80", "drawable", context.getPackageName());
				break;
			case "sports":// 运动
				resId = context.getResources().getIdentifier("icon_plan_5yundong_80", "drawable", context.getPackageName());
				break;
			case "mentality":// 心理
				resId = context.getResources().getIdentifier("icon_plan_6xinli_80", "drawable", context.getPackageName());
				break;
			case "medicine":// 用药
				resId = context.getResources().getIdentifier("icon_plan_1yongyao_80", "drawable", context.getPackageName());
				break;
			case "review":// 复查
				resId = context.getResources().getIdentifier("icon_plan_8fucha_80", "drawable", context.getPackageName());
				break;
			default:
				break;
			}
		}
		return resId;
	}

	/**
	 * 判断是否能编辑
	 * @param module
	 * @return
	 */
	public static boolean canEdit(String module) {
		boolean flag = false;
		UserInfo user = UserSession.getUserInfo();
		// Without a logged-in user the answer is false; otherwise the permission table decides for
		// the action EDIT.
		if(user != null) flag = user.userPermission.getValueByName("JKJH", module, "EDIT");
		return flag;
	}
	
	/**
	 * 判断是否能确认(提交)
	 * @param module
	 * @return
	 */
	public static boolean canConfirm(String module) {
		boolean flag = false;
		UserInfo user = UserSession.getUserInfo();
		// Same lookup, with the action CONFIRM.
		if(user != null) flag = user.userPermission.getValueByName("JKJH", module, "CONFIRM");
		return flag;
	}

	/**
	 * 判断是否能查看
	 * @param module
	 * @return
	 */
	public static boolean canView(String module) {
		boolean flag = false;
		UserInfo user = UserSession.getUserInfo();
		// Same lookup, with the action VIEW.
		if(user != null) flag = user.userPermission.getValueByName("JKJH", module, "VIEW");
		return flag;
	}

}
