// Stand-in for the app's server: health plans, health reports and assessment tasks (healthyPlanService, healthyPlanTemplateService, commonHealthyPlanService, healthyPlanUserListService, userHealthyReportService, archivesAssessmentService.doctorAssessTask, the plan editor's userTestRelationService and recipeService.getUserCurrentMedication), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Seeded from healthcenter.json. A plan belongs to a patient; a doctor sees the plans, reports and tasks
 * of the patients he serves (patients.json staffIds). Saving a plan (updateUserHealthyPlanDets) stores its
 * items: type 2 submits it to the chosen doctor for confirming (status 2), type 1 confirms it (status 7).
 * A plan built from a template takes the template's items. The archive and assessment-form modules are in
 * ArchiveService.
 */
public class HealthCenterService {
	private final Store store;
	private final JSONObject data;
	private static final Map<Store, HealthCenterService> RUNNING = Collections.synchronizedMap(new WeakHashMap<Store, HealthCenterService>());
	/** the plans, as seeded and as saved by the app */
	public final List<JSONObject> plans = Collections.synchronizedList(new ArrayList<JSONObject>());

	HealthCenterService(Store store, Map<String, Handler> routes) throws IOException {
		this.store = store;
		try {
			data = new JSONObject(Store.read("healthcenter.json"));
			for (int i = 0; i < data.getJSONArray("plans").length(); i++) {
				plans.add(data.getJSONArray("plans").getJSONObject(i));
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		RUNNING.put(store, this);
		routes.put("healthyPlanUserListService.getUserHealthPlan", this::getUserHealthPlan);
		routes.put("healthyPlanUserListService.getUserHealthyPlanStatusCount", this::getStatusCount);
		routes.put("healthyPlanService.checkUserHealthyPlan", this::checkUserHealthyPlan);
		routes.put("healthyPlanService.getHealthyPlanDets", this::getHealthyPlanDets);
		routes.put("healthyPlanService.updateUserHealthyPlanDets", this::updatePlan);
		routes.put("healthyPlanService.getHasTargetAndWarningKpiList", p -> Reply.ok(new JSONObject().put("target", kpisWithSubKpis()).put("warning", kpisWithSubKpis())));
		routes.put("healthyPlanService.getSubKpiListByIsTargetOrIsWarning",
				p -> Reply.ok(data.getJSONObject("subKpis").optJSONArray(p.optString("kpiCode"))));
		routes.put("healthyPlanTemplateService.getHealtyPlanTemplate", p -> Reply.ok(groups("templates", p.optString("typeCode"))));
		routes.put("healthyPlanTemplateService.getStandardDepMoudleByTypeCode", p -> Reply.ok(groups("tables", p.optString("typeCode"))));
		routes.put("healthyPlanTemplateService.getReviewIndicesItems", p -> Reply.ok(data.getJSONArray("reviewIndices")));
		routes.put("healthyPlanTemplateService.getSingleTestTemp", this::getSingleTestTemp);
		routes.put("healthyPlanTemplateService.getSingleTestTempById", p -> Reply.ok(singleTestTemplate("singleTestTempId", p.optString("singleTestTempId"))));
		routes.put("healthyPlanTemplateService.getSubTemplateDetails", p -> Reply.ok(template(p.optString("subHealthyPlanTempId")).get("detail")));
		routes.put("commonHealthyPlanService.getSportsType", p -> Reply.ok(data.getJSONArray("sportsTypes")));
		routes.put("commonHealthyPlanService.getHealthAdvice", this::getHealthAdvice);
		routes.put("userTestRelationService.getUserTestRecoderHealthy", this::getUserTestRecoderHealthy);
		routes.put("recipeService.getUserCurrentMedication",
				p -> Reply.ok(data.getJSONObject("currentMedication").has(p.optString("userId"))
						? data.getJSONObject("currentMedication").getJSONArray(p.optString("userId")) : new JSONArray()));
		routes.put("userHealthyReportService.getUserHealthyReportList", this::getReportList);
		routes.put("archivesAssessmentService.doctorAssessTask", this::doctorAssessTask);
		routes.put("userService.getUserTeamStaffByFunctionCode", this::getTeamStaff);
		new ArchiveService(store, routes);
	}

	/** one entry per indicator with sub-indicators: {kpiCode: its sub-indicators as JSON text} */
	private JSONArray kpisWithSubKpis() throws Exception {
		JSONArray kpis = new JSONArray();
		JSONObject subKpis = data.getJSONObject("subKpis");
		for (Iterator<String> codes = subKpis.keys(); codes.hasNext(); ) {
			String kpiCode = codes.next();
			kpis.put(new JSONObject().put(kpiCode, subKpis.getJSONArray(kpiCode).toString()));
		}
		return kpis;
	}

	/** the plan's indicators (testKpis) that the patient has readings of */
	private Reply getUserTestRecoderHealthy(JSONObject p) throws Exception {
		JSONArray kpis = new JSONArray();
		JSONArray testKpis = data.getJSONArray("testKpis");
		for (int i = 0; i < testKpis.length(); i++) {
			if (!RecordService.of(store).of(p.optString("userId"), testKpis.getJSONObject(i).getString("kpiCode"), null).isEmpty()) {
				kpis.put(new JSONObject(testKpis.getJSONObject(i).toString()).put("userId", p.optString("userId")));
			}
		}
		return Reply.ok(new JSONObject().put("userTestRecoderHealthys", kpis));
	}

	/** this module of the server that holds store (tests read what it holds here) */
	public static HealthCenterService of(Store store) {
		return RUNNING.get(store);
	}

	/** the plan with this healthyId, or null */
	public JSONObject plan(String healthyId) {
		synchronized (plans) {
			for (JSONObject plan : plans) {
				if (plan.optString("healthyId").equals(healthyId)) {
					return plan;
				}
			}
		}
		return null;
	}

	private JSONObject template(String id) throws Exception {
		JSONArray templates = data.getJSONArray("templates");
		for (int i = 0; i < templates.length(); i++) {
			if (templates.getJSONObject(i).optString("ID").equals(id)) {
				return templates.getJSONObject(i);
			}
		}
		throw new Refused("模板不存在");
	}

	/** whether the doctor with this staffId serves the patient with this userId */
	static boolean serves(Store store, String staffId, String userId) {
		JSONObject patient = store.patient(userId);
		return patient != null && patient.optJSONArray("staffIds").toString().contains("\"" + staffId + "\"");
	}

	/** the staffId of the account with this userId ("" when none) */
	static String staffIdOf(Store store, String userId) {
		JSONObject account = store.account("userId", userId);
		return account == null ? "" : account.optJSONObject("info").optJSONObject("staff").optString("staffId");
	}

	/** a copy of row with the patient's name, sex (男/女) and age beside it */
	static JSONObject withPatient(Store store, JSONObject row) throws Exception {
		JSONObject copy = new JSONObject(row.toString());
		JSONObject patient = store.patient(row.optString("userId"));
		if (patient != null) {
			copy.put("userName", patient.optString("userName")).put("age", patient.optString("age"))
					.put("sex", "1".equals(patient.optString("sex")) ? "男" : "女");
		}
		return copy;
	}

	/** {"list": rows[startRow, startRow + rows), "count": all} */
	static JSONObject page(List<JSONObject> all, JSONObject p) throws Exception {
		int from = Math.min(p.optInt("startRow"), all.size());
		int to = Math.min(from + p.optInt("rows", 20), all.size());
		return new JSONObject().put("list", new JSONArray(all.subList(from, to))).put("count", all.size());
	}

	/** whether array (absent or empty: no filter) holds value */
	static boolean in(JSONArray array, String value) {
		return array == null || array.length() == 0 || array.toString().contains("\"" + value + "\"");
	}

	private List<JSONObject> plansOf(String staffId, JSONArray status, String name) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (plans) {
			for (JSONObject plan : plans) {
				JSONObject patient = store.patient(plan.optString("userId"));
				if (serves(store, staffId, plan.optString("userId")) && in(status, plan.optString("status"))
						&& (name.isEmpty() || patient.optString("userName").contains(name))) {
					found.add(plan);
				}
			}
		}
		return found;
	}

	/** the doctor's patients' plans as task rows, filtered by status and patient name */
	private Reply getUserHealthPlan(JSONObject p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject plan : plansOf(p.optString("staffId"), p.optJSONArray("status"), p.optString("searchUserName"))) {
			JSONObject patient = store.patient(plan.optString("userId"));
			JSONObject row = withPatient(store, plan);
			row.remove("dets");
			rows.add(row.put("teamName", patient.optString("teamName")).put("mainIll", patient.optString("illDiagnose"))
					.put("productName", patient.optString("productName")).put("imGroupId", patient.optString("imGroupId")));
		}
		return Reply.ok(page(rows, p));
	}

	/** [{statusName, count}] for each status asked, and 全部 for them all */
	private Reply getStatusCount(JSONObject p) throws Exception {
		JSONArray status = p.optJSONArray("status");
		JSONArray counts = new JSONArray();
		for (int i = 0; status != null && i < status.length(); i++) {
			counts.put(new JSONObject().put("statusName", data.getJSONObject("planStatusNames").optString(status.getString(i)))
					.put("count", plansOf(p.optString("staffId"), new JSONArray().put(status.getString(i)), "").size()));
		}
		return Reply.ok(counts.put(new JSONObject().put("statusName", "全部").put("count", plansOf(p.optString("staffId"), status, "").size())));
	}

	/** from chat: whether the patient's service is running (a product bought) and holds a plan */
	private Reply checkUserHealthyPlan(JSONObject p) throws Exception {
		JSONObject patient = store.patient(p.optString("userId"));
		boolean hasPlan = false;
		synchronized (plans) {
			for (JSONObject plan : plans) {
				hasPlan |= plan.optString("userId").equals(p.optString("userId"));
			}
		}
		return Reply.ok(new JSONObject().put("inService", patient != null && !patient.optString("productName").isEmpty() ? "Y" : "N")
				.put("hasHealthyPlan", hasPlan ? "Y" : "N"));
	}

	/** the plan (by healthyId, else the patient's); with healthyPlanTempId, as that template would make it */
	private Reply getHealthyPlanDets(JSONObject p) throws Exception {
		JSONObject plan = plan(p.optString("healthyPlanId"));
		synchronized (plans) {
			for (int i = 0; plan == null && i < plans.size(); i++) {
				plan = plans.get(i).optString("userId").equals(p.optString("userId")) ? plans.get(i) : null;
			}
		}
		if (plan == null) {
			throw new Refused("该患者没有健康计划");
		}
		JSONObject reply = new JSONObject(plan.toString()).put("statusName", data.getJSONObject("planStatusNames").optString(plan.optString("status")));
		if (!p.optString("healthyPlanTempId").isEmpty()) {
			JSONObject template = template(p.optString("healthyPlanTempId"));
			reply.put("healthyPlanTempId", template.getString("ID")).put("templateName", template.getString("NAME"))
					.put("dets", template.getJSONArray("detail"));
		}
		return Reply.ok(reply);
	}

	/** stores the plan the app sends with its items (dets); type 2 submits it to submitStaffId, type 1 confirms it */
	private Reply updatePlan(JSONObject p) throws Exception {
		JSONObject sent = p.getJSONObject("healthyPlan");
		JSONObject plan = plan(sent.optString("healthyId"));
		if (plan == null) {
			throw new Refused("计划不存在");
		}
		for (String key : new String[]{"healthyPlanTempId", "templateName", "dets", "createUserName", "createTime", "approveStaffName", "approveTime"}) {
			if (sent.has(key)) {
				plan.put(key, sent.get(key));
			}
		}
		if (p.optInt("type") == 1) {
			plan.put("status", "7");
		} else {
			plan.put("status", "2").put("approveStaffId", p.optString("submitStaffId"));
		}
		return Reply.ok(new JSONObject().put("healthyId", plan.getString("healthyId")));
	}

	/** the entries of list (templates, tables) of typeCode, grouped by disease: [{STANDARDID, STANDARDNAME, CHILD: [{ID, NAME}]}] */
	private JSONArray groups(String list, String typeCode) throws Exception {
		JSONObject groups = new JSONObject();
		JSONArray entries = data.getJSONArray(list);
		JSONArray reply = new JSONArray();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			if (entry.optString("typeCode").equals(typeCode)) {
				JSONObject group = groups.optJSONObject(entry.getString("STANDARDID"));
				if (group == null) {
					group = new JSONObject().put("STANDARDID", entry.getString("STANDARDID"))
							.put("STANDARDNAME", entry.getString("STANDARDNAME")).put("CHILD", new JSONArray());
					groups.put(entry.getString("STANDARDID"), group);
					reply.put(group);
				}
				group.getJSONArray("CHILD").put(new JSONObject().put("ID", entry.getString("ID")).put("NAME", entry.getString("NAME")));
			}
		}
		return reply;
	}

	private JSONObject singleTestTemplate(String key, String value) throws Exception {
		JSONArray templates = data.getJSONArray("singleTestTemplates");
		for (int i = 0; i < templates.length(); i++) {
			if (templates.getJSONObject(i).optString(key).equals(value)) {
				return templates.getJSONObject(i);
			}
		}
		throw new Refused("没有该检测项的模板");
	}

	/** the single-test templates of kpiCode as one group: {STANDARDID, STANDARDNAME, CHILD: [{ID, NAME}]} */
	private Reply getSingleTestTemp(JSONObject p) throws Exception {
		JSONObject first = singleTestTemplate("kpiCode", p.optString("kpiCode"));
		JSONObject group = new JSONObject().put("STANDARDID", first.getString("kpiCode")).put("STANDARDNAME", first.getString("kpiTitle"))
				.put("CHILD", new JSONArray());
		JSONArray templates = data.getJSONArray("singleTestTemplates");
		for (int i = 0; i < templates.length(); i++) {
			if (templates.getJSONObject(i).getString("kpiCode").equals(first.getString("kpiCode"))) {
				group.getJSONArray("CHILD").put(new JSONObject().put("ID", templates.getJSONObject(i).getString("singleTestTempId"))
						.put("NAME", templates.getJSONObject(i).getString("name")));
			}
		}
		return Reply.ok(group);
	}

	/** the common advice of typeCode (nutrition, live): [{title}] */
	private Reply getHealthAdvice(JSONObject p) throws Exception {
		JSONArray found = new JSONArray();
		JSONArray advices = data.getJSONArray("advices");
		for (int i = 0; i < advices.length(); i++) {
			if (advices.getJSONObject(i).optString("typeCode").equals(p.optString("typeCode"))) {
				found.put(advices.getJSONObject(i));
			}
		}
		return Reply.ok(found);
	}

	/** the reports of the patients served by the doctor whose userId is staffUserId */
	private Reply getReportList(JSONObject p) throws Exception {
		String staffId = staffIdOf(store, p.optString("staffUserId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray reports = data.getJSONArray("reports");
		for (int i = 0; i < reports.length(); i++) {
			JSONObject report = reports.getJSONObject(i);
			if (serves(store, staffId, report.optString("userId")) && in(p.optJSONArray("status"), report.optString("status"))) {
				rows.add(withPatient(store, report));
			}
		}
		return Reply.ok(page(rows, p));
	}

	/** the assessment tasks given to the doctor, filtered by statusList */
	private Reply doctorAssessTask(JSONObject p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray tasks = data.getJSONArray("assessTasks");
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject task = tasks.getJSONObject(i);
			if (task.optString("staffId").equals(p.optString("staffId")) && in(p.optJSONArray("statusList"), task.optString("status"))) {
				JSONObject patient = store.patient(task.optString("userId"));
				rows.add(withPatient(store, task).put("userIll", patient == null ? "" : patient.optString("illDiagnose")));
			}
		}
		return Reply.ok(page(rows, p));
	}

	/** the doctors serving the patient (userId) who hold the permission functionCode: [{USER_ID, STAFF_ID, STAFF_NAME}] */
	private Reply getTeamStaff(JSONObject p) throws Exception {
		JSONArray doctors = new JSONArray();
		synchronized (store.accounts) {
			for (JSONObject account : store.accounts) {
				JSONObject staff = account.getJSONObject("info").optJSONObject("staff");
				if (staff != null && serves(store, staff.optString("staffId"), p.optString("userId"))
						&& "Y".equals(account.getJSONObject("permissions").optString(p.optString("functionCode")))) {
					doctors.put(new JSONObject().put("USER_ID", staff.optString("userId")).put("STAFF_ID", staff.optString("staffId"))
							.put("STAFF_NAME", staff.optString("staffName")));
				}
			}
		}
		return Reply.ok(doctors);
	}
}
