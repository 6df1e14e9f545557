package com.lorletor.core.common.util;

/**
 * 同ToastUtil
 */
public class ToastUtils extends ToastUtil {
}
