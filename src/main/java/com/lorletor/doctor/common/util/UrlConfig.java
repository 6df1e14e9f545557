package com.lorletor.doctor.common.util;

/**
 * H5 地址 of the record pages, on the same server as ApiConfig.
 */
public class UrlConfig {
	public static String baseUrl = ApiConfig.H5_BASE_URL;
	public static String surveyDetailUrl = ApiConfig.SURVEY_DETAIL_URL;
}
