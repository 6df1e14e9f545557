/*
 * Answers whether a permission key, or a module_activity_text name joined from three parts, maps
 * to Y.
 */
package com.lorletor.doctor.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *	账户权限对象
 */
public class UserPermission implements Serializable {

	public ArrayList<Permission> list = new ArrayList<Permission>();
	
	
	public boolean getValueByKey(String k) {
		boolean value = false;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// The first matching key wins; a missing key, or any value other than exactly Y,
				// gives false.
				if (list.get(i).key.equals(k)) {
					if ("Y".equals(list.get(i).value)) {
						value = true;
					}
					break;
				}
			}
		}
		return value;
	}
	
	/**
	 * @param module		模块
	 * @param activity		那个类
	 * @param text			页面控件标识
	 * @return				获取YN值
	 */
	public boolean getValueByName(String module, String activity, String text) {
		String k = module + "_" + activity + "_" + text;
		return getValueByKey(k);
	}
}
