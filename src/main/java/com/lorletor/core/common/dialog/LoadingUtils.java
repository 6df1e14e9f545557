package com.lorletor.core.common.dialog;

/**
 * 同com.lorletor.core.common.util.LoadingUtils
 */
public class LoadingUtils extends com.lorletor.core.common.util.LoadingUtils {
}
