/*
 * Serializable detail of a service package: provider, package name, prices, rating, and lists of
 * required and optional sub-products, payment methods and required information items.
 */
package com.lorletor.doctor.mine.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceDetail implements Serializable {
    public String mainProviderName; // 产品提供方名称
    /**
     * Each list is created empty at declaration, so a newly constructed instance has no null lists
     * to guard against.
     */
    public ArrayList<ProductUpDet> isMustYes = new ArrayList<ProductUpDet>(); // 非选购子产品列表
    public ArrayList<ProductUpDet> isMustNo = new ArrayList<ProductUpDet>(); // 选购子产品列表
    public ArrayList<PayWayItem> payWayList = new ArrayList<PayWayItem>(); // 支付方式列表
    public String payWayCode;
    public double grade; // 评级
    public ArrayList<NeedMsgVo> dataNeedMsg = new ArrayList<NeedMsgVo>();

    // 服务商
    public String orgName;
    // 简介
    public String productDes;
    // 服务商描述
    public String mainProviderDes;
    // 套餐名
    public String comboName;
    // 服务次数
    public String comboBillWayNum;
    // 服务范围
    public String comboBillWayName;
    // 返利
    public String rebate;
    // 原价、现价、图片
    public double salePrice;
    public double markPrice;
    public String img;

}
