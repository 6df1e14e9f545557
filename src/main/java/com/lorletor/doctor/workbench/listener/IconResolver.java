/*
 * Maps a function code string to a drawable resource id by looking the resource up by name at run
 * time through the given Context. getIconResId chooses a drawable name for each known code, and
 * getDrawableId asks the app's Resources for that name in the app's own package.
 */
package com.lorletor.doctor.workbench.listener;

import android.content.Context;
import android.text.TextUtils;

/**
 * 图标转换器
 * 
 */
public class IconResolver {
	/**
	 * 根据code获取对应的图标ID，找不到时返回-1
	 */
	public static int getIconResId(Context context, String code) {
		// The result stays -1 for a null, empty or unrecognised code.
		int resId = -1;
		if (!TextUtils.isEmpty(code)) {
			// A switch on a String compares with equals, so codes must match exactly, including
			// case.
			switch (code) {
			case "noticeWindow":
				resId = getDrawableId(context, "ic_gonggao");
				break;
			case "fastInGroup":
				resId = getDrawableId(context, "ic_enrollment");
				break;
			case "evaluate":
				resId = getDrawableId(context, "icon_home_pg");
				break;
			case "workTask":
				resId = getDrawableId(context, "icon_home_xtrw");
				break;
			case "userSchedule":
				resId = getDrawableId(context, "icon_home_zdyrw");
				break;
			case "nutritionBank":
				resId = getDrawableId(context, "yingyang");
				break;
			case "healthClass":
				resId = getDrawableId(context, "book");
				break;
			case "rounds":
				resId = getDrawableId(context, "icon_home_cf");
				break;
			case "archives":
				resId = getDrawableId(context, "icon_home_jd");
				break;
			case "testAlert":
				resId = getDrawableId(context, "icon_home_yj");
				break;
			case "solicitude":
				resId = getDrawableId(context, "icon_home_ysgh");
				break;
			case "more":
				resId = getDrawableId(context, "icon_home_more");
				break;
			case "advice":
				resId = getDrawableId(context, "icon_home_yyjy");
				break;
			case "survey":
				resId = getDrawableId(context, "icon_home_sf");
				break;
			case "healthyReport":
				resId = getDrawableId(context, "icon_home_jkbg");
				break;
			case "healthyPlan":
				resId = getDrawableId(context, "icon_home_jkjh");
				break;
			case "freePatient":
				resId = getDrawableId(context, "icon_home_sfangyh");
				break;
			case "chargePatient":
				resId = getDrawableId(context, "icon_home_sfeiyh");
				break;
			case "appoint":
				resId = getDrawableId(context, "icon_home_yz");
				break;
			default:
				break;
			}
		}
		return resId;
	}

	private static int getDrawableId(Context context, String name) {
		// getIdentifier returns 0 when no drawable has that name. A known code whose image is
		// absent therefore yields 0, not -1, so callers must treat both values as no icon.
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}
}
