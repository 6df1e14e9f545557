// Stand-in for the app's server: the workbench (home functions, counts, alerts, follow-ups, schedules, prescriptions, care, letters, appointments), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Seeded from workbench.json; patients come from Store.patients and doctors from Store.accounts.
 * Alerts, survey records, schedules, recipes, medicine templates, cares, letters and appointments
 * are held here and changed by the app's writes. Times are "yyyy-MM-dd HH:mm:ss" text.
 */
public class WorkbenchService {
	private static final Map<Store, WorkbenchService> BY_STORE = new WeakHashMap<Store, WorkbenchService>();

	private final Store store;
	private final JSONObject seed;
	/** every module's endpoints, for counting what waits on another module's list */
	private final Map<String, Handler> routes;
	/** the home functions: functionCode, functionName, status (0 fixed, 1 shown, 2 offered, 3 withdrawn), sort, roles */
	public final JSONArray functions;
	public final List<JSONObject> alerts;
	public final List<JSONObject> surveyRecords;
	public final List<JSONObject> schedules;
	public final List<JSONObject> recipes;
	public final List<JSONObject> medicineTemplates;
	public final List<JSONObject> cares;
	public final List<JSONObject> letters;
	public final List<JSONObject> appoints;
	/** testResulIds whose patient was contacted */
	public final List<String> contacted = Collections.synchronizedList(new ArrayList<String>());
	private int nextId = 10000;

	/** the workbench data of the server that holds this store */
	public static WorkbenchService of(Store store) {
		synchronized (BY_STORE) {
			return BY_STORE.get(store);
		}
	}

	WorkbenchService(Store store, Map<String, Handler> routes) throws java.io.IOException {
		this.store = store;
		this.routes = routes;
		try {
			seed = new JSONObject(Store.read("workbench.json"));
			functions = seed.getJSONArray("functions");
			alerts = list("alerts");
			surveyRecords = list("surveyRecords");
			schedules = list("schedules");
			recipes = list("recipes");
			medicineTemplates = list("medicineTemplates");
			cares = list("cares");
			letters = list("letters");
			appoints = list("appoints");
		} catch (org.json.JSONException e) {
			throw new java.io.IOException(e);
		}
		synchronized (BY_STORE) {
			BY_STORE.put(store, this);
		}
		routes.put("workTaskService.doctorHomePageFunction", this::homePageFunction);
		routes.put("workTaskService.homePageSummary", this::homePageSummary);
		routes.put("staffService.getDoctorPatientCount", this::patientCount);
		final Handler staffUser = routes.get("userService.getUserById");
		routes.put("userService.getUserById", p -> {
			JSONObject patient = store.patient(p.optString("userId"));
			return patient != null ? Reply.ok(patient) : staffUser.handle(p);
		});

		routes.put("userTestDataService.getUserTestDataAlert", this::alertPage);
		routes.put("userTestDataService.getUserTestWarningLastThreeDays", this::recentAlerts);
		routes.put("dealWarningService.getWarningDet", this::warningDetail);
		routes.put("dealWarningService.doContactPatients", p -> {
			contacted.add(alert(p.optString("testResulId")).optString("testResulId"));
			return Reply.ok(null);
		});
		routes.put("dealWarningService.checkAlertAppearIn24Hours", this::checkIn24Hours);
		routes.put("dealWarningService.doWarning", this::doWarning);

		routes.put("surveryService.getSurveyRecordByPage", this::surveyRecordPage);
		routes.put("surveryService.searchSurveyMoudles", this::searchSurveyMoudles);
		routes.put("surveryService.pushSurveys", this::pushSurveys);
		routes.put("surveryService.getSurveyRecordInfo", p -> {
			JSONObject record = find(surveyRecords, "surveyId", p.optString("recordId"), "问卷记录");
			return Reply.ok(new JSONObject().put("record", new JSONObject().put("recordId", record.opt("surveyId"))
					.put("status", record.optString("status")).put("userId", record.opt("userId"))));
		});

		routes.put("userScheduleService.getUserSchedules", this::schedulePage);
		routes.put("userScheduleService.addUserScheduleParams", this::addSchedule);
		routes.put("userScheduleService.updateUserScheduleParams", p -> {
			copy(p, schedule(p.optString("scheduleId")), "scheduleTitle", "scheduleCon", "beginTime");
			return Reply.ok(null);
		});
		routes.put("userScheduleService.deleteByScheduleId", p -> {
			schedules.remove(schedule(p.optString("scheduleId")));
			return Reply.ok(null);
		});

		routes.put("recipeService.getUserRecipeList", this::recipePage);
		routes.put("recipeService.showRecipe", p -> Reply.ok(new JSONObject().put("recipeDets", details(recipe(p.optString("userRecipeId"))))));
		routes.put("recipeService.stopRecipe", p -> {
			recipe(p.optString("userRecipeId")).put("status", "R");
			return Reply.ok(null);
		});
		routes.put("recipeService.createRecipe", this::createRecipe);
		routes.put("recipeService.searchDrugs", this::searchDrugs);
		routes.put("recipeService.getDrugsUnitList", p -> Reply.ok(drug(p.optString("drugId")).optJSONArray("units")));
		routes.put("healthPlan2Service.getHealtyPlanTemplate", this::medicineTemplates);
		routes.put("commonHealthyPlanService.getMedicinePlanTempDet", this::medicineTemplateDetails);

		routes.put("user2Service.getHistoryCare", this::historyCare);
		routes.put("user2Service.batchSendUserCare", this::sendCare);

		routes.put("doctorMsgService.getUnReadPatientMsgType", this::letterTypes);
		routes.put("doctorMsgService.getPatientMsg", this::letterPage);

		routes.put("appointService.getStaffUserAppoint", this::appointPage);
		routes.put("appointService.getMcAppointById", p -> Reply.ok(appointView(appoint(p.optString("appointId")))));
		routes.put("appointService.doUserAppoint", this::doAppoint);
	}

	private List<JSONObject> list(String name) throws org.json.JSONException {
		List<JSONObject> list = Collections.synchronizedList(new ArrayList<JSONObject>());
		JSONArray array = seed.getJSONArray(name);
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	// ---- shared lookups ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static long millis(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private synchronized String newId() {
		return String.valueOf(++nextId);
	}

	private static JSONObject find(List<JSONObject> list, String key, String value, String what) throws Refused {
		synchronized (list) {
			for (JSONObject item : list) {
				if (item.optString(key).equals(value)) {
					return item;
				}
			}
		}
		throw new Refused(what + "不存在");
	}

	private static List<JSONObject> snapshot(List<JSONObject> list) {
		synchronized (list) {
			return new ArrayList<JSONObject>(list);
		}
	}

	/** {list: the rows from startRow, at most rows of them, count: all of them} */
	private static JSONObject page(List<JSONObject> rows, JSONObject p, String sizeKey) throws Exception {
		int start = Math.max(0, p.optInt("startRow"));
		int size = p.optInt(sizeKey, 20);
		JSONArray list = new JSONArray();
		for (int i = start; i < rows.size() && i < start + size; i++) {
			list.put(rows.get(i));
		}
		return new JSONObject().put("list", list).put("count", rows.size());
	}

	private static void newestFirst(List<JSONObject> rows, final String timeKey) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString(timeKey).compareTo(a.optString(timeKey));
			}
		});
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static void copy(JSONObject from, JSONObject to, String... keys) throws Exception {
		for (String key : keys) {
			if (from.has(key)) {
				to.put(key, from.get(key));
			}
		}
	}

	private List<JSONObject> patientsOf(String staffId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject patient : snapshot(store.patients)) {
			JSONArray staffIds = patient.optJSONArray("staffIds");
			for (int i = 0; staffIds != null && i < staffIds.length(); i++) {
				if (staffIds.optString(i).equals(staffId)) {
					list.add(patient);
				}
			}
		}
		return list;
	}

	private boolean serves(String staffId, Object patientId) {
		for (JSONObject patient : patientsOf(staffId)) {
			if (patient.optString("userId").equals(String.valueOf(patientId))) {
				return true;
			}
		}
		return false;
	}

	/** the info (user, staff, staffRole, staffRoleName) of the account whose field of part equals value */
	private JSONObject doctor(String part, String field, String value) {
		synchronized (store.accounts) {
			for (JSONObject account : store.accounts) {
				JSONObject info = account.optJSONObject("info");
				JSONObject object = info == null ? null : info.optJSONObject(part);
				if (object != null && object.optString(field).equals(value)) {
					return info;
				}
			}
		}
		return null;
	}

	private JSONObject doctorByStaffId(String staffId) throws Refused {
		JSONObject info = doctor("staff", "staffId", staffId);
		if (info == null) {
			throw new Refused("医生不存在");
		}
		return info;
	}

	private static String sexName(String sex) {
		return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "";
	}

	/** the patient's name, sex (男/女), age, main illness and picture on a copy of row */
	private JSONObject withPatient(JSONObject row) throws Exception {
		JSONObject view = new JSONObject(row.toString());
		JSONObject patient = store.patient(row.optString("userId"));
		if (patient != null) {
			view.put("userName", patient.optString("userName")).put("sex", sexName(patient.optString("sex")))
					.put("age", patient.optString("age")).put("mainIll", patient.optString("illDiagnose"))
					.put("imgUrl", patient.optString("avatar"));
		}
		return view;
	}

	// ---- home page ----

	private JSONArray functions(String staffRole) throws Exception {
		JSONArray functions = new JSONArray();
		for (int i = 0; i < this.functions.length(); i++) {
			JSONObject function = this.functions.getJSONObject(i);
			JSONArray roles = function.optJSONArray("roles");
			if (roles == null || contains(roles, staffRole)) {
				functions.put(new JSONObject(function.toString()));
			}
		}
		return functions;
	}

	/** the number of things waiting for this doctor under a function code, or 0 */
	private int pending(String code, JSONObject doctor) throws Exception {
		String staffId = doctor.getJSONObject("staff").optString("staffId");
		String userId = doctor.getJSONObject("user").optString("userId");
		int count = 0;
		switch (code) {
			case "testAlert":
				for (JSONObject alert : snapshot(alerts)) {
					count += "0".equals(alert.optString("doStatus")) && serves(staffId, alert.opt("userId")) ? 1 : 0;
				}
				break;
			case "appoint":
				for (JSONObject appoint : snapshot(appoints)) {
					count += staffId.equals(appoint.optString("staffId")) && "1".equals(appoint.optString("status")) ? 1 : 0;
				}
				break;
			case "userSchedule":
				for (JSONObject schedule : snapshot(schedules)) {
					count += userId.equals(schedule.optString("userId")) && millis(schedule.optString("beginTime")) >= System.currentTimeMillis() ? 1 : 0;
				}
				break;
			case "survey":
				// the follow-ups to review (the 随访 list's 待处理 tab: surveyType 1)
				return listed("surveryService.getSurveyRecordByPage", new JSONObject().put("staffUserId", userId)
						.put("startRow", 0).put("rows", 20).put("type", 1).put("surveyTypes", new JSONArray().put("1")));
			case "healthyPlan":
				return listed("healthyPlanUserListService.getUserHealthPlan", new JSONObject().put("staffId", staffId)
						.put("status", new JSONArray().put("1").put("2").put("3")));
			case "healthyReport":
				return listed("userHealthyReportService.getUserHealthyReportList", new JSONObject().put("staffUserId", userId)
						.put("status", new JSONArray().put("1").put("2")));
			case "evaluate":
				return listed("archivesAssessmentService.doctorAssessTask", new JSONObject().put("staffId", staffId)
						.put("statusList", new JSONArray().put("1")));
			case "archives":
				return listed("archivesAssessmentService.getUserFileAssessment", new JSONObject().put("staffId", staffId)
						.put("status", new JSONArray().put("1").put("2").put("3")));
			case "rounds":
				// the rounds still to fill, of any day (the 查房 list's 待处理 tab)
				return listed("archivesAssessmentService.getWardsRoundList", new JSONObject().put("staffId", staffId)
						.put("statusList", new JSONArray().put("0")).put("startRow", 0).put("rows", 20));
			case "workTask":
				// the tasks waiting for the doctor (the task list's 待执行 tab)
				JSONObject tasks = (JSONObject) routes.get("workTaskService.getTaskTypePageByTabInd")
						.handle(new JSONObject().put("userId", userId).put("tabInd", 2)).data;
				return tasks.getJSONArray("records").length() + tasks.getJSONArray("history").length();
			default:
				break;
		}
		return count;
	}

	/** the count that a list's endpoint answers to these params, as the list asks it */
	private int listed(String route, JSONObject params) throws Exception {
		Object data = routes.get(route).handle(params).data;
		return data instanceof JSONObject ? ((JSONObject) data).optInt("count") : 0;
	}

	/** {functionList, staffRole, staffRoleName}; each function's numInfo is what waits under it */
	private Reply homePageFunction(JSONObject p) throws Exception {
		JSONObject doctor = doctorByStaffId(p.optString("staffId"));
		JSONArray functions = functions(doctor.optString("staffRole"));
		for (int i = 0; i < functions.length(); i++) {
			JSONObject function = functions.getJSONObject(i);
			function.put("numInfo", String.valueOf(pending(function.optString("functionCode"), doctor)));
		}
		return Reply.ok(new JSONObject().put("functionList", functions).put("staffRole", doctor.optString("staffRole"))
				.put("staffRoleName", doctor.optString("staffRoleName")));
	}

	/** the to-do summary: one entry per summary function, with its waiting count */
	private Reply homePageSummary(JSONObject p) throws Exception {
		JSONObject doctor = doctorByStaffId(p.optString("staffId"));
		JSONArray functions = functions(doctor.optString("staffRole"));
		JSONObject names = seed.getJSONObject("summaryNames");
		for (int i = 0; i < functions.length(); i++) {
			names.put(functions.getJSONObject(i).optString("functionCode"), functions.getJSONObject(i).optString("functionName"));
		}
		JSONArray summary = new JSONArray();
		JSONArray codes = seed.getJSONArray("summary");
		for (int i = 0; i < codes.length(); i++) {
			String code = codes.getString(i);
			summary.put(new JSONObject().put("functionCode", code).put("functionName", names.optString(code, code))
					.put("numInfo", String.valueOf(pending(code, doctor))).put("sort", String.valueOf(i + 1)));
		}
		return Reply.ok(summary);
	}

	/**
	 * the patients of each tile's list, by the lists' rules: charged (package: blocId 0, not JTTC, classify 2 or 4;
	 * single: classify 5), free (classify 3, not JTTC), bloc (blocId not 0, JTTC, classify 2, 3 or 4); those who
	 * joined this week (the 入组 list's count), and the charged ones' income
	 */
	private Reply patientCount(JSONObject p) throws Exception {
		int charge = 0, free = 0, bloc = 0;
		double income = 0;
		int fresh = listed("workBenchPatientService.getPatientListThisWeek", new JSONObject().put("staffId", p.optString("staffId")));
		for (JSONObject patient : patientsOf(p.optString("staffId"))) {
			int classify = patient.optInt("classify");
			boolean jttc = "JTTC".equals(patient.optString("rootTypeCode"));
			boolean inBloc = patient.optLong("blocId") != 0;
			if (classify == 5 || !inBloc && !jttc && (classify == 2 || classify == 4)) {
				charge++;
				income += patient.optDouble("orderMoney", 0);
			}
			free += classify == 3 && !jttc ? 1 : 0;
			bloc += inBloc && jttc && classify >= 2 && classify <= 4 ? 1 : 0;
		}
		return Reply.ok(new JSONObject().put("chargePatientCount", charge).put("freePatientCount", free)
				.put("newPatientCount", fresh).put("blocPatientCount", bloc).put("income", (int) income));
	}

	// ---- health alerts ----

	private JSONObject alert(String testResulId) throws Refused {
		return find(alerts, "testResulId", testResulId, "预警");
	}

	/** an alert as the list shows it: the patient, the reading and, once handled, who handled it */
	private JSONObject alertView(JSONObject alert) throws Exception {
		JSONObject view = withPatient(alert);
		view.put("dataDets", new JSONObject().put("testValue", alert.optString("testValue")).put("kpiCode", alert.optString("kpiCode"))
				.put("kpiName", alert.optString("kpiName")));
		JSONObject dealer = doctor("user", "userId", alert.optString("dealUserId"));
		if (dealer != null) {
			view.put("staffId", dealer.getJSONObject("staff").optString("staffId")).put("staffName", dealer.getJSONObject("staff").optString("staffName"))
					.put("staffRole", dealer.optString("staffRoleName"));
		}
		return view;
	}

	/** the alerts of the staff's patients, newest first, those of doStatus only when it is given */
	private Reply alertPage(JSONObject p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject alert : snapshot(alerts)) {
			if (serves(p.optString("staffId"), alert.opt("userId"))
					&& (!p.has("doStatus") || p.optString("doStatus").equals(alert.optString("doStatus")))) {
				rows.add(alertView(alert));
			}
		}
		newestFirst(rows, "uploadTime");
		return Reply.ok(page(rows, p, "rows"));
	}

	private Reply warningDetail(JSONObject p) throws Exception {
		JSONObject alert = alertView(alert(p.optString("testResulId")));
		return Reply.ok(new JSONObject().put("userId", alert.optString("userId")).put("userName", alert.optString("userName"))
				.put("sex", alert.optString("sex")).put("age", alert.optString("age")).put("ill", alert.optString("mainIll"))
				.put("kpiCode", alert.optString("kpiCode")).put("kpiName", alert.optString("kpiName"))
				.put("testValue", alert.optString("testValue") + alert.optString("unit")).put("warmingTime", alert.optString("uploadTime"))
				.put("testDataId", alert.optString("testDataId")).put("testTime", alert.optString("testTime")));
	}

	/** the patient's alerts of the last three days, newest first */
	private Reply recentAlerts(JSONObject p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		long since = System.currentTimeMillis() - 3L * 24 * 3600 * 1000;
		for (JSONObject alert : snapshot(alerts)) {
			if (alert.optString("userId").equals(p.optString("userId")) && millis(alert.optString("uploadTime")) >= since) {
				JSONObject view = alertView(alert);
				rows.add(new JSONObject().put("dealId", alert.optString("testResulId")).put("testValue", alert.optString("testValue"))
						.put("uploadTime", alert.optString("uploadTime")).put("processTime", alert.optString("doTime"))
						.put("doDate", alert.optString("doTime")).put("doWay", alert.optString("doWay"))
						.put("staffName", view.optString("staffName")));
			}
		}
		newestFirst(rows, "uploadTime");
		return Reply.ok(new JSONArray(rows));
	}

	/** done "Y" when an alert of the same patient and indicator was handled in the last 24 hours */
	private Reply checkIn24Hours(JSONObject p) throws Exception {
		long since = System.currentTimeMillis() - 24L * 3600 * 1000;
		for (JSONObject alert : snapshot(alerts)) {
			if (alert.optString("userId").equals(p.optString("userId")) && alert.optString("kpiCode").equals(p.optString("kpiCode"))
					&& "1".equals(alert.optString("doStatus")) && millis(alert.optString("doTime")) >= since) {
				return Reply.ok(new JSONObject().put("done", "Y").put("msg", "该用户24小时内已处理过" + alert.optString("kpiName") + "预警（" + alert.optString("doWay") + "），是否继续处理？"));
			}
		}
		return Reply.ok(new JSONObject().put("done", "N").put("msg", ""));
	}

	/** marks the alert handled by staffUserId in the way of type; "other way" needs an opinion */
	private Reply doWarning(JSONObject p) throws Exception {
		JSONObject alert = alert(p.optString("testResulId"));
		String way = seed.getJSONObject("dealWays").optString(p.optString("type"), null);
		if (way == null) {
			return Reply.fail("处理方式错误");
		}
		if ("1".equals(alert.optString("doStatus"))) {
			return Reply.fail("该条预警已处理");
		}
		if ("QTFS".equals(p.optString("type")) && p.optString("opinion").trim().isEmpty()) {
			return Reply.fail("请填写处理意见");
		}
		alert.put("doStatus", "1").put("doWay", way).put("doTime", now()).put("dealUserId", p.optString("staffUserId"))
				.put("opinion", p.optString("opinion"));
		return Reply.ok(null);
	}

	// ---- follow-up surveys ----

	JSONObject moudle(Object surveyMoudleId) throws Exception {
		JSONArray moudles = seed.getJSONArray("surveyMoudles");
		for (int i = 0; i < moudles.length(); i++) {
			if (moudles.getJSONObject(i).optString("surveyMoudleId").equals(String.valueOf(surveyMoudleId))) {
				return moudles.getJSONObject(i);
			}
		}
		throw new Refused("随访模板不存在");
	}

	/** the records the doctor sent, of the survey types given; type 1 keeps those filled and not yet replied */
	private Reply surveyRecordPage(JSONObject p) throws Exception {
		JSONArray types = p.optJSONArray("surveyTypes");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject record : snapshot(surveyRecords)) {
			JSONObject moudle = moudle(record.opt("surveyMoudleId"));
			String status = record.optString("status");
			if (record.optString("staffUserId").equals(p.optString("staffUserId"))
					&& (types == null || contains(types, moudle.optString("surveyType")))
					&& (!p.has("userId") || record.optString("userId").equals(p.optString("userId")))
					&& (p.optInt("type", -1) != 1 || "1".equals(status) || "2".equals(status))) {
				rows.add(withPatient(record).put("surveyMoudleName", moudle.optString("surveyMoudleName"))
						.put("sruveyDate", record.optString("fillTime")));
			}
		}
		newestFirst(rows, "opTime");
		return Reply.ok(page(rows, p, "rows"));
	}

	/** the org's templates of surveyType, grouped by illness */
	private Reply searchSurveyMoudles(JSONObject p) throws Exception {
		JSONArray groups = new JSONArray();
		JSONObject byIll = new JSONObject();
		JSONArray moudles = seed.getJSONArray("surveyMoudles");
		for (int i = 0; i < moudles.length(); i++) {
			JSONObject moudle = moudles.getJSONObject(i);
			if (moudle.optString("orgId").equals(p.optString("orgId")) && moudle.optString("surveyType").equals(p.optString("surveyType"))) {
				String ill = moudle.optString("illName");
				if (!byIll.has(ill)) {
					byIll.put(ill, new JSONArray());
					groups.put(new JSONObject().put("illName", ill).put("surveyMoudles", byIll.getJSONArray(ill)));
				}
				byIll.getJSONArray(ill).put(moudle);
			}
		}
		return Reply.ok(groups);
	}

	/** one unfilled record per patient and template */
	private Reply pushSurveys(JSONObject p) throws Exception {
		JSONArray users = p.optJSONArray("userIds");
		JSONArray moudles = p.optJSONArray("moudleIds");
		if (users == null || users.length() == 0 || moudles == null || moudles.length() == 0) {
			return Reply.fail("请选择用户和随访模板");
		}
		for (int u = 0; u < users.length(); u++) {
			if (store.patient(users.getString(u)) == null) {
				return Reply.fail("用户不存在");
			}
			for (int m = 0; m < moudles.length(); m++) {
				moudle(moudles.getString(m));
				surveyRecords.add(new JSONObject().put("surveyId", Integer.parseInt(newId())).put("surveyMoudleId", moudles.getInt(m))
						.put("userId", users.getInt(u)).put("staffUserId", p.optInt("staffUserId")).put("status", "0").put("opTime", now()));
			}
		}
		return Reply.ok(null);
	}

	// ---- personal schedule ----

	private JSONObject schedule(String scheduleId) throws Refused {
		return find(schedules, "scheduleId", scheduleId, "日程");
	}

	/** the user's schedules, soonest first; type 1 keeps those not yet past. Past ones read "C", others "R" */
	private Reply schedulePage(JSONObject p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject schedule : snapshot(schedules)) {
			boolean past = millis(schedule.optString("beginTime")) < System.currentTimeMillis();
			if (schedule.optString("userId").equals(p.optString("userId")) && (p.optInt("type", 0) != 1 || !past)) {
				rows.add(new JSONObject(schedule.toString()).put("status", past ? "C" : "R"));
			}
		}
		newestFirst(rows, "beginTime");
		Collections.reverse(rows);
		return Reply.ok(page(rows, p, "rows"));
	}

	private Reply addSchedule(JSONObject p) throws Exception {
		if (p.optString("scheduleTitle").isEmpty() || millis(p.optString("beginTime")) == 0) {
			return Reply.fail("日程标题和时间不能为空");
		}
		JSONObject schedule = new JSONObject().put("scheduleId", newId()).put("userId", p.optString("userId")).put("createTime", now());
		copy(p, schedule, "scheduleTitle", "scheduleCon", "beginTime");
		schedules.add(schedule);
		return Reply.ok(null);
	}

	// ---- prescriptions ----

	private JSONObject recipe(String userRecipeId) throws Refused {
		return find(recipes, "userRecipeId", userRecipeId, "用药建议");
	}

	private JSONObject drug(String drugId) throws Exception {
		JSONArray drugs = seed.getJSONArray("drugs");
		for (int i = 0; i < drugs.length(); i++) {
			if (drugs.getJSONObject(i).optString("drugId").equals(drugId)) {
				return drugs.getJSONObject(i);
			}
		}
		throw new Refused("药品不存在");
	}

	private String dictionaryName(String list, String codeKey, String nameKey, String code) throws Exception {
		JSONArray entries = store.system.getJSONArray(list);
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).optString(codeKey).equals(code)) {
				return entries.getJSONObject(i).optString(nameKey);
			}
		}
		return "";
	}

	/** the recipe's drugs with the drug's name, maker and specification and the frequency and usage names */
	private JSONArray details(JSONObject recipe) throws Exception {
		JSONArray details = new JSONArray();
		JSONArray dets = recipe.getJSONArray("recipeDets");
		for (int i = 0; i < dets.length(); i++) {
			JSONObject det = new JSONObject(dets.getJSONObject(i).toString());
			JSONObject drug = drug(det.optString("drugId"));
			det.put("recipeDetId", recipe.optString("userRecipeId") + "-" + (i + 1)).put("userRecipeId", recipe.optString("userRecipeId"))
					.put("drugName", drug.optString("drugName")).put("drugCompany", drug.optString("drugOrg"))
					.put("drugSpecifications", drug.optString("drugSpec")).put("drugOneSpec", drug.optString("drugOneSpec"))
					.put("drugOneSpecUnit", drug.optString("drugOneSpecUnit"))
					.put("drugsFrequencyName", dictionaryName("drugsFrequency", "drugsFrequencyCode", "drugsFrequencyName", det.optString("drugsFrequencyCode")))
					.put("drugsUsageName", dictionaryName("drugsUsage", "drugsUsageCode", "drugsUsageName", det.optString("drugsUsageCode")));
			details.put(det);
		}
		return details;
	}

	/** the patient's recipes, newest first, with the date and the doctor who wrote each */
	private Reply recipePage(JSONObject p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject recipe : snapshot(recipes)) {
			if (recipe.optString("userId").equals(p.optString("userId"))) {
				JSONObject view = new JSONObject(recipe.toString());
				view.remove("recipeDets");
				JSONObject doctor = doctor("user", "userId", recipe.optString("staffUserId"));
				view.put("createDate4View", recipe.optString("createTime").split(" ")[0]).put("staffDesc", doctor == null ? ""
						: doctor.getJSONObject("staff").optString("staffName") + "(" + doctor.getJSONObject("staff").optString("staffTypeName") + ")");
				rows.add(view);
			}
		}
		newestFirst(rows, "createTime");
		return Reply.ok(page(rows, p, "size"));
	}

	/** a new recipe of recipeDets (a JSON text); with tempName the drugs are also kept as the doctor's template */
	private Reply createRecipe(JSONObject p) throws Exception {
		if (store.patient(p.optString("userId")) == null) {
			return Reply.fail("用户不存在");
		}
		JSONArray sent = new JSONArray(p.optString("recipeDets", "[]"));
		if (sent.length() == 0) {
			return Reply.fail("请添加药品");
		}
		JSONArray dets = new JSONArray();
		JSONArray templateDets = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject item = sent.getJSONObject(i);
			drug(item.optString("drugId"));
			dets.put(new JSONObject().put("drugId", item.optString("drugId")).put("singleDosage", item.optString("singleDosage"))
					.put("singleUnit", item.optString("singleUnit")).put("drugsFrequencyCode", item.optString("frequencyCode"))
					.put("drugsUsageCode", item.optString("usageCode")).put("medicationDays", item.optString("medicationDays"))
					.put("allDosage", item.optString("allDosage")).put("allUnit", item.optString("allUnit")).put("remarks", item.optString("remarks")));
			templateDets.put(new JSONObject().put("drugId", item.optString("drugId")).put("drugDosage", item.optString("singleDosage"))
					.put("drugDosageUnit", item.optString("singleUnit")).put("drugsFrequencyCode", item.optString("frequencyCode"))
					.put("drugsUsageCode", item.optString("usageCode")).put("drugUseDay", item.optString("medicationDays"))
					.put("allDosage", item.optString("allDosage")).put("allDosageUnit", item.optString("allUnit")));
		}
		JSONObject recipe = new JSONObject().put("userRecipeId", newId()).put("userId", p.optInt("userId")).put("staffUserId", p.optInt("opUserId"))
				.put("createTime", now()).put("status", "C").put("recipeDets", dets);
		copy(p, recipe, "testResulId", "healthyId");
		recipes.add(recipe);
		if (!p.optString("tempName").isEmpty()) {
			medicineTemplates.add(new JSONObject().put("ID", "T" + newId()).put("NAME", p.optString("tempName"))
					.put("staffId", p.optString("opUserId")).put("details", templateDets));
		}
		return Reply.ok(null);
	}

	/** the drugs whose name or pinyin holds drugName */
	private Reply searchDrugs(JSONObject p) throws Exception {
		String key = p.optString("drugName").toLowerCase();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray drugs = seed.getJSONArray("drugs");
		for (int i = 0; i < drugs.length(); i++) {
			JSONObject drug = drugs.getJSONObject(i);
			if (drug.optString("drugName").contains(key) || drug.optString("drugPy").contains(key)) {
				rows.add(drug);
			}
		}
		return Reply.ok(page(rows, p, "size"));
	}

	/** the shared medicine templates and the doctor's own (staffId is the doctor's userId) */
	private Reply medicineTemplates(JSONObject p) throws Exception {
		JSONArray list = new JSONArray();
		if ("medicine".equals(p.optString("typeCode"))) {
			for (JSONObject template : snapshot(medicineTemplates)) {
				String owner = template.optString("staffId");
				if (owner.isEmpty() || owner.equals(p.optString("staffId"))) {
					list.put(new JSONObject().put("ID", template.optString("ID")).put("NAME", template.optString("NAME")));
				}
			}
		}
		return Reply.ok(list);
	}

	private Reply medicineTemplateDetails(JSONObject p) throws Exception {
		JSONObject template = find(medicineTemplates, "ID", p.optString("medicinePlanTempId"), "模板");
		JSONArray details = new JSONArray();
		JSONArray dets = template.getJSONArray("details");
		for (int i = 0; i < dets.length(); i++) {
			JSONObject det = new JSONObject(dets.getJSONObject(i).toString());
			JSONObject drug = drug(det.optString("drugId"));
			details.put(det.put("drugName", drug.optString("drugName")).put("drugOrg", drug.optString("drugOrg"))
					.put("drugSpe", drug.optString("drugSpec")).put("drugOneSpec", drug.optString("drugOneSpec")));
		}
		return Reply.ok(details);
	}

	// ---- care ----

	/** the cares the doctor sent before endTime (all when it is not positive), newest first; patients or teams named in remarks */
	private Reply historyCare(JSONObject p) throws Exception {
		long end = p.optLong("endTime", -1);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject care : snapshot(cares)) {
			if (care.optString("staffUserId").equals(p.optString("staffId")) && (end <= 0 || millis(care.optString("careTime")) < end)) {
				JSONObject view = new JSONObject(care.toString());
				JSONArray remarks = new JSONArray();
				JSONArray userIds = care.optJSONArray("userIds");
				for (int i = 0; userIds != null && i < userIds.length(); i++) {
					JSONObject patient = store.patient(userIds.getString(i));
					remarks.put(new JSONObject().put("userId", userIds.getString(i)).put("userName", patient == null ? "" : patient.optString("userName")));
				}
				view.put("userRemarks", userIds == null ? "" : remarks.toString());
				view.put("teamRemarks", care.has("teams") ? care.getJSONArray("teams").toString() : "");
				JSONArray images = care.optJSONArray("careImg");
				JSONArray descriptions = new JSONArray();
				for (int i = 0; images != null && i < images.length(); i++) {
					descriptions.put(store.url(images.getString(i)));
				}
				view.put("careImgDesc", descriptions);
				rows.add(view);
			}
		}
		newestFirst(rows, "careTime");
		int rowsWanted = p.optInt("rows", 10);
		return Reply.ok(new JSONObject().put("list", new JSONArray(rows.subList(0, Math.min(rowsWanted, rows.size())))));
	}

	/** one care of text, voice, pictures and course to the patients, or to the doctor's patients of the teams */
	private Reply sendCare(JSONObject p) throws Exception {
		JSONArray userIds = p.optJSONArray("userIds");
		JSONArray teamIds = p.optJSONArray("teamIds");
		if ((userIds == null || userIds.length() == 0) && (teamIds == null || teamIds.length() == 0)) {
			return Reply.fail("请选择关怀对象");
		}
		if (p.optString("wordsCont").isEmpty() && p.optString("soundCont").isEmpty() && !p.has("imgList") && p.optString("classId").isEmpty()) {
			return Reply.fail("请至少选择一种关怀方式");
		}
		JSONObject care = new JSONObject().put("careId", "C" + newId()).put("staffUserId", p.optInt("doctorUserId")).put("careTime", now())
				.put("careCon", p.optString("wordsCont")).put("voiceLength", p.optDouble("soundLength", 0))
				.put("voice", p.optString("soundCont").isEmpty() ? "" : store.url(p.optString("soundCont")))
				.put("careImg", p.has("imgList") ? p.getJSONArray("imgList") : new JSONArray()).put("classId", p.optString("classId"));
		if (userIds != null && userIds.length() > 0) {
			for (int i = 0; i < userIds.length(); i++) {
				if (store.patient(userIds.getString(i)) == null) {
					return Reply.fail("用户不存在");
				}
			}
			care.put("userIds", userIds);
		} else {
			JSONObject doctor = doctor("user", "userId", p.optString("doctorUserId"));
			JSONArray teams = new JSONArray();
			JSONArray members = new JSONArray();
			for (int i = 0; i < teamIds.length(); i++) {
				String teamName = null;
				for (JSONObject patient : patientsOf(doctor == null ? "" : doctor.getJSONObject("staff").optString("staffId"))) {
					if (patient.optString("teamId").equals(teamIds.getString(i))) {
						teamName = patient.optString("teamName");
						if (!contains(members, patient.optString("userId"))) {
							members.put(patient.optInt("userId"));
						}
					}
				}
				if (teamName != null) {
					teams.put(new JSONObject().put("teamId", teamIds.getString(i)).put("teamName", teamName));
				}
			}
			care.put("teams", teams).put("members", members);
		}
		cares.add(care);
		return Reply.ok(null);
	}

	// ---- letters ----

	private static JSONObject letterView(JSONObject letter) throws Exception {
		JSONObject view = new JSONObject(letter.toString());
		view.put("msgContent", letter.getJSONObject("msgContent").toString()).put("createTimestamp", millis(letter.optString("createTime")));
		view.remove("read");
		return view;
	}

	private List<JSONObject> lettersOf(String userId, String typeCode) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject letter : snapshot(letters)) {
			if (letter.optString("toUserId").equals(userId) && letter.optString("typeCode").equals(typeCode)) {
				rows.add(letter);
			}
		}
		newestFirst(rows, "createTime");
		return rows;
	}

	/** each letter type with the user's unread count, status 1 while some are unread, and the newest letter */
	private Reply letterTypes(JSONObject p) throws Exception {
		JSONArray types = new JSONArray();
		JSONArray all = seed.getJSONArray("letterTypes");
		for (int i = 0; i < all.length(); i++) {
			JSONObject type = new JSONObject(all.getJSONObject(i).toString());
			List<JSONObject> rows = lettersOf(p.optString("userId"), type.optString("typeCode"));
			int unread = 0;
			for (JSONObject letter : rows) {
				unread += letter.optBoolean("read") ? 0 : 1;
			}
			type.put("typeCount", unread).put("status", unread > 0 ? 1 : 0);
			if (!rows.isEmpty()) {
				type.put("lastMsg", letterView(rows.get(0)));
			}
			types.put(type);
		}
		return Reply.ok(types);
	}

	/** at most limit letters of the type older than timeStamp (newest when 0), newest first; they are read from now on */
	private Reply letterPage(JSONObject p) throws Exception {
		long before = p.optLong("timeStamp");
		JSONArray list = new JSONArray();
		for (JSONObject letter : lettersOf(p.optString("userId"), p.optString("typeCode"))) {
			if ((before <= 0 || millis(letter.optString("createTime")) < before) && list.length() < p.optInt("limit", 10)) {
				letter.put("read", true);
				list.put(letterView(letter));
			}
		}
		return Reply.ok(list);
	}

	// ---- appointments ----

	private JSONObject appoint(String appointId) throws Refused {
		return find(appoints, "appointId", appointId, "约诊");
	}

	/** the appointment with the patient and the doctor */
	private JSONObject appointView(JSONObject appoint) throws Exception {
		JSONObject view = withPatient(appoint);
		JSONObject doctor = doctor("staff", "staffId", appoint.optString("staffId"));
		if (doctor != null) {
			JSONObject staff = doctor.getJSONObject("staff");
			view.put("staffName", staff.optString("staffName")).put("depName", staff.optString("depName"))
					.put("staffTypeName", staff.optString("staffTypeName")).put("orgId", staff.optString("orgId"));
		}
		return view;
	}

	/** the staff's appointments, newest first, of the statuses in statusList when it is given */
	private Reply appointPage(JSONObject p) throws Exception {
		JSONArray statuses = p.optJSONArray("statusList");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject appoint : snapshot(appoints)) {
			if (appoint.optString("staffId").equals(p.optString("staffId")) && (statuses == null || contains(statuses, appoint.optString("status")))) {
				rows.add(appointView(appoint));
			}
		}
		newestFirst(rows, "createTime");
		return Reply.ok(page(rows, p, "rows"));
	}

	/** status 2 agrees to an applied visit (time and place), 7 refuses it (with a reason), Q confirms an agreed visit took place */
	private Reply doAppoint(JSONObject p) throws Exception {
		JSONObject appoint = appoint(p.optString("appointId"));
		String current = appoint.optString("status");
		String status = p.optString("status");
		if ("Q".equals(status)) {
			if (!"2".equals(current)) {
				return Reply.fail("该约诊不是待就诊状态");
			}
			appoint.put("status", "4");
		} else if ("2".equals(status) || "7".equals(status)) {
			if (!"1".equals(current)) {
				return Reply.fail("该约诊已处理");
			}
			if ("2".equals(status) && (p.optString("appointDate").isEmpty() || p.optString("appointAddr").isEmpty())) {
				return Reply.fail("请填写就诊时间和地点");
			}
			if ("7".equals(status) && p.optString("content").isEmpty()) {
				return Reply.fail("请填写拒绝理由");
			}
			appoint.put("status", status);
			copy(new JSONObject().put("appointTime", p.optString("appointDate", null)).put("appointAddr", p.optString("appointAddr", null))
					.put("refuseCon", p.optString("content", null)), appoint, "appointTime", "appointAddr", "refuseCon");
			appoint.put("2".equals(status) ? "agreeTime" : "refuseTime", now()).put("2".equals(status) ? "agreeUserId" : "refuseUserId", p.optString("doUserId"));
		} else {
			return Reply.fail("约诊状态错误");
		}
		return Reply.ok(null);
	}
}
