package com.lorletor.doctor.model;

import java.io.Serializable;

/**
 * 
 * 首页广告栏
 *
 */
public class ADBean implements Serializable{
	
	public int contentId;//广告图ID
	public String imgUrlSmall;//廣告小图url
	public String imgUrlBig;//廣告大图url
	public String contentName;//广告图名称
	public String linkUrl;//链接url
	public String positionCode;//广告位code
	public String startTime;
	public String endTime;
	public int playTime;//播放时长
	public int sortRank;//排序号
	/**
	 * status is text: "1" enabled, "0" disabled; compare strings, not numbers.
	 */
	public String status;//启用状态(0停用 1启用)
	public String opTime;
	public int operator;
	
}
