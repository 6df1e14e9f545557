/*
 * Serializable description of one information item a product requires, with its name, target
 * column, data type, prompt text and unit.
 */
package com.lorletor.doctor.mine.model;

import java.io.Serializable;

public class NeedMsgVo implements Serializable{
    public String isRequired;   // 是否必填
    public String mcProductId;   // 产品类型Id
    public String msgItemCode;   // 信息项名称编码
    public String msgItemColumn;   // 信息项写入字段
    public String msgItemDataType;   // 信息项数据类型
    public String msgItemFont;   // 信息项说明
    public String msgItemName;   // 信息项名称
    public String productTypeId;   // 产品类型
    public Long upDetId;   // 产品上架Id
    public String unitCode;   // 信息项单位编码
    public String unitName;   // 信息项单位
    public String typetNeedId;
    /**
     * Defaults to an empty string rather than null, so it can be read before any value is
     * assigned.
     */
    public String msgValue = "";

}
