/*
 * Maps a plan type key to its display name and declares the two update kinds.
 */
package com.lorletor.doctor.healthcenter.healthplan.utils;

public class HealthPlanContants {

    public enum HealthUpdateType {SUBMIT, CONFIRM}

    /**
     * Covers the same ten keys as HealthPlanUtils.getPlanIconResId; an unmatched key returns null,
     * and type must not be null, because a switch on a null String throws NullPointerException.
     */
    public static String getPlanName(String type) {
        String msg = null;
        switch (type){
            case "test":// 监测

                msg = "监测";
                break;
            case "survey":// 随访

                msg = "随访";
                break;
            case "assessment":// 评估

                msg = "评估";
                break;
            case "wards":// 查房

                msg = "查房";
                break;
            case "nutrition":// 营养

                msg = "营养";
                break;
            case "live":// 生活

                msg = "生活";
                break;
            case "sports":// 运动

                msg = "运动";
                break;
            case "mentality":// 心理

                msg = "心理";
                break;
            case "medicine":// 用药

                msg = "用药";
                break;
            case "review":// 复查

                msg = "复查";
                break;
        }
        // Null here means the key matched none of the ten cases.
        return msg;
    }
}
