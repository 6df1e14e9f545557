package com.lorletor.core.common.cache;

/**
 * 同com.lorletor.core.common.util.CacheHelper
 */
public class CacheHelper extends com.lorletor.core.common.util.CacheHelper {
}
