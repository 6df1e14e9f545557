/*
 * Builds every server and page address from one host string and keeps them in mutable static
 * fields. init first joins urlPrefix, the server_address resource and servicePath into a host
 * prefix. It then derives the API, upload and servlet entry points from that prefix, and every
 * page URL from WEB_BASE_URL. Until init runs, every field that init sets is null. UrlConfig
 * copies H5_BASE_URL and SURVEY_DETAIL_URL when its own class initialises, so it holds real values
 * only if it is first used after init.
 */
package com.lorletor.doctor.common.util;

import android.content.Context;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.config.AppConfig;

/**
 * 服务器地址: every address comes from the string resource server_address (host:port), read in
 * init, which the app runs first thing at start. The business API is
 * baseUrl/SERVICE_URL + "module=…&method=…"; uploads go to UPLOAD_URL, uploadUrl and
 * fileUploadUrl; H5 pages lie under the web root WEB_BASE_URL (also BASE_URL) and are only loaded
 * in WebViews; each page constant ends as its callers append to it.
 */
public class ApiConfig {
	/** 品牌 (0..3, as AppConfig.flavorId) */
	public static int brandVariant = AppConfig.flavorId;
	/** 环境: 0 测试, 1 正式, 2 预发布 */
	public static int environment = 1;
	/**
	 * Scheme put in front of the host; changing it takes effect only on the next init call, since
	 * init copies it into every address.
	 */
	public static String urlPrefix = "https://";
	public static String serverHost;
	public static String basePath = "";
	/**
	 * Appended directly after the host and before every path, so it must be set before init to
	 * affect the derived addresses.
	 */
	public static String servicePath = "";
	public static String baseUrl;
	public static String SERVICE_URL;
	public static String BASE_URL;
	public static String APP_CONFIG_URL;
	public static String UPLOAD_URL;
	public static String uploadUrl;
	public static String fileUploadUrl;
	public static String SERVLET_URL;
	public static String WEB_BASE_URL;
	public static String webBaseUrl;
	public static String TEMPLATE_BASE_URL;
	public static String H5_BASE_URL;
	public static String H5_CHART_URL;
	public static String serviceAgreementUrl;
	public static String ASSESSMENT_REPORT_URL;
	public static String ASSESSMENT_VIEW_URL;
	public static String ASSESS_SUMMARY_URL;
	public static String BLOOD_STATISTICS_URL;
	public static String CHART_URL;
	public static String CHART_URL_WITH_TIME;
	public static String CLASS_DETAIL_URL;
	public static String DETAIL_URL;
	public static String FAST_IN_GROUP_URL;
	public static String HEALTHY_REPORT_URL;
	public static String HEALTH_CLASS_DETAIL_URL;
	public static String HEALTH_DETAIL_URL;
	public static String HEALTH_PLAN_DETAIL_URL;
	public static String HEALTH_PLAN_EDIT_URL;
	public static String HEALTH_PLAN_MAKE_URL;
	public static String KPI_CHART_URL;
	public static String LIFE_URL;
	public static String NUTRIENT_URL;
	public static String NUTRITION_BANK_URL;
	public static String PATIENT_INFO_URL;
	public static String RECIPE_DETAIL_URL;
	public static String RECORD_DETAIL_URL;
	public static String RECORD_FILL_URL;
	public static String SERVICE_QRCODE_URL;
	public static String SHOP_DETAIL_URL;
	public static String SUMMARIZE_URL;
	public static String SURVEY_DETAIL_URL;
	public static String SURVEY_FILL_URL;
	public static String SURVEY_MOUDLE_PREVIEW_URL;
	public static String SURVEY_RECORD_DETAIL_URL;
	public static String SURVEY_RECORD_URL;
	public static String SURVEY_VIEW_URL;
	public static String TABLE_DETAIL_URL;
	public static String USER_INFO_URL;
	public static String WARN_VALUE_URL;
	public static String fastInGroupUrl;
	public static String nutritionUrl;

	/**
	 * Each call recomputes every field from the current resource and prefix fields. A second call
	 * therefore replaces all addresses, but not copies already taken by other classes.
	 */
	public static void init(Context context) {
		serverHost = context.getString(R.string.server_address);
		// Every address below starts with this prefix, so host +
		// "/uniqueComservice2/base.do?do=httpInterface&module=systemService&method=getAppConfig"
		// is the full config address.
		String host = urlPrefix + serverHost + servicePath;
		baseUrl = host + "/uniqueComservice2/base.do?do=httpInterface&";
		// SERVICE_URL and baseUrl are the same string, ending in "&" so callers can append
		// "module=…&method=…" directly.
		SERVICE_URL = baseUrl;
		APP_CONFIG_URL = baseUrl + "module=systemService&method=getAppConfig";
		UPLOAD_URL = host + "/uniqueComservice2/upload.do?";
		// Adds the method to the upload entry point, giving host +
		// "/uniqueComservice2/upload.do?method=uploadFile", which fileUploadUrl then shares.
		uploadUrl = UPLOAD_URL + "method=uploadFile";
		fileUploadUrl = uploadUrl;
		SERVLET_URL = host + "/uniqueComservice2/servlet.do?";
		// Must be assigned before the page constants, which all concatenate it; it ends with "/"
		// so page names are appended without one.
		WEB_BASE_URL = host + "/h5/";
		BASE_URL = WEB_BASE_URL;
		TEMPLATE_BASE_URL = WEB_BASE_URL + "template/";
		// Unlike WEB_BASE_URL, this has no trailing slash, so callers must add the "/" themselves.
		H5_BASE_URL = host + "/h5";
		// Same value as CHART_URL below.
		H5_CHART_URL = WEB_BASE_URL + "chart.htm?";
		serviceAgreementUrl = WEB_BASE_URL + "agreement.htm";
		ASSESSMENT_REPORT_URL = WEB_BASE_URL + "assessment_report.htm?";
		ASSESSMENT_VIEW_URL = WEB_BASE_URL + "assessment_view.htm?";
		ASSESS_SUMMARY_URL = WEB_BASE_URL + "assess_summary.htm?";
		BLOOD_STATISTICS_URL = WEB_BASE_URL + "blood_statistics.htm?";
		CHART_URL = WEB_BASE_URL + "chart.htm?";
		CHART_URL_WITH_TIME = WEB_BASE_URL + "chart_url_with_.htm?";
		CLASS_DETAIL_URL = WEB_BASE_URL + "class_detail.htm?";
		DETAIL_URL = WEB_BASE_URL + "detail.htm?";
		FAST_IN_GROUP_URL = WEB_BASE_URL + "fast_in_group.htm?";
		HEALTHY_REPORT_URL = WEB_BASE_URL + "healthy_report.htm?";
		HEALTH_CLASS_DETAIL_URL = WEB_BASE_URL + "health_class_detail.htm?";
		HEALTH_DETAIL_URL = WEB_BASE_URL + "health_detail.htm?";
		HEALTH_PLAN_DETAIL_URL = WEB_BASE_URL + "health_plan_detail.htm?";
		HEALTH_PLAN_EDIT_URL = WEB_BASE_URL + "health_plan_edit.htm?";
		HEALTH_PLAN_MAKE_URL = WEB_BASE_URL + "health_plan_make.htm?";
		KPI_CHART_URL = WEB_BASE_URL + "kpi_chart.htm?";
		LIFE_URL = WEB_BASE_URL + "life.htm?";
		// These end in a parameter name followed by "=", so the caller appends only the id value.
		NUTRIENT_URL = WEB_BASE_URL + "nutrient.htm?userId=";
		NUTRITION_BANK_URL = WEB_BASE_URL + "nutrition_bank.htm?userId=";
		PATIENT_INFO_URL = WEB_BASE_URL + "patient_info.htm?";
		RECIPE_DETAIL_URL = WEB_BASE_URL + "recipe_detail.htm?userRecipeId=";
		RECORD_DETAIL_URL = WEB_BASE_URL + "record_detail.htm?";
		RECORD_FILL_URL = WEB_BASE_URL + "record_fill.htm?";
		SERVICE_QRCODE_URL = WEB_BASE_URL + "service_qrcode.htm?";
		SHOP_DETAIL_URL = WEB_BASE_URL + "shop_detail.htm?";
		SUMMARIZE_URL = WEB_BASE_URL + "summarize.htm?";
		SURVEY_DETAIL_URL = WEB_BASE_URL + "survey_detail.htm?";
		SURVEY_FILL_URL = WEB_BASE_URL + "survey_fill.htm?";
		SURVEY_MOUDLE_PREVIEW_URL = WEB_BASE_URL + "survey_moudle_preview.htm?";
		SURVEY_RECORD_DETAIL_URL = WEB_BASE_URL + "survey_record_detail.htm?";
		SURVEY_RECORD_URL = WEB_BASE_URL + "survey_record.htm?";
		SURVEY_VIEW_URL = WEB_BASE_URL + "survey_view.htm?";
		TABLE_DETAIL_URL = WEB_BASE_URL + "table_detail.htm?";
		USER_INFO_URL = WEB_BASE_URL + "user_info.htm?";
		WARN_VALUE_URL = WEB_BASE_URL + "warn_value.htm?";
		// These aliases copy values computed above, so they must stay after those assignments.
		// webBaseUrl is the health-plan detail page, not the web root.
		webBaseUrl = HEALTH_PLAN_DETAIL_URL;
		fastInGroupUrl = FAST_IN_GROUP_URL;
		nutritionUrl = NUTRITION_BANK_URL;
	}
}
