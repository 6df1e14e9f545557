/*
 * Wraps the archive, assessment-record and ward-round server calls as static one-shot requests.
 * Each method appends a module/method query to ApiConfig.baseUrl, fills a fresh RequestParams, and
 * posts its buildRequest() output through an HttpRequest bound to the caller's LoadingCallback, so
 * results reach the caller only through that callback. No state is kept between calls. List
 * methods send a page position with a fixed page size of 20. Methods that take numeric ids as
 * strings convert them before sending, and they still post when that conversion fails.
 */
package com.lorletor.doctor.common.api;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.RequestParams;

import org.json.JSONArray;

public class ArchiveApi {
	/**
	 * 获取科室树
	 * 
	 * @param callback
	 */
	public static void getStandardDeptTree(LoadingCallback callback) {
		String url = ApiConfig.baseUrl + "module=archiveTemplateService&method=getStandardDeptBy2Level";
		RequestParams params = new RequestParams();
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取所有评估模板
	 * 
	 * @param callback
	 * @param temTypeId
	 */
	public static void getAllHealthTemplates(LoadingCallback callback,
			int temTypeId) {
		String url = ApiConfig.baseUrl + "module=archiveTemplateService&method=getAllHealthTemplate";
		RequestParams params = new RequestParams();
		// temTypeId goes out under the key deptId as an int.
		params.putParam("deptId", temTypeId);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 展示记录
	 * 
	 * @param callback
	 * @param assessmentReportId
	 */
	public static void getUserHealthySummary(LoadingCallback callback,
			String assessmentReportId) {
		String url = ApiConfig.baseUrl + "module=archiveTemplateService&method=getUserHealtySummary";
		RequestParams params = new RequestParams();
		params.putParam("assessmentReportId", assessmentReportId);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 评估小结
	 * 
	 * @param callback
	 * @param assessmentReportId
	 * @param reportType
	 */
	public static void getAssessmentSummary(LoadingCallback callback,
			String assessmentReportId, int reportType) {
		String url = ApiConfig.baseUrl + "module=archiveTemplateService&method=getAssessmentSummary";
		RequestParams params = new RequestParams();
		// Both keys are always put; reportType stays an int while assessmentReportId stays a
		// string.
		params.putParam("reportType", reportType);
		params.putParam("assessmentReportId", assessmentReportId);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 查看病房流程列表
	 * 
	 * @param callback
	 * @param userId
	 * @param status
	 * @param time
	 * @param pageIndex
	 */
	public static void findWardsRoundList(LoadingCallback callback,
			String userId, int status, String time, int pageIndex) {
		String url = ApiConfig.baseUrl + "module=archivesAssessmentService&method=findWardsRoundList";
		RequestParams params = new RequestParams();
		// userId is sent as staffId, and status and time as recordStatus and sendTime. pageIndex
		// passes through unchanged as pageNum with pageSize fixed at 20, so pageIndex 3 sends
		// pageNum 3 and pageSize 20.
		params.putParam("staffId", userId);
		params.putParam("recordStatus", status);
		params.putParam("sendTime", time);
		params.putParam("pageNum", pageIndex);
		params.putParam("pageSize", 20);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 评估建档记录
	 * 
	 * @param callback
	 * @param assessmentReportId
	 * @param doctorUserId
	 */
	public static void buildAssessmentReport(LoadingCallback callback,
			String assessmentReportId, String doctorUserId) {
		String url = ApiConfig.baseUrl + "module=archiveTemplateService&method=buildAssessmentReport";
		RequestParams params = new RequestParams();
		params.putParam("assessmentReportId", assessmentReportId);
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such
		// as "12a". The catch only prints it, so doctorUserId is left out and the finally block
		// still posts the request. For "12" the key carries the int 12.
		try {
			params.putParam("doctorUserId", Integer.parseInt(doctorUserId));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			HttpRequest httpRequest = new HttpRequest(callback);
			httpRequest.post(url, params.buildRequest());
		}
	}

	/**
	 * 我的病人列表
	 * 
	 * @param callback
	 * @param staffId
	 * @param staffRole
	 * @param pageIndex
	 * @param jsonArray
	 */
	public static void getUserFileAssessment(LoadingCallback callback,
			String staffId, String staffRole, int pageIndex, JSONArray jsonArray) {
		String url = ApiConfig.baseUrl + "module=archivesAssessmentService&method=getUserFileAssessment";
		RequestParams params = new RequestParams();
		params.putParam("staffId", staffId);
		params.putParam("staffRole", staffRole);
		// A null or empty status array is left out entirely rather than sent as [], so the request
		// then has no status key. pageIndex goes as startRow with rows fixed at 20.
		if (null != jsonArray && jsonArray.length() > 0) {
			params.putParam("status", jsonArray);
		}
		params.putParam("startRow", pageIndex);
		params.putParam("rows", 20);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取健康管理师专家医生列表
	 * 
	 * @param callback
	 * @param userId
	 * @param archiveId
	 */
	public static void getUserTeamStaffByFunctionCode(
			LoadingCallback callback, String userId, String archiveId,
			String functionCode) {
		String url = ApiConfig.baseUrl
				+ "module=userService&method=getUserTeamStaffByFunctionCode";
		RequestParams params = new RequestParams();
		// Argument order matters here: the second argument lands under staffId and the third under
		// userId.
		params.putParam("staffId", userId);
		params.putParam("userId", archiveId);
		params.putParam("functionCode", functionCode);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 创建档案
	 * 
	 * @param callback
	 * @param templateId
	 * @param assessmentName
	 * @param doctorUserId
	 * @param assessmentReportType
	 */
	public static void initUserArchiveReport(LoadingCallback callback,
			String templateId, String assessmentName, String doctorUserId,
			String assessmentReportType) {
		String url = ApiConfig.baseUrl + "module=archiveTemplateService&method=initUserArchiveReport";
		RequestParams params = new RequestParams();
		params.putParam("templateId", templateId);
		// There is no finally here; the post after the try runs as ordinary flow, so a failed
		// parse of doctorUserId just leaves createUserId out. For "7", createUserId carries the
		// int 7.
		try {
			params.putParam("createUserId", Integer.parseInt(doctorUserId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.putParam("templateName", assessmentName);
		params.putParam("assessmentReportId", assessmentReportType);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取待评估任务
	 * 
	 * @param callback
	 * @param staffId
	 * @param status
	 * @param pageIndex
	 */
	public static void getDoctorAssessTasks(LoadingCallback callback,
			String staffId, JSONArray status, int pageIndex) {
		String url = ApiConfig.baseUrl + "module=archivesAssessmentService&method=doctorAssessTask";
		RequestParams params = new RequestParams();
		params.putParam("staffId", staffId);
		// statusList is added only for a non-null array with at least one element, such as [1,2];
		// otherwise the request has no status filter key.
		if(null!=status && status.length()>0){
			params.putParam("statusList", status);
		}
		params.putParam("startRow", pageIndex);
		params.putParam("rows", 20);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 查看病房流程列表
	 * 
	 * @param callback
	 * @param userId
	 * @param pageIndex
	 */
	public static void findUserWardsRoundList(LoadingCallback callback,
			String userId, int pageIndex) {
		String url = ApiConfig.baseUrl + "module=archivesAssessmentService&method=findUserWardsRoundList";
		RequestParams params = new RequestParams();
		// Pages by pageNum/pageSize like findWardsRoundList rather than by startRow/rows, with
		// userId as the only other key.
		params.putParam("userId", userId);
		params.putParam("pageNum", pageIndex);
		params.putParam("pageSize", 20);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 发送建档
	 * 
	 * @param callback
	 * @param assessmentReportId
	 * @param staffUserId
	 */
	public static void sendAssessmentReportToDoctor(LoadingCallback callback,
			String assessmentReportId, String staffUserId) {
		String url = ApiConfig.baseUrl
				+ "module=archiveTemplateService&method=sendAssessmentReport2Doctor";
		RequestParams params = new RequestParams();
		params.putParam("assessmentReportId", assessmentReportId);
		// Follows the same conversion rule as buildAssessmentReport: a non-numeric staffUserId is
		// printed and dropped, and the finally block still sends the report id alone.
		try {
			params.putParam("staffUserId", Integer.parseInt(staffUserId));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			HttpRequest httpRequest = new HttpRequest(callback);
			httpRequest.post(url, params.buildRequest());
		}
	}

	/**
	 * 更新自定义诊断
	 * 
	 * @param callback
	 * @param fileId
	 * @param doctorUserId
	 * @param defaultDiagnosis
	 */
	public static void updateDiagnosis(LoadingCallback callback, String fileId,
			String doctorUserId, String defaultDiagnosis) {
		String url = ApiConfig.baseUrl + "module=archiveTemplateService&method=updateDiagnosis";
		RequestParams params = new RequestParams();
		// recordId and diagnosisContent are put before the parse, so they are sent even when
		// doctorUserId cannot be converted and is left out.
		params.putParam("recordId", fileId);
		params.putParam("diagnosisContent", defaultDiagnosis);
		try {
			params.putParam("doctorUserId", Integer.parseInt(doctorUserId));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			HttpRequest httpRequest = new HttpRequest(callback);
			httpRequest.post(url, params.buildRequest());
		}
	}

	/**
	 * 健管师
	 * @param callback
	 * @param userId
	 * @param status
	 * @param pageIndex
	 */
	public static void getWardsRoundList(LoadingCallback callback,
			String userId, JSONArray status, int pageIndex) {
		String url = ApiConfig.baseUrl + "module=archivesAssessmentService&method=getWardsRoundList";
		RequestParams params = new RequestParams();
		// Builds the same request shape as getDoctorAssessTasks and differs only in the endpoint:
		// staffId, an optional statusList, startRow, and rows fixed at 20.
		params.putParam("staffId", userId);
		if(null!=status && status.length()>0){
			params.putParam("statusList", status);
		}
		params.putParam("startRow", pageIndex);
		params.putParam("rows", 20);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}
}
