package com.lorletor.doctor.record.bean;

import java.io.Serializable;

/**
 * 血脂
 * 
 */

public class XZBean implements Serializable{
	
	/**
	 * Every value here is kept as a String, exactly as received, so nothing in this bean computes
	 * or checks numbers.
	 */
	public String testId;//	测试主键
	public String testTime;// 		测试时间
	public String userId;// 	用户id
	public String tc;//		总胆固醇
	public String tcSymbol;//	总胆固醇项符号
	public String tg;//	甘油三酯
	public String tgSymbol;//	甘油三酯项符号
	public String hdlC;//	 高密度脂蛋白
	public String hdlCSymbol;//	 高密度脂蛋白项符号
	public String ldlC;//	 低密度脂蛋白
	public String ldlCSymbol;//	 低密度脂蛋白项符号
	public String tcDivisionHdlC;// 	总胆固醇值/高密度脂蛋白值


}
