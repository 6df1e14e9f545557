package com.lorletor.doctor.model;

import java.io.Serializable;

/**
 *	权限
 */
public class Permission implements Serializable{

	// key = 模块_每个Activity_页面标识(用_隔开)
	// value = Y或N
	public String key;
	/**
	 * UserPermission grants access only when value is exactly "Y"; anything else denies.
	 */
	public String value;
}
