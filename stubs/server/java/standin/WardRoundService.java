// Stand-in for the app's server: ward rounds, their form categories and templates (archivesAssessmentService, assessmentService, patientRoundsService), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Seeded from wardround.json. A round record (surveyId) is one form sent by a doctor (staffId) to a
 * patient (userId): status "0" is still to be filled by the doctor, "N" waits for the patient's
 * feedback, "1" is filled, its statusName 有症状 or 无症状. A seeded record is sent daysAgo days
 * before the server starts, at "sent", and filled at "filled" that day. Records are answered with
 * the patient's name, sex, age, illness and avatar from Store.patients.
 */
public class WardRoundService {
	private static final Map<Store, WardRoundService> BY_STORE = Collections.synchronizedMap(new WeakHashMap<Store, WardRoundService>());
	private final Store store;
	public final List<JSONObject> departments = new ArrayList<JSONObject>();
	public final List<JSONObject> templates = new ArrayList<JSONObject>();
	public final List<JSONObject> rounds = Collections.synchronizedList(new ArrayList<JSONObject>());

	WardRoundService(Store store, Map<String, Handler> routes) throws IOException {
		this.store = store;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		try {
			JSONObject data = new JSONObject(Store.read("wardround.json"));
			addAll(departments, data.getJSONArray("departments"));
			addAll(templates, data.getJSONArray("templates"));
			JSONArray seeded = data.getJSONArray("rounds");
			for (int i = 0; i < seeded.length(); i++) {
				JSONObject round = seeded.getJSONObject(i);
				String date = day.format(new Date(System.currentTimeMillis() - round.getInt("daysAgo") * 86400000L));
				round.put("createTime", date + " " + round.remove("sent"));
				round.put("fillTime", round.has("filled") ? date + " " + round.remove("filled") : "");
				rounds.add(round);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		BY_STORE.put(store, this);
		routes.put("archivesAssessmentService.findWardsRoundList", this::findWardsRoundList);
		routes.put("archivesAssessmentService.getWardsRoundList", this::getWardsRoundList);
		routes.put("archivesAssessmentService.findUserWardsRoundList",
				p -> pageOf(find("userId", p.optString("userId"), null), p.optInt("pageNum"), p.optInt("pageSize")));
		routes.put("assessmentService.getRoundsCategory", p -> Reply.ok(new JSONArray(departments)));
		routes.put("assessmentService.getRoundsTemplate", this::getRoundsTemplate);
		routes.put("patientRoundsService.feedBackPatientRounds", this::feedBackPatientRounds);
	}

	/** the module of the stand-in that holds this store */
	public static WardRoundService of(Store store) {
		return BY_STORE.get(store);
	}

	/**
	 * A doctor's rounds sent on sendTime (yyyy-MM-dd) in one tab: recordStatus 0 有症状, 1 无症状,
	 * 2 the ones not filled yet (待填写, 待反馈); paged by pageNum (from 1) and pageSize.
	 */
	private Reply findWardsRoundList(JSONObject p) throws Exception {
		String[] tabs = {"有症状", "无症状"};
		int tab = p.optInt("recordStatus");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject round : find("staffId", p.optString("staffId"), null)) {
			boolean filled = "1".equals(round.optString("status"));
			if (round.optString("createTime").startsWith(p.optString("sendTime") + " ")
					&& (tab < tabs.length ? filled && tabs[tab].equals(round.optString("statusName")) : !filled)) {
				found.add(round);
			}
		}
		return pageOf(found, p.optInt("pageNum"), p.optInt("pageSize"));
	}

	/** a doctor's rounds whose status is in statusList (all when it is absent), from startRow, rows of them */
	private Reply getWardsRoundList(JSONObject p) throws Exception {
		List<JSONObject> found = find("staffId", p.optString("staffId"), p.optJSONArray("statusList"));
		int start = Math.min(found.size(), Math.max(0, p.optInt("startRow")));
		return list(found.subList(start, Math.min(found.size(), start + p.optInt("rows", found.size()))), found.size());
	}

	/** the form templates of a category in a department */
	private Reply getRoundsTemplate(JSONObject p) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject template : templates) {
			if (template.optString("roundsCategoryId").equals(p.optString("roundsCategoryId"))
					&& template.optInt("deptId") == p.optInt("deptId")) {
				found.add(template);
			}
		}
		return Reply.ok(new JSONArray(found));
	}

	/** the patient's answer to a round: replyStatus 1 (will come) or 2 (will not) */
	private Reply feedBackPatientRounds(JSONObject p) throws Exception {
		for (JSONObject round : find("surveyId", p.optString("recordId"), null)) {
			if (round.optString("userId").equals(p.optString("userId"))) {
				round.put("replyStatus", p.optInt("replyStatus")).put("feedBackType", p.optInt("feedBackType"));
				return Reply.ok(null);
			}
		}
		throw new Refused("查房记录不存在");
	}

	/** rounds whose field equals value and, when statuses is given, whose status is among them */
	private List<JSONObject> find(String field, String value, JSONArray statuses) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (rounds) {
			for (JSONObject round : rounds) {
				if (round.optString(field).equals(value) && (statuses == null || statuses.toString().contains("\"" + round.optString("status") + "\""))) {
					found.add(round);
				}
			}
		}
		return found;
	}

	private Reply pageOf(List<JSONObject> all, int pageNum, int pageSize) throws Exception {
		int start = Math.min(all.size(), Math.max(0, (pageNum - 1) * pageSize));
		return list(all.subList(start, Math.min(all.size(), start + pageSize)), all.size());
	}

	/** {"list": the rounds with their patients' details, "count"} */
	private Reply list(List<JSONObject> rounds, int count) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject round : rounds) {
			JSONObject item = new JSONObject(round.toString());
			JSONObject patient = store.patient(round.optString("userId"));
			if (patient != null) {
				item.put("userName", patient.optString("userName")).put("sex", "2".equals(patient.optString("sex")) ? "女" : "男")
						.put("age", patient.optString("age")).put("mainIll", patient.optString("illDiagnose"))
						.put("imgUrl", patient.optString("avatar").isEmpty() ? "" : store.url(patient.optString("avatar")));
			}
			list.put(item);
		}
		return Reply.ok(new JSONObject().put("list", list).put("count", count));
	}

	private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
	}
}
