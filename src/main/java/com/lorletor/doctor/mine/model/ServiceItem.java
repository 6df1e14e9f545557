package com.lorletor.doctor.mine.model;

import java.io.Serializable;

/**
 * upId, salePrice and marketPrice are strings here. ProductUpDet holds the matching values as Long
 * and double, so they must be parsed when moved between the two.
 */
public class ServiceItem implements Serializable {
    public String subClassify; // 服务项目：专护、专人
    public String orgName; // 服务商
    public String billWayName; // 服务范围
    public String provider; // 服务提供方名称
    public String imgUrl; // 服务图片
    public String description; // 服务备注
    public String billWayNum; // 服务次数
    public double grade; // 评级
    public String productName; // 产品名称
    public String classify; // 产品分类
    public String productId; // 产品id
    public String upId;
    public String salePrice; // 现售价
    public String marketPrice; // 原价
    public boolean physicalFlag;// 体检套餐标志位
}
