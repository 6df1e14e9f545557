// Stand-in for the app's server: colleagues, service teams and collaborative tasks (staffService, depService,
// userService.searchStaffUser, orgTeamService, workTaskService), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Reply;

/**
 * Colleagues are Store's staff accounts and synergy.json's colleagues (staffUserId = their userId, also
 * their IM uid). Seeded from synergy.json.
 */
public class SynergyService {
	private final Store store;
	private final JSONObject data;

	SynergyService(Store store, Map<String, Handler> routes) throws IOException {
		this.store = store;
		try {
			data = new JSONObject(Store.read("synergy.json"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		routes.put("staffService.getStaffInfo", this::getStaffInfo);
		routes.put("depService.getDepByOrgId", this::getDepByOrgId);
		routes.put("userService.searchStaffUser", this::searchStaffUser);
		routes.put("orgTeamService.getUserTeamCreateTimeAndServicePatiendNum", this::teamNumbers);
		routes.put("orgTeamService.getTeamUserPatientByTeamId", this::teamPatients);
	}

	/** the staff of the accounts and synergy.json's colleagues (staff without an account of their own) */
	private List<JSONObject> allStaff() throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		synchronized (store.accounts) {
			for (JSONObject account : store.accounts) {
				all.add(account.optJSONObject("info").optJSONObject("staff"));
			}
		}
		JSONArray colleagues = data.getJSONArray("colleagues");
		for (int i = 0; i < colleagues.length(); i++) {
			all.add(colleagues.getJSONObject(i));
		}
		return all;
	}

	/** the staff record whose userId is userId, or whose staffId is staffId */
	private JSONObject staff(String userId, String staffId) throws Exception {
		for (JSONObject staff : allStaff()) {
			if (staff.optString("userId").equals(userId) || staff.optString("staffId").equals(staffId)) {
				return staff;
			}
		}
		return null;
	}

	private Reply getDepByOrgId(JSONObject p) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray deps = data.getJSONArray("departments");
		for (int i = 0; i < deps.length(); i++) {
			if (deps.getJSONObject(i).optString("orgId").equals(p.optString("orgId"))) {
				list.put(deps.getJSONObject(i));
			}
		}
		return Reply.ok(list);
	}

	/** staff of depId (when sent) whose name holds keyWord (when sent); under "list" and "doctors" (the app reads either) */
	private Reply searchStaffUser(JSONObject p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject staff : allStaff()) {
			if ((!p.has("depId") || staff.optString("depId").equals(p.optString("depId")))
					&& (!p.has("keyWord") || staff.optString("staffName").contains(p.optString("keyWord")))) {
				list.put(staff);
			}
		}
		return Reply.ok(new JSONObject().put("list", list).put("doctors", list));
	}

	private Reply getStaffInfo(JSONObject p) throws Exception {
		JSONObject staff = staff(p.optString("staffUserId", null), p.optString("staffId", null));
		if (staff == null) {
			return Reply.fail("职工不存在");
		}
		JSONObject dep = data.getJSONObject("depPhones");
		return Reply.ok(new JSONObject(staff.toString()).put("depPhone", dep.optString(staff.optString("depId"))));
	}

	/** the team whose IM group (imGroupId) is this */
	private JSONObject teamOf(String imGroupId) throws Exception {
		JSONArray teams = data.getJSONArray("teams");
		for (int i = 0; i < teams.length(); i++) {
			if (teams.getJSONObject(i).getString("imGroupId").equals(imGroupId)) {
				return teams.getJSONObject(i);
			}
		}
		throw new StandInServer.Refused("团队不存在");
	}

	/** the team's patients; served = only those with a service (productName) */
	private List<JSONObject> patientsOf(JSONObject team, boolean served) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (store.patients) {
			for (JSONObject patient : store.patients) {
				if (patient.optString("teamId").equals(team.optString("teamId")) && (!served || !patient.optString("productName").isEmpty())) {
					found.add(patient);
				}
			}
		}
		return found;
	}

	private Reply teamNumbers(JSONObject p) throws Exception {
		JSONObject team = teamOf(p.optString("imGroupId"));
		return Reply.ok(new JSONObject().put("CREATE_TIME", team.getString("createTime"))
				.put("ALL_NUM", patientsOf(team, false).size()).put("SERVUCE_NUM", patientsOf(team, true).size()));
	}

	/** type 1: the patients with a service; 0: all; sex as 男/女 */
	private Reply teamPatients(JSONObject p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject patient : patientsOf(teamOf(p.optString("imGroupId")), p.optInt("type") == 1)) {
			list.put(new JSONObject(patient.toString()).put("sex", "1".equals(patient.optString("sex")) ? "男" : "女")
					.put("imgUrl", patient.optString("avatar")));
		}
		return Reply.ok(new JSONObject().put("list", list).put("count", list.length()));
	}
}
