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
	}

	/** a receipt message: textContent from fromId to toId (the chat's group), delivered over IM as a text message */
	private Reply sendReceipt(JSONObject p) throws Exception {
		if (p.optString("textContent").isEmpty() || im.profile(p.optString("toId")).length() == 0) {
			throw new Refused("参数错误");
		}
		return Reply.ok(new JSONObject().put("msgId", im.send(p.optString("fromId"), p.optString("toId"), "Text", p.optString("textContent"))));
	}

	/** the patient whose imGroupId this is: {USER_ID} */
	private Reply userByImGroupId(JSONObject p) throws Exception {
		synchronized (store.patients) {
			for (JSONObject patient : store.patients) {
				if (patient.optString("imGroupId").equals(p.optString("imGroupId"))) {
					return Reply.ok(new JSONObject().put("USER_ID", patient.optString("userId")));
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
		return Reply.ok(null);
	}
}
