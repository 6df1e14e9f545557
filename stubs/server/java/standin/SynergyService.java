// Stand-in for the app's server: colleagues, service teams and collaborative tasks (staffService, depService,
// userService.searchStaffUser, orgTeamService, workTaskService), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Reply;

/**
 * Colleagues are Store's staff accounts (staffUserId = their userId). Seeded from synergy.json.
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
	}

	/** the staff record (with depPhone) of the account whose userId is staffUserId, or whose staffId is staffId */
	private JSONObject staff(String userId, String staffId) {
		synchronized (store.accounts) {
			for (JSONObject account : store.accounts) {
				JSONObject staff = account.optJSONObject("info").optJSONObject("staff");
				if (staff.optString("userId").equals(userId) || staff.optString("staffId").equals(staffId)) {
					return staff;
				}
			}
		}
		return null;
	}

	private Reply getStaffInfo(JSONObject p) throws Exception {
		JSONObject staff = staff(p.optString("staffUserId", null), p.optString("staffId", null));
		if (staff == null) {
			return Reply.fail("职工不存在");
		}
		JSONObject dep = data.getJSONObject("depPhones");
		return Reply.ok(new JSONObject(staff.toString()).put("depPhone", dep.optString(staff.optString("depId"))));
	}
}
