package com.lorletor.doctor.mine.model;

import java.io.Serializable;

public class ProductUpDet implements Serializable {
    public long upDetId; // 明细主键id
    /**
     * Boxed Long may be null, while upDetId is primitive and defaults to 0.
     */
    public Long upId; // 上架id
    public String productId; // 子产品id
    public String productName; // 子产品名称
    public String billWayNum; // 执行次数（次）
    public double salePrice; // 销售价
    public String rebate; // 返利
    public String billWayName; // 执行范围
    public String childProductNum; // 子产品数量
    public boolean isCheck = false; // 是否被选中
    public double marketPrice; // 市场价
    public String providerName; // 子产品提供者名称
    public String isMust;

    /**
     * Equality uses upDetId and productId only; selection and prices are ignored. A null
     * productId matches only another null productId.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProductUpDet) {
            ProductUpDet child = (ProductUpDet) obj;
            if (upDetId == child.upDetId && (productId == null ? child.productId == null : productId.equals(child.productId))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = (int) (upDetId ^ (upDetId >>> 32));
        result = 31 * result + (productId != null ? productId.hashCode() : 0);
        return result;
    }


}
