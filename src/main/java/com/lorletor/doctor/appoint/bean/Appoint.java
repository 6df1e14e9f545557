package com.lorletor.doctor.appoint.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Appoint implements Serializable {
	public String userId; // 患者id
	public String orgId; // 机构id
	public String appointId; // 预约id
	public String mainIll; // 主要疾病
	public String noticeCon; // 通知内容
	public String illName; // 病症名称
	public String remarkCon; // 其他备注
	public String doWay;  // 就诊方式
	public String doWayStr; // 就诊方式字符串
	public String status; // 状态
	public String depName; // 科室名称
	public String userName; // 患者名称
	public String sex; // 性别
	public String staffId; // 预约人id
	public String staffName; // 预约名称
	public String staffTypeName; // 经治医生
	public String createTime; // 预约时间
	public String imgUrl;   // 图片地址
	public String refuseTime; // 拒绝时间
	public String refuseUserId; // 拒绝ID
	public String refuseCon; // 拒绝理由
	public String agreeTime; // 同意时间
	public String agreeUserId; // 同意人ID
	public String appointTime; // 预约就诊时间
	public String appointAddr; // 预约就诊地点
	public String age; // 年龄
	public String symptomDesc; //症状描述
	public ArrayList<ImgUrl> images = new ArrayList<>();

	public static class ImgUrl implements Serializable {
		public String imageUrl;  //图像地址
	}
}
