/*
 * Holds one published client version's fields as public Strings and ints with no logic; verType
 * and delStatus are coded Strings.
 */
package com.lorletor.doctor.model;

/**
 * 版本对象
 *
 */
public class Version {

	public String status;
	public int clientTypeId;
	public String publishTime;
	public String delStatus;//删除状态: 0正常 1删除
	public String verUpdate;
	public String verValue;
	public String verAddr;
	public String verType;//找当前版本比较的阀值  1:强制更新；2:用户选择更新
	public String verCon;//版本描述
	public String remark;
	
	public int verId;
	public String upgradeVersion;
	public String clientTypeName;
}
