package com.lorletor.core.common.utils;

/**
 * 同com.lorletor.core.common.util.ToastUtil
 */
public class ToastUtil extends com.lorletor.core.common.util.ToastUtil {
}
