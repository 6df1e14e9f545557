/*
 * Wraps the health-plan, prescription, drug-lookup and indicator calls as static one-shot
 * requests. Each method appends a module/method query to ApiConfig.baseUrl, fills a fresh
 * RequestParams, and posts its buildRequest() output through an HttpRequest bound to the caller's
 * LoadingCallback, which is the only place results arrive; nothing is kept between calls. Most
 * methods copy arguments straight into keys and leave optional strings out when TextUtils.isEmpty
 * is true. Two methods reshape data: updateUserHealthPlanDetails rebuilds serialized plan items
 * into a dets array inside the caller's JSON object, and createRecipe turns PrescribleDetail items
 * into a JSON array sent as a string. Paged lists use a fixed size of 20.
 */
package com.lorletor.doctor.common.api;

import android.text.TextUtils;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanContants;
import com.lorletor.doctor.workbench.bean.PrescribleDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthPlanApi {
	/**
	 * Sends no keys of its own, like getDrugsUsageList, getSportsType and the other parameterless
	 * lookups in this class.
	 */
	public static void getDrugsFrequencyList(LoadingCallback callback) {
		String url = ApiConfig.baseUrl + "module=recipeService&method=getDrugsFrequencyList";
		RequestParams params = new RequestParams();
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 更新计划详情
	 * 
	 * @param callback
	 * @param type
	 *            //1提交计划 2 更新计划
	 * @param userId
	 * @param staffId
	 * @param itemList
	 */
	public static void updateUserHealthPlanDetails(LoadingCallback callback,
			HealthPlanContants.HealthUpdateType type, String userId, String staffId,
			ArrayList<HealthPlanSubItem> itemList, JSONObject jsonObject) {
		String url = ApiConfig.baseUrl
				+ "module=healthyPlanService&method=updateUserHealthyPlanDets";
		RequestParams params = new RequestParams();
		// type=1为确认计划，type=2为修改计划
		if (type == HealthPlanContants.HealthUpdateType.CONFIRM) {
			params.putParam("type", 1);
		} else {
			params.putParam("type", 2);
		}
		// createUserId为用户id，submitStaffId为提交人员id
		params.putParam("createUserId", userId);
		// submitStaffId is optional: a null or empty staffId leaves the key out, while
		// createUserId is always put.
		if (!TextUtils.isEmpty(staffId)) {
			params.putParam("submitStaffId", staffId);
		}

		// jsonObject is modified in place, so the caller's object gains or replaces its dets key.
		// It must be non-null, since only JSONException is caught here.
		try {
			// The serialized itemList must parse as a JSONArray. An entry that is itself an array
			// with at least two elements contributes its second element, and an entry written as an
			// object (as JsonUtils writes a HealthPlanSubItem) is its own detail. For example, [[x,
			// d1], [y], {d2}] gives dets [d1, d2].
			String jsonStr = JsonUtils.toJson(itemList);
			JSONArray reArray = new JSONArray();
			// If jsonStr does not parse as a JSON array, this constructor throws JSONException, so
			// dets is never set, yet the plan is still posted below.
			JSONArray array = new JSONArray(jsonStr);
			// 每一项序列化后是一个数组时，取其第二个元素作为明细；是对象时即为明细
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONArray subArray = array.optJSONArray(i);
				if (subArray != null && subArray.length() >= 2) {
					reArray.put(subArray.opt(1));
				} else if (array.optJSONObject(i) != null) {
					reArray.put(array.optJSONObject(i));
				}
			}
			jsonObject.put("dets", reArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This line runs whether or not the dets rebuild succeeded, so after a parse failure
		// jsonObject goes out without a fresh dets array.
		params.putParam("healthyPlan", jsonObject);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 停止处方
	 * 
	 * @param callback
	 * @param userRecipeId
	 */
	public static void stopRecipe(LoadingCallback callback, String userRecipeId) {
		String url = ApiConfig.baseUrl + "module=recipeService&method=stopRecipe";
		RequestParams params = new RequestParams();
		// userRecipeId is the only key; showRecipe sends the same key to a different method.
		params.putParam("userRecipeId", userRecipeId);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	public static void searchDrugs(LoadingCallback callback, String key,
			int index) {
		String url = ApiConfig.baseUrl + "module=recipeService&method=searchDrugs";
		RequestParams params = new RequestParams();
		// key is sent as drugName, and index goes unchanged as startRow. The page-size key here is
		// size, fixed at 20, so index 40 sends startRow 40 and size 20.
		params.putParam("drugName", key);
		params.putParam("startRow", index);
		params.putParam("size", 20);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取健康计划详情
	 * 
	 * @param callback
	 * @param userId
	 * @param templateId
	 *            -共用
	 */
	public static void getHealthyPlanDetails(LoadingCallback callback,
			String userId, String templateId) {
		// Passes null as the template id, so getHealthyPlanDets never adds healthyPlanTempId on
		// this path. templateId goes under healthyPlanId when it is non-empty.
		getHealthyPlanDets(callback, userId, null, templateId);
	}

	/**
	 * 获取健康计划模板
	 * 
	 * @param callback
	 * @param healthyTyID
	 * @param staffId
	 * @param isNew
	 */
	public static void getHealthyPlanTemplate(LoadingCallback callback,
			String healthyTyID, String staffId, String isNew) {
		String url = ApiConfig.baseUrl
				+ "module=healthyPlanTemplateService&method=getHealtyPlanTemplate";
		RequestParams params = new RequestParams();
		// typeCode is always put, while staffId and isNew are each added only when non-empty, so
		// passing null for both sends typeCode alone.
		params.putParam("typeCode", healthyTyID);

		if (!TextUtils.isEmpty(staffId)) {
			params.putParam("staffId", staffId);
		}

		if (!TextUtils.isEmpty(isNew)) {
			params.putParam("isNew", isNew);
		}

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取我的病人列表
	 * 
	 * @param callback
	 * @param userId
	 * @param role
	 * @param patternName
	 * @param pageIndex
	 */
	public static void getUserHealthPlan(LoadingCallback callback,
			String userId, String role, String patternName, int pageIndex) {
		String url = ApiConfig.baseUrl
				+ "module=healthyPlanUserListService&method=getUserHealthPlan";
		RequestParams params = new RequestParams();
		// Shares its endpoint with getUserHealthPlanByStatus. This variant filters by
		// searchUserName, which is added only for a non-null, non-empty patternName, and it never
		// sends status.
		params.putParam("staffId", userId);
		params.putParam("staffRole", role);
		params.putParam("startRow", pageIndex);
		if (null != patternName && patternName.length() > 0) {
			params.putParam("searchUserName", patternName);
		}
		params.putParam("rows", 20);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 创建处方
	 * 
	 * @param callback
	 * @param userId
	 * @param staffId
	 * @param list
	 * @param drugName
	 * @param tempId
	 * @param tempName
	 */
	public static void createRecipe(LoadingCallback callback, String userId,
			String staffId, ArrayList<PrescribleDetail> list, String drugName,
			String tempId, String tempName) {
		String url = ApiConfig.baseUrl
				+ "module=recipeService&method=createRecipe";
		// userId and opUserId are always put. The recipe lines follow as a JSON array serialized
		// to a string rather than as a nested array.
		RequestParams params = new RequestParams();
		// 用户id
		params.putParam("userId", userId);
		// 操作人id
		params.putParam("opUserId", staffId);

		// recipeDets为处方详情，一般为String
		JSONArray itemJsonArray = new JSONArray();
		// A null or empty list skips the loop, so recipeDets is sent as the string "[]".
		if (list != null && list.size() > 0) {
			for (PrescribleDetail item : list) {
				JSONObject itemJson = new JSONObject();
				// Each PrescribleDetail becomes one object. JSONObject.put removes a key whose
				// value is null. A JSONException, as for a NaN or infinite double, skips only that
				// item, and the other items are still sent.
				try {
					// 频次样式码
					itemJson.put("frequencyCode", item.frequencyCode);
					// 用法样式码
					itemJson.put("usageCode", item.useWayCode);
					// 实际总单位
					itemJson.put("allUnit", item.allUnit);
					// 备注
					itemJson.put("remarks", item.remarks);
					// 开药天数
					itemJson.put("medicationDays", item.dayNum);
					itemJson.put("drugId", item.drugId);
					// 单次用量
					itemJson.put("singleDosage", item.acount);
					// 实际总量
					itemJson.put("allDosage", item.drugNum);
					itemJson.put("singleUnit", item.acountUnit);
					itemJsonArray.put(itemJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Serialized once after the loop, so the string keeps list order; two details give
		// "[{...},{...}]".
		String recipeDets = itemJsonArray.toString();
		params.putParam("recipeDets", recipeDets);
		// Each of the three trailing arguments is optional and sent only when non-empty; drugName
		// goes under the key testResulId and tempId under healthyId.
		if (!TextUtils.isEmpty(drugName)) {
			params.putParam("testResulId", drugName);
		}
		if (!TextUtils.isEmpty(tempId)) {
			params.putParam("healthyId", tempId);
		}
		if (!TextUtils.isEmpty(tempName)) {
			// tempName为健康计划模版名称
			params.putParam("tempName", tempName);
		}

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 按状态获取用户健康计划列表
	 * 
	 * @param callback
	 * @param userId
	 * @param role
	 * @param status
	 * @param pageIndex
	 */
	public static void getUserHealthPlanByStatus(LoadingCallback callback,
			String userId, String role, JSONArray status, int pageIndex) {
		String url = ApiConfig.baseUrl
				+ "module=healthyPlanUserListService&method=getUserHealthPlan";
		RequestParams params = new RequestParams();
		params.putParam("staffId", userId);
		params.putParam("staffRole", role);
		// status is added only when it holds at least one element, and startRow with rows pages
		// the list 20 at a time.
		if (status != null && status.length() > 0) {
			params.putParam("status", status);
		}
		params.putParam("startRow", pageIndex);
		params.putParam("rows", 20);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取待办事项数量
	 * 
	 * @param callback
	 * @param userId
	 * @param status
	 */
	public static void getUserHealthyPlanStatusCount(LoadingCallback callback,
			String userId, JSONArray status) {
		String url = ApiConfig.baseUrl
				+ "module=healthyPlanUserListService&method=getUserHealthyPlanStatusCount";
		RequestParams params = new RequestParams();
		// Unlike the list calls, this method puts status without a null or length check.
		params.putParam("staffId", userId);
		params.putParam("status", status);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());

	}

	/**
	 * 获取用户报告
	 * 
	 * @param callback
	 * @param userId
	 * @param status
	 * @param pageIndex
	 */
	public static void getUserHealthyReportList(LoadingCallback callback,
			String userId, JSONArray status, int pageIndex) {
		String url = ApiConfig.baseUrl
				+ "module=userHealthyReportService&method=getUserHealthyReportList";
		RequestParams params = new RequestParams();
		// userId goes under staffUserId. status is optional as in the other list calls, and rows
		// is fixed at 20.
		params.putParam("staffUserId", userId);
		if (null != status && status.length() > 0) {
			params.putParam("status", status);
		}
		params.putParam("startRow", pageIndex);
		params.putParam("rows", 20);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取用药方式
	 * 
	 * @param callback
	 */
	public static void getDrugsUsageList(LoadingCallback callback) {
		String url = ApiConfig.baseUrl + "module=recipeService&method=getDrugsUsageList";
		RequestParams params = new RequestParams();
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 显示处方
	 * 
	 * @param callback
	 * @param userRecipeId
	 */
	public static void showRecipe(LoadingCallback callback, String userRecipeId) {
		String url = ApiConfig.baseUrl + "module=recipeService&method=showRecipe";
		RequestParams params = new RequestParams();
		params.putParam("userRecipeId", userRecipeId);
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取处方列表
	 * 
	 * @param callback
	 * @param userId
	 * @param pageIndex
	 */
	public static void getUserRecipeList(LoadingCallback callback,
			String userId, int pageIndex) {
		// Pages with startRow and size rather than rows; pageIndex goes out unchanged, so 20 sends
		// startRow 20.
		String url = ApiConfig.baseUrl + "module=recipeService&method=getUserRecipeList";
		RequestParams params = new RequestParams();
		// userId 用户Id
		params.putParam("userId", userId);
		// start 从几开始
		params.putParam("startRow", pageIndex);
		// size 分页查询个数
		params.putParam("size", 20);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取用户当前处方
	 * 
	 * @param callback
	 * @param userId
	 * @param time
	 */
	public static void getUserCurrentMedication(LoadingCallback callback,
			String userId, String time) {
		String url = ApiConfig.baseUrl + "module=recipeService&method=getUserCurrentMedication";
		RequestParams params = new RequestParams();
		// userId 用户Id
		params.putParam("userId", userId);
		// An empty time leaves date out entirely rather than sending "".
		if (!TextUtils.isEmpty(time)) {
			params.putParam("date", time);
		}

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * Called by getHealthyPlanDetails as well as directly. userId is always sent, and each id only
	 * when it is non-empty, so with both ids null the request carries userId alone.
	 */
	public static void getHealthyPlanDets(LoadingCallback callback,
			String userId, String healthyPlanTempId, String healthyPlanId) {
		String url = ApiConfig.baseUrl + "module=healthyPlanService&method=getHealthyPlanDets";
		RequestParams params = new RequestParams();
		// userId 用户Id
		params.putParam("userId", userId);
		if (!TextUtils.isEmpty(healthyPlanId)) {
			params.putParam("healthyPlanId", healthyPlanId);
		}
		// 模板ID
		if (!TextUtils.isEmpty(healthyPlanTempId)) {
			params.putParam("healthyPlanTempId", healthyPlanTempId);
		}

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取运动类型
	 * 
	 * @param callback
	 */
	public static void getSportsType(LoadingCallback callback) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getSportsType";
		RequestParams params = new RequestParams();

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 药物信息
	 * 
	 * @param callback
	 * @param item
	 */
	public static void getMedicinePlanTempDetail(LoadingCallback callback,
			String item) {
		// Uses the commonHealthyPlanService module like getSportsType and getHealthAdvice; item is
		// sent as medicinePlanTempId.
		String urlString = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getMedicinePlanTempDet";
		RequestParams params = new RequestParams();
		params.putParam("medicinePlanTempId", item);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(urlString, params.buildRequest());
	}

	/**
	 * 治疗方法建议
	 * 
	 * @param callback
	 * @param healthyPlanTempId
	 * @param role
	 */
	public static void getHealthAdvice(LoadingCallback callback,
			String healthyPlanTempId, String role) {
		String urlString = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getHealthAdvice";
		RequestParams params = new RequestParams();
		params.putParam("staffId", healthyPlanTempId);
		params.putParam("typeCode", role);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(urlString, params.buildRequest());
	}

	/**
	 * 检查计划
	 * 
	 * @param callback
	 * @param userId
	 *            病人ID
	 * @param staffUserId
	 *            员工ID
	 */
	public static void checkUserHealthyPlan(LoadingCallback callback,
			String userId, String staffUserId, String imGroupId) {
		String urlString = ApiConfig.baseUrl
				+ "module=healthyPlanService&method=checkUserHealthyPlan";
		RequestParams params = new RequestParams();
		// All three arguments are put without emptiness checks.
		params.putParam("userId", userId);
		params.putParam("staffId", staffUserId);
		params.putParam("imGroupId", imGroupId);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(urlString, params.buildRequest());
	}

	/**
	 * 获取复查指标-没有ID的
	 * 
	 * @param callback
	 */
	public static void getReviewIndicesItems(LoadingCallback callback) {
		// Sends no keys, unlike the id-based template lookups further down.
		String url = ApiConfig.baseUrl + "module=healthyPlanTemplateService&method=getReviewIndicesItems";
		RequestParams params = new RequestParams();

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 药物单位
	 * 
	 * @param callback
	 * @param drugName
	 */
	public static void getDrugsUnitList(LoadingCallback callback,
			String drugName) {
		String url = ApiConfig.baseUrl + "module=recipeService&method=getDrugsUnitList";
		RequestParams params = new RequestParams();
		params.putParam("drugId", drugName);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 子计划详情模板
	 * 
	 * @param callback
	 * @param subType
	 * @param subTemplateId
	 */
	public static void getSubTemplateDetails(LoadingCallback callback,
			String subType, String subTemplateId) {
		String urlString = ApiConfig.baseUrl + "module=healthyPlanTemplateService&method=getSubTemplateDetails";
		RequestParams params = new RequestParams();
		// Argument order differs from key order: subTemplateId goes as subHealthyPlanTempId and
		// subType as typeCode.
		params.putParam("subHealthyPlanTempId", subTemplateId);
		params.putParam("typeCode", subType);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(urlString, params.buildRequest());
	}

	/**
	 * 获取包含下限或上限的KPICode
	 * 
	 * @param callback
	 */
	public static void getHasTargetAndWarningKpiList(LoadingCallback callback) {
		String url = ApiConfig.baseUrl + "module=healthyPlanService&method=getHasTargetAndWarningKpiList";
		RequestParams params = new RequestParams();

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}
	
	/**
	 * 上下限的子代码
	 * @param callback
	 * @param kpiCode
	 */
	public static void getSubKpiListByIsWarning(LoadingCallback callback,
			String kpiCode) {
		String url = ApiConfig.baseUrl + "module=healthyPlanService&method=getSubKpiListByIsTargetOrIsWarning";
		RequestParams params = new RequestParams();
		params.putParam("kpiCode", kpiCode);
		// isWarning is hard-set to "Y"; kpiCode is the only caller input.
		params.putParam("isWarning", "Y");
		
		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 最新指标详情
	 * 
	 * @param callback
	 * @param userId
	 */
	public static void getUserTestRecordHealthy(LoadingCallback callback,
			String userId) {
		String url = ApiConfig.baseUrl + "module=userTestRelationService&method=getUserTestRecoderHealthy";
		RequestParams params = new RequestParams();
		params.putParam("userId", userId);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取科室代码
	 * 
	 * @param callback
	 * @param typeCode
	 */
	public static void getStandardDeptModuleByTypeCode(
			LoadingCallback callback, String typeCode) {
		String url = ApiConfig.baseUrl + "module=healthyPlanTemplateService&method=getStandardDepMoudleByTypeCode";
		RequestParams params = new RequestParams();
		params.putParam("typeCode", typeCode);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 单项检测模板(kpi_code)
	 * 
	 * @param callback
	 * @param itemNo
	 */
	public static void getSingleTestTemplate(LoadingCallback callback,
			String itemNo) {
		String url = ApiConfig.baseUrl + "module=healthyPlanTemplateService&method=getSingleTestTemp";
		RequestParams params = new RequestParams();
		// Looks up the test template by kpiCode, while getSingleTestTemplateById sends
		// singleTestTempId to a separate method.
		params.putParam("kpiCode", itemNo);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 单项检测模板(ID)
	 * 
	 * @param callback
	 * @param itemNo
	 */
	public static void getSingleTestTemplateById(LoadingCallback callback,
			String itemNo) {
		String url = ApiConfig.baseUrl + "module=healthyPlanTemplateService&method=getSingleTestTempById";
		RequestParams params = new RequestParams();
		params.putParam("singleTestTempId", itemNo);

		HttpRequest httpRequest = new HttpRequest(callback);
		httpRequest.post(url, params.buildRequest());
	}
}
