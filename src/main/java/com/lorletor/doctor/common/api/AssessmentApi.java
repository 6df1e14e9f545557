/*
 * Wraps two assessment lookups as static one-shot posts. Each appends a module/method query to
 * ApiConfig.baseUrl, fills a RequestParams, and posts it through an HttpRequest bound to the
 * caller's LoadingCallback, which receives the result.
 */
package com.lorletor.doctor.common.api;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;

public class AssessmentApi {
	/**
	 * 获取评估分类
	 * 
	 * @param callback
	 */
	public static void getAssessmentCategories(LoadingCallback callback) {
		String url = ApiConfig.baseUrl + "module=assessmentService&method=getAssessmentCategory";
		RequestParams params = new RequestParams();
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取评估模板
	 * 
	 * @param callback
	 * @param assCat
	 * @param deptId
	 */
	public static void getAssessmentTemplate(LoadingCallback callback,
			String assCat, int deptId) {
		String url = ApiConfig.baseUrl + "module=assessmentService&method=getAssessmentTemplate";
		RequestParams params = new RequestParams();
		// The category id stays a string while deptId is sent as an int.
		params.putParam("assessmentCategoryId", assCat);
		params.putParam("deptId", deptId);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}
}
