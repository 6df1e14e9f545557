// Stand-in for the app's server: a patient's medical record documents, assessments, ward rounds and admission records
// (healthService, archivesAssessmentService's per-patient months and pages, admissionAssessAppService), for tests
// and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Data from medical-records.json: documents {userId, type (1 outpatient, 2 inpatient, 3 physical exam), row},
 * assessments and ward rounds {userId, time, …} (listed by the month of their time, newest first), and
 * admissions {userId, ADMISSION_ID, CREATE_DATE, illHistory, physicalCheck, checkTypes, checks, drugs, assessSummary}.
 */
class MedicalRecordService {
	private final Store store;
	private final JSONObject data;

	MedicalRecordService(Store store, Map<String, Handler> routes) throws java.io.IOException {
		this.store = store;
		try {
			data = new JSONObject(Store.read("medical-records.json"));
		} catch (org.json.JSONException e) {
			throw new java.io.IOException(e);
		}
		routes.put("healthService.getUserHealthHistorys", this::getUserHealthHistorys);
		routes.put("archivesAssessmentService.getUserAssessmentMonth", p -> Reply.ok(months("assessments", p.optString("userId"))));
		routes.put("archivesAssessmentService.getUserAssessmentByPage", p -> Reply.ok(monthPage("assessments", p)));
		routes.put("archivesAssessmentService.getWardsRoundMonth", p -> Reply.ok(months("rounds", p.optString("userId"))));
		routes.put("archivesAssessmentService.getWardsRoundByPage", p -> Reply.ok(monthPage("rounds", p)));
		routes.put("admissionAssessAppService.getAdmissionAssessDateList", this::getAdmissionAssessDateList);
		routes.put("admissionAssessAppService.getJbHistoryList", p -> Reply.ok(admission(p).opt("illHistory")));
		routes.put("admissionAssessAppService.getPhysicalCheckData", p -> Reply.ok(admission(p).opt("physicalCheck")));
		routes.put("admissionAssessAppService.getCheckItemType", p -> Reply.ok(admission(p).opt("checkTypes")));
		routes.put("admissionAssessAppService.getCheckImgList", this::getCheckImgList);
		routes.put("admissionAssessAppService.getCheckDetail", this::getCheckDetail);
		routes.put("admissionAssessAppService.getRecentDrug", p -> Reply.ok(admission(p).opt("drugs")));
		routes.put("admissionAssessAppService.getAdmissionAssessSummary", p -> Reply.ok(admission(p).opt("assessSummary")));
	}

	/** the entries of list whose userId is userId, in data order */
	private List<JSONObject> of(String list, String userId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("userId").equals(userId)) {
				found.add(all.getJSONObject(i));
			}
		}
		return found;
	}

	/** the documents of a type, each as {row}; a document's file (StoragePath) as a URL */
	private Reply getUserHealthHistorys(JSONObject p) throws Exception {
		JSONArray found = new JSONArray();
		for (JSONObject document : of("documents", p.optString("userId"))) {
			if (document.optString("type").equals(p.optString("type"))) {
				JSONObject row = new JSONObject(document.getJSONObject("row").toString());
				String path = row.optString("StoragePath");
				found.put(new JSONObject().put("row", row.put("StoragePath", path.isEmpty() ? path : store.url(path))));
			}
		}
		return Reply.ok(found);
	}

	/** the months (yyyy-MM) of a user's entries, newest first */
	private JSONArray months(String list, String userId) throws Exception {
		List<String> months = new ArrayList<String>();
		for (JSONObject entry : of(list, userId)) {
			String month = entry.getString("time").substring(0, 7);
			if (!months.contains(month)) {
				months.add(month);
			}
		}
		java.util.Collections.sort(months, java.util.Collections.reverseOrder());
		return new JSONArray(months);
	}

	/** {count, list} of a user's entries in the month of params */
	private JSONObject monthPage(String list, JSONObject p) throws Exception {
		JSONArray found = new JSONArray();
		for (JSONObject entry : of(list, p.optString("userId"))) {
			if (entry.getString("time").startsWith(p.optString("month", "-"))) {
				found.put(entry);
			}
		}
		return new JSONObject().put("count", found.length()).put("list", found);
	}

	private Reply getAdmissionAssessDateList(JSONObject p) throws Exception {
		JSONArray dates = new JSONArray();
		for (JSONObject admission : of("admissions", p.optString("userId"))) {
			dates.put(new JSONObject().put("ADMISSION_ID", admission.get("ADMISSION_ID")).put("CREATE_DATE", admission.get("CREATE_DATE")));
		}
		return Reply.ok(dates);
	}

	private JSONObject admission(JSONObject p) throws Exception {
		JSONArray all = data.getJSONArray("admissions");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("ADMISSION_ID").equals(p.optString("admissionId"))) {
				return all.getJSONObject(i);
			}
		}
		throw new Refused("没有该入院记录");
	}

	/** a page of an admission's checks of itemTypeCode (all when absent) */
	private Reply getCheckImgList(JSONObject p) throws Exception {
		JSONArray checks = admission(p).getJSONArray("checks");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < checks.length(); i++) {
			JSONObject check = checks.getJSONObject(i);
			if (!p.has("itemTypeCode") || p.getString("itemTypeCode").equals(check.optString("itemTypeCode"))) {
				found.add(check);
			}
		}
		JSONArray page = new JSONArray();
		for (int i = p.optInt("startRow"); i < found.size() && i < p.optInt("startRow") + p.optInt("rows", 10); i++) {
			page.put(withUrls(found.get(i)));
		}
		return Reply.ok(new JSONObject().put("count", found.size()).put("list", page));
	}

	private Reply getCheckDetail(JSONObject p) throws Exception {
		JSONArray admissions = data.getJSONArray("admissions");
		for (int i = 0; i < admissions.length(); i++) {
			JSONArray checks = admissions.getJSONObject(i).getJSONArray("checks");
			for (int j = 0; j < checks.length(); j++) {
				if (checks.getJSONObject(j).getString("checkId").equals(p.optString("checkId"))) {
					return Reply.ok(withUrls(checks.getJSONObject(j)));
				}
			}
		}
		throw new Refused("没有该检查记录");
	}

	/** a copy of a check with the names of its images as URLs */
	private JSONObject withUrls(JSONObject check) throws Exception {
		JSONObject copy = new JSONObject(check.toString());
		JSONArray images = copy.getJSONArray("imgList");
		for (int i = 0; i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);
			image.put("bigImg", store.url(image.getString("bigImg"))).put("samllImg", store.url(image.getString("samllImg")));
		}
		return copy;
	}
}
