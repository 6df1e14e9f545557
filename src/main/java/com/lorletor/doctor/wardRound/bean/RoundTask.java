package com.lorletor.doctor.wardRound.bean;

import java.io.Serializable;

/**
 * Serializable so tasks can travel in Intent or Bundle extras. The public field names are the JSON
 * keys parsed into it. The age field is a String.
 */
public class RoundTask implements Serializable {

	public String userId;// 被评估人主用户ID
	public String userName;// 被评估人姓名
	public String sex;// 被评估人性别
	public String age;// 被评估人年龄
	public String mainIll;// 被评估人主要疾病
	public String imgUrl;// 被评估人头像
	public String surveyId;// 问卷ID
	public String moudleId;// 问卷模板ID
	public String moudleName;// 问卷模板名称
	public String fillTime;// 填表时间
	public String status;// 问卷状态
	public String statusName;// 问卷状态名称
	public String illName;// 查房所属分类名称
	public String createTime;// 问卷创建时间

}
