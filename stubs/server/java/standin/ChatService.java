// Stand-in for the app's server: the chat screens' business calls (orgTeamService, notesService, receiptMsgService) and
// the patient chat groups they open on the IM stand-in, for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Seeded from chat.json: the patients' consultation groups (tag DOCTOR_USER_GROUP, a patient and the
 * staff serving them; a patient's imGroupId names its group) are added to the IM server; advisers
 * lists each staff's health advisers (staffIds). A shared note is kept in shares.
 */
public class ChatService {
	private final Store store;
	private final ImService im;
	private final JSONArray advisers;
	public final List<JSONObject> shares = Collections.synchronizedList(new ArrayList<JSONObject>());

	ChatService(Store store, Map<String, Handler> routes, ImService im) throws IOException {
		this.store = store;
		this.im = im;
		try {
			JSONObject data = new JSONObject(Store.read("chat.json"));
			JSONArray groups = data.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i).put("avatar", "").put("modified", 1);
				im.groups.put(group.getString("userName"), group);
			}
			advisers = data.getJSONArray("advisers");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		routes.put("orgTeamService.getUserByImGroupId", this::userByImGroupId);
		routes.put("orgTeamService.getJKGWByStaffId", this::advisersOf);
		routes.put("notesService.shareMcNotes", p -> share("patients", p.optString("teamUsers"), p));
		routes.put("notesService.shareNotice2WorkGroup", p -> share("workGroups", p.optString("imGroupIds"), p));
		routes.put("notesService.shareNotice2DoctorUserGroup", p -> share("patientGroups", p.optString("teamUsers"), p));
		routes.put("receiptMsgService.sendMsgWithUserId", this::sendReceipt);
		// a course shared to patients reaches their groups as a news card
		final Handler classShare = routes.get("mcClassService.shareMcClass");
		routes.put("mcClassService.shareMcClass", p -> {
			Reply reply = classShare.handle(p);
			JSONObject course = HealthClassService.of(store).course(p.optString("classId"));
			news(p.optString("userId"), groupsOf(p.opt("teamUsers"), "patientGroups"), course.optString("title"), course.optString("paper"),
					"health_class_detail.htm?classId=" + course.optString("classId"), course.optString("classPic"));
			return reply;
		});
		// a questionnaire pushed to patients reaches their groups as a card that opens its record
		final Handler surveyPush = routes.get("surveryService.pushSurveys");
		routes.put("surveryService.pushSurveys", p -> {
			List<JSONObject> records = WorkbenchService.of(store).surveyRecords;
			int held = records.size();
			Reply reply = surveyPush.handle(p);
			for (int i = held; i < records.size(); i++) {
				JSONObject record = records.get(i);
				JSONObject patient = store.patient(record.optString("userId"));
				String name = WorkbenchService.of(store).moudle(record.opt("surveyMoudleId")).optString("surveyMoudleName");
				im.send(p.optString("staffUserId"), patient.optString("imGroupId"), "Event", new JSONObject().put("type", "surveyPush")
						.put("msg", name).put("msgTitle", name).put("recordId", record.opt("surveyId")).put("userId", record.opt("userId")).toString());
			}
			return reply;
		});
	}

	/** the IM groups of receivers: patientGroups ([{teamId, userId}], as JSON or its text) the patients' groups, else the group names */
	private List<String> groupsOf(Object receivers, String to) throws Exception {
		JSONArray list = receivers instanceof JSONArray ? (JSONArray) receivers : new JSONArray(String.valueOf(receivers));
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject patient = "workGroups".equals(to) ? null : store.patient(list.getJSONObject(i).optString("userId"));
			String group = "workGroups".equals(to) ? list.getString(i) : patient == null ? "" : patient.optString("imGroupId");
			if (!group.isEmpty() && !groups.contains(group)) {
				groups.add(group);
			}
		}
		return groups;
	}

	/** a news card (the app's News message: title, description, url of the web app's page, picUrl) from uid to each group */
	private void news(String uid, List<String> groups, String title, String description, String page, String picture) throws Exception {
		String webRoot = store.filesUrl.substring(0, store.filesUrl.indexOf(StandInServer.ROOT)) + "/h5/";
		String content = new JSONObject().put("title", title).put("description", description).put("url", webRoot + page)
				.put("picUrl", picture.isEmpty() ? "" : store.url(picture)).toString();
		for (String group : groups) {
			im.send(uid, group, "News", content);
		}
	}

	/** a receipt message: textContent from fromId to toId (the chat's group), delivered over IM as a text message to every member, the sender too */
	private Reply sendReceipt(JSONObject p) throws Exception {
		if (p.optString("textContent").isEmpty() || im.profile(p.optString("toId")).length() == 0) {
			throw new Refused("参数错误");
		}
		return Reply.ok(new JSONObject().put("msgId", im.send(p.optString("fromId"), p.optString("toId"), "Text", p.optString("textContent"))));
	}

	/** the patient whose imGroupId this is: {USER_ID, USER_NAME, SEX (男/女), AGE} */
	private Reply userByImGroupId(JSONObject p) throws Exception {
		synchronized (store.patients) {
			for (JSONObject patient : store.patients) {
				if (patient.optString("imGroupId").equals(p.optString("imGroupId"))) {
					return Reply.ok(new JSONObject().put("USER_ID", patient.optString("userId")).put("USER_NAME", patient.optString("userName"))
							.put("SEX", "1".equals(patient.optString("sex")) ? "男" : "2".equals(patient.optString("sex")) ? "女" : "")
							.put("AGE", patient.optString("age")));
				}
			}
		}
		throw new Refused("群不存在");
	}

	/** the staff's health advisers [{STAFF_ID, STAFF_NAME, USER_ID}] (their IM uid = USER_ID) */
	private Reply advisersOf(JSONObject p) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < advisers.length(); i++) {
			JSONObject entry = advisers.getJSONObject(i);
			JSONArray staff = entry.getJSONArray("advisers");
			for (int j = 0; entry.getString("staffId").equals(p.optString("staffId")) && j < staff.length(); j++) {
				JSONObject account = store.staffAccount(staff.getString(j));
				list.put(new JSONObject().put("STAFF_ID", staff.getString(j))
						.put("STAFF_NAME", Store.user(account).optString("userName")).put("USER_ID", Store.user(account).optString("userId")));
			}
		}
		return Reply.ok(list);
	}

	private Reply share(String to, String receivers, JSONObject p) throws Exception {
		if (p.optString("notesId").isEmpty() || receivers.isEmpty()) {
			throw new Refused("参数错误");
		}
		shares.add(new JSONObject(p.toString()).put("to", to));
		JSONObject note = null;
		for (JSONObject each : HealthClassService.of(store).notes) {
			note = each.optString("notesId").equals(p.optString("notesId")) ? each : note;
		}
		if (note == null) {
			throw new Refused("文章不存在");
		}
		news(p.optString("userId"), groupsOf("patients".equals(to) || "patientGroups".equals(to) ? p.opt("teamUsers") : p.opt("imGroupIds"), to),
				note.optString("notesTitle"), note.optString("notesSummary"), "jkxjDetail.htm?notesId=" + note.optString("notesId"), note.optString("image"));
		return Reply.ok(null);
	}
}
