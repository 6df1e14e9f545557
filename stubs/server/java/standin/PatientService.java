// Stand-in for the app's server: the patients tab (workBenchPatientService, doctorAttentionService, patient services and admission, common phrases), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Answers from the seeded patients (Store.patients) and patient.json: former patients of a doctor
 * with their past services, admission records, and each doctor's common phrases. What the app writes
 * is kept where tests can read it: a doctor's follows in the patient's "attentionStaffIds", a
 * doctor's phrases in the account's "commonLanguages" (each {userCommonLanguageId, staffId, content}).
 */
class PatientService {
	private final Store store;
	private final JSONObject data;
	private int lastLanguageId;

	PatientService(Store store, Map<String, Handler> routes) throws IOException {
		this.store = store;
		try {
			data = new JSONObject(Store.read("patient.json"));
			seed();
		} catch (Exception e) {
			throw new IOException(e);
		}
		routes.put("workBenchPatientService.findStaffPatientList", this::findStaffPatientList);
		routes.put("workBenchPatientService.getPatientListThisWeek", this::getPatientListThisWeek);
		routes.put("workBenchPatientService.findStaffhHistoryPatientList", this::findStaffHistoryPatientList);
		routes.put("workBenchPatientService.findStaffHistoryPatientSession", this::findStaffHistoryPatientSession);
		routes.put("doctorAttentionService.attentionPatient", this::attentionPatient);
		routes.put("userService.findAllPresentUserService", this::findAllPresentUserService);
		routes.put("admissionService.getUserAdmission", this::getUserAdmission);
		routes.put("user2Service.getCommonLanguageListByStaffId", this::getCommonLanguages);
		routes.put("user2Service.updateUserCommonLanguage", this::updateCommonLanguage);
		routes.put("user2Service.stickOutUserCommonLanguage", this::stickCommonLanguage);
		routes.put("user2Service.deleteUserCommonLanguage", this::deleteCommonLanguage);
	}

	/** a doctor follows a patient seeded with attentionStatus 1 when serving it; each doctor's phrases come from patient.json */
	private void seed() throws Exception {
		synchronized (store.patients) {
			for (JSONObject patient : store.patients) {
				patient.put("attentionStaffIds", new JSONArray(patient.optInt("attentionStatus") == 1 ? patient.getJSONArray("staffIds").toString() : "[]"));
			}
		}
		JSONObject languages = data.getJSONObject("commonLanguages");
		for (Iterator<String> staffIds = languages.keys(); staffIds.hasNext(); ) {
			String staffId = staffIds.next();
			JSONArray list = new JSONArray();
			for (int i = 0; i < languages.getJSONArray(staffId).length(); i++) {
				list.put(new JSONObject().put("userCommonLanguageId", String.valueOf(++lastLanguageId))
						.put("staffId", Integer.parseInt(staffId)).put("content", languages.getJSONArray(staffId).getString(i)));
			}
			staff(staffId).put("commonLanguages", list);
		}
	}

	/** the account of the doctor staffId; an unknown id ends the call with a FAIL reply */
	private JSONObject staff(String staffId) throws Exception {
		JSONObject account = store.staffAccount(staffId);
		if (account == null) {
			throw new Refused("医生不存在");
		}
		return account;
	}

	private JSONObject patient(String userId) throws Exception {
		JSONObject patient = store.patient(userId);
		if (patient == null) {
			throw new Refused("用户不存在");
		}
		return patient;
	}

	private static boolean contains(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** the sex code (1, 2) as the app shows it */
	private static String sex(JSONObject patient) {
		return "2".equals(patient.optString("sex")) ? "女" : "男";
	}

	/** the patient as the app reads it: sex as text, the doctor's follow flag (1 followed, 0 not), without the server's own fields */
	private static JSONObject view(JSONObject patient, String staffId) throws Exception {
		JSONObject view = new JSONObject(patient.toString()).put("sex", sex(patient));
		view.put("attentionStatus", contains(patient.getJSONArray("attentionStaffIds"), staffId) ? 1 : 0);
		view.remove("staffIds");
		view.remove("attentionStaffIds");
		return view;
	}

	/** the patients the doctor staffId serves, in seeded order */
	private List<JSONObject> patientsOf(String staffId) throws Exception {
		staff(staffId);
		List<JSONObject> list = new ArrayList<JSONObject>();
		synchronized (store.patients) {
			for (JSONObject patient : store.patients) {
				if (contains(patient.getJSONArray("staffIds"), staffId)) {
					list.add(view(patient, staffId));
				}
			}
		}
		return list;
	}

	/** {list: the rows from start, at most size of them, count: all rows} */
	private static JSONObject page(List<JSONObject> rows, int start, int size) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = Math.max(start, 0); i < rows.size() && list.length() < size; i++) {
			list.put(rows.get(i));
		}
		return new JSONObject().put("list", list).put("count", rows.size());
	}

	private Reply findStaffPatientList(JSONObject p) throws Exception {
		List<JSONObject> rows = patientsOf(p.optString("staffId"));
		return Reply.ok(page(rows, 0, rows.size()));
	}

	/** patients who joined from this week's Monday to its Sunday (the server's date) */
	private Reply getPatientListThisWeek(JSONObject p) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar week = Calendar.getInstance();
		week.add(Calendar.DATE, -((week.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		String start = format.format(week.getTime());
		week.add(Calendar.DATE, 6);
		String end = format.format(week.getTime());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject patient : patientsOf(p.optString("staffId"))) {
			String joinDate = patient.optString("joinDate");
			if (joinDate.compareTo(start) >= 0 && joinDate.compareTo(end) <= 0) {
				rows.add(patient);
			}
		}
		return Reply.ok(page(rows, p.optInt("startRow"), p.optInt("rows")).put("startDate", start).put("endDate", end));
	}

	/** the doctor's former services of this paymentType (1 free, 2 package, 3 single, 4 group), for one patient or (userId null) all */
	private List<JSONObject> history(JSONObject p, String userId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray history = data.getJSONArray("history");
		for (int i = 0; i < history.length(); i++) {
			JSONObject entry = history.getJSONObject(i);
			if (entry.getString("staffId").equals(p.optString("staffId")) && entry.getInt("paymentType") == p.optInt("paymentType")
					&& (userId == null || entry.getString("userId").equals(userId))) {
				list.add(entry);
			}
		}
		return list;
	}

	/** former patients, each with the team and service of its last session there, paged by pageNum (from 1) and pageSize */
	private Reply findStaffHistoryPatientList(JSONObject p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject entry : history(p, null)) {
			JSONArray sessions = entry.getJSONArray("sessions");
			JSONObject last = sessions.getJSONObject(sessions.length() - 1);
			rows.add(view(patient(entry.getString("userId")), p.optString("staffId"))
					.put("teamId", last.get("teamId")).put("teamName", last.get("teamName")).put("productName", last.get("productName")));
		}
		int size = p.optInt("pageSize", 20);
		return Reply.ok(page(rows, (p.optInt("pageNum", 1) - 1) * size, size));
	}

	private Reply findStaffHistoryPatientSession(JSONObject p) throws Exception {
		JSONObject patient = patient(p.optString("userId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject entry : history(p, p.optString("userId"))) {
			JSONArray sessions = entry.getJSONArray("sessions");
			for (int i = 0; i < sessions.length(); i++) {
				rows.add(new JSONObject(sessions.getJSONObject(i).toString()).put("userId", patient.get("userId"))
						.put("userName", patient.get("userName")));
			}
		}
		int size = p.optInt("pageSize", 20);
		return Reply.ok(page(rows, (p.optInt("pageNum", 1) - 1) * size, size));
	}

	/** isAttention "Y" follows the patient, "N" unfollows; only a doctor who serves the patient can */
	private Reply attentionPatient(JSONObject p) throws Exception {
		String staffId = p.optString("staffId");
		staff(staffId);
		JSONObject patient = patient(p.optString("userId"));
		String flag = p.optString("isAttention");
		if (!contains(patient.getJSONArray("staffIds"), staffId)) {
			return Reply.fail("不是您服务的用户");
		}
		if (!"Y".equals(flag) && !"N".equals(flag)) {
			return Reply.fail("参数错误");
		}
		synchronized (patient) {
			JSONArray was = patient.getJSONArray("attentionStaffIds");
			JSONArray now = new JSONArray();
			for (int i = 0; i < was.length(); i++) {
				if (!was.getString(i).equals(staffId)) {
					now.put(was.getString(i));
				}
			}
			patient.put("attentionStaffIds", "Y".equals(flag) ? now.put(staffId) : now);
		}
		return Reply.ok(null);
	}

	/** the services the doctor gives the patient now: the patient's one service with its team (classify 5 is a single consultation) */
	private Reply findAllPresentUserService(JSONObject p) throws Exception {
		JSONObject patient = patient(p.optString("userId"));
		JSONArray list = new JSONArray();
		if (contains(patient.getJSONArray("staffIds"), p.optString("staffId"))) {
			String product = patient.optString("productName");
			list.put(new JSONObject().put("userServiceId", patient.getInt("userId") * 10 + 1).put("imGroupId", patient.opt("imGroupId"))
					.put("productName", product.isEmpty() ? patient.opt("teamName") : product).put("classify", patient.opt("classify"))
					.put("teamId", patient.opt("teamId")).put("teamName", patient.opt("teamName")).put("status", "1")
					.put("beginTime", new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(patient.getString("joinDate")).getTime()));
		}
		return Reply.ok(new JSONObject().put("list", list).put("count", list.length()));
	}

	/** the patient's profile, service and (from patient.json) admission record; hasAdmission 0 when none */
	private Reply getUserAdmission(JSONObject p) throws Exception {
		JSONObject patient = patient(p.optString("userId"));
		JSONObject admission = data.getJSONObject("admissions").optJSONObject(patient.optString("userId"));
		JSONObject reply = admission == null ? new JSONObject().put("hasAdmission", 0) : new JSONObject(admission.toString());
		reply.put("userInfo", new JSONObject().put("userName", patient.opt("userName")).put("sex", sex(patient))
				.put("age", patient.opt("age")).put("mobile", patient.opt("mobile")).put("imgUrl", patient.optString("avatar").isEmpty() ? null : store.url(patient.getString("avatar"))))
				.put("teamName", patient.opt("teamName")).put("serviceName", patient.opt("productName"))
				.put("payment", patient.optInt("paymentType"))
				.put("serviceMoney", patient.optDouble("orderMoney") > 0 ? String.valueOf(patient.optDouble("orderMoney")) : "");
		return Reply.ok(reply);
	}

	private JSONArray languages(JSONObject p) throws Exception {
		return staff(p.optString("staffId")).getJSONArray("commonLanguages");
	}

	private static int indexOf(JSONArray languages, String id) throws Refused {
		for (int i = 0; i < languages.length(); i++) {
			if (languages.optJSONObject(i).optString("userCommonLanguageId").equals(id)) {
				return i;
			}
		}
		throw new Refused("常用语不存在");
	}

	/** the doctor's phrases from startRow, size of them: {list, count} */
	private Reply getCommonLanguages(JSONObject p) throws Exception {
		JSONArray languages = languages(p);
		synchronized (languages) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < languages.length(); i++) {
				rows.add(new JSONObject(languages.getJSONObject(i).toString()).put("position", i));
			}
			return Reply.ok(page(rows, p.optInt("startRow"), p.optInt("size", 20)));
		}
	}

	/** an empty commonLanguageId adds the phrase at the top; otherwise the phrase's content changes */
	private Reply updateCommonLanguage(JSONObject p) throws Exception {
		JSONArray languages = languages(p);
		String content = p.optString("content").trim();
		if (content.isEmpty()) {
			return Reply.fail("常用语不能为空");
		}
		synchronized (languages) {
			String id = p.optString("commonLanguageId");
			if (id.isEmpty()) {
				languages.put(new JSONObject().put("userCommonLanguageId", String.valueOf(++lastLanguageId))
						.put("staffId", p.optInt("staffId")).put("content", content));
				moveToTop(languages, languages.length() - 1);
			} else {
				languages.getJSONObject(indexOf(languages, id)).put("content", content);
			}
		}
		return Reply.ok(null);
	}

	private static void moveToTop(JSONArray languages, int index) throws Exception {
		Object item = languages.remove(index);
		for (int i = languages.length(); i > 0; i--) {
			languages.put(i, languages.get(i - 1));
		}
		languages.put(0, item);
	}

	private Reply stickCommonLanguage(JSONObject p) throws Exception {
		JSONArray languages = languages(p);
		synchronized (languages) {
			moveToTop(languages, indexOf(languages, p.optString("commonLanguageId")));
		}
		return Reply.ok(null);
	}

	private Reply deleteCommonLanguage(JSONObject p) throws Exception {
		JSONArray languages = languages(p);
		synchronized (languages) {
			languages.remove(indexOf(languages, p.optString("commonLanguageId")));
		}
		return Reply.ok(null);
	}
}
