package com.lorletor.doctor.common.util;

/**
 * 字符串辅助类
 *
 */
public class StringUtils {

    /**
     * 如果str为null，则返回空字符串，否则原样返回。
     *
     * @param str 被检查的字符串
     * @return 替换后的字符串
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

}
