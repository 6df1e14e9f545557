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
	private static final Map<Store, SynergyService> BY_STORE = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Store, SynergyService>());
	private final Store store;
	private final ImService im;
	private final JSONObject data;
	/** Task records: showId, tTitle, tContent, createUser/createUserName, tUser (userIds, ","), tUserName ("|"),
	 * tPatient/tPatientName, teamId, tStatus (0 new, 1 accepted, -1 refused, 3 done, -99 deleted),
	 * tStartTime, tEndTime, tRemindType, tPriority; added ones also pShowId/pShowName (the team), isStartAllDay, isEndAllDay,
	 * tIsAnnex, tAnnexPath (picture URLs, "|" after each), tType, isCopyTeam, isMemberAccess */
	public final JSONArray tasks;
	/** task messages: {tShowId, tMessageType (1 comment, 0 operation), tContent, createUser, createUserName, createTime} */
	public final List<JSONObject> taskMessages = new ArrayList<JSONObject>();

	SynergyService(Store store, Map<String, Handler> routes, ImService im) throws IOException {
		this.store = store;
		this.im = im;
		try {
			data = new JSONObject(Store.read("synergy.json"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		routes.put("staffService.getStaffInfo", this::getStaffInfo);
		routes.put("userService.searchStaffUser", this::searchStaffUser);
		routes.put("orgTeamService.getUserTeamCreateTimeAndServicePatiendNum", this::teamNumbers);
		routes.put("orgTeamService.getTeamUserPatientByTeamId", this::teamPatients);
		routes.put("orgTeamService.getStaffTeams", this::getStaffTeams);
		routes.put("orgTeamService.getOrgTeamPatientByStaffId", this::teamPatientsOfStaff);
		routes.put("orgTeamService.getOrgTeamDetsByTeamId", this::getOrgTeamDetsByTeamId);
		routes.put("workTaskService.getTaskTitles", p -> Reply.ok(data.getJSONArray("taskTitles")));
		routes.put("workTaskService.addTask", this::addTask);
		routes.put("workTaskService.getTaskTypeCounts", this::getTaskTypeCounts);
		routes.put("workTaskService.getTaskTypePageByTabInd", p -> taskPage(byTab(p.optString("userId"), p.optInt("tabInd"))));
		routes.put("workTaskService.getTeamTaskList", p -> taskPage(byTeam(p.optString("teamId"))));
		routes.put("workTaskService.getTask", p -> Reply.ok(task(p.optString("showId"))));
		routes.put("workTaskService.updateTaskStatus", this::updateTaskStatus);
		routes.put("workTaskService.taskMessagePage", this::taskMessagePage);
		routes.put("workTaskService.taskMessageAdd", p -> {
			JSONObject staff = staff(p.optString("userId"), null);
			JSONObject task = task(p.optString("showId"));
			addMessage(task, 1, p.optString("content"), p.optString("userId"), staff == null ? "" : staff.optString("staffName"));
			JSONObject comment = new JSONObject().put("eventMsgType", 104).put("content", p.optString("content")).put("taskShowId", task.getString("showId"))
					.put("taskTitle", task.optString("tTitle")).put("createUser", p.optString("userId")).put("createUserName", staff == null ? "" : staff.optString("staffName"));
			for (String userId : concerned(task)) {
				if (!userId.equals(p.optString("userId"))) {
					im.send("WorkTask@APP", userId, "Event", comment.toString());
				}
			}
			return Reply.ok(null);
		});
		routes.put("workTaskService.setRemind", p -> {
			task(p.optString("showId")).put("tRemindType", p.optInt("remindType"));
			return Reply.ok(null);
		});
		tasks = data.optJSONArray("tasks");
		BY_STORE.put(store, this);
	}

	public static SynergyService of(Store store) {
		return BY_STORE.get(store);
	}

	/** the staff of the accounts and synergy.json's colleagues (staff without an account of their own) */
	List<JSONObject> allStaff() throws Exception {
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

	/** the team's start; ALL_NUM: all its patients (teamPatients' type 0, 患者列表), SERVUCE_NUM: those served (type 1, 服务列表) */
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

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** the teams of the staff whose userId this is, as AssignGroup */
	private List<JSONObject> teamsOf(String userId) throws Exception {
		JSONObject staff = staff(userId, null);
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray teams = data.getJSONArray("teams");
		for (int i = 0; staff != null && i < teams.length(); i++) {
			JSONObject team = teams.getJSONObject(i);
			if (team.getJSONArray("staffIds").toString().contains("\"" + staff.optString("staffId") + "\"")) {
				found.add(new JSONObject().put("teamId", team.getLong("teamId")).put("teamName", team.getString("teamName")).put("orgTeamDet", members(team)));
			}
		}
		return found;
	}

	/** the team's staff, as GroupMember */
	private JSONArray members(JSONObject team) throws Exception {
		JSONArray staffIds = team.getJSONArray("staffIds");
		JSONArray members = new JSONArray();
		for (int j = 0; j < staffIds.length(); j++) {
			JSONObject member = staff(null, staffIds.getString(j));
			members.put(new JSONObject().put("teamId", team.getLong("teamId")).put("staffId", member.getLong("staffId"))
					.put("staffName", member.optString("staffName")).put("staffTypeName", member.optString("staffTypeName"))
					.put("userId", member.getLong("userId")).put("depName", member.optString("depName")));
		}
		return members;
	}

	/** the members of the team whose teamId this is */
	private Reply getOrgTeamDetsByTeamId(JSONObject p) throws Exception {
		JSONArray teams = data.getJSONArray("teams");
		for (int i = 0; i < teams.length(); i++) {
			if (teams.getJSONObject(i).getString("teamId").equals(p.optString("teamId"))) {
				return Reply.ok(members(teams.getJSONObject(i)));
			}
		}
		throw new StandInServer.Refused("团队不存在");
	}

	private Reply getStaffTeams(JSONObject p) throws Exception {
		return Reply.ok(new JSONArray(teamsOf(p.optString("userId"))));
	}

	/** the teams of the staff whose staffId this is, each with its patients, as PatientGroup */
	private Reply teamPatientsOfStaff(JSONObject p) throws Exception {
		JSONArray groups = new JSONArray();
		JSONObject staff = staff(null, p.optString("staffId"));
		for (JSONObject team : teamsOf(staff == null ? null : staff.optString("userId"))) {
			JSONArray users = new JSONArray();
			for (JSONObject patient : patientsOf(team, false)) {
				users.put(new JSONObject().put("userId", patient.optString("userId")).put("userName", patient.optString("userName"))
						.put("imgUrl", patient.optString("avatar")).put("sex", "1".equals(patient.optString("sex")) ? "男" : "女")
						.put("age", patient.optInt("age")).put("illName", patient.optString("illDiagnose")));
			}
			groups.put(new JSONObject().put("teamId", team.optString("teamId")).put("teamName", team.getString("teamName")).put("users", users));
		}
		return Reply.ok(groups);
	}

	/** a new task from operatorUserId to participantId about patientIds ("|" after each), of teamId; pictures accessoriesUrls ("|" after each) */
	private Reply addTask(JSONObject p) throws Exception {
		JSONObject creator = staff(p.optString("operatorUserId"), null);
		JSONObject assignee = staff(p.optString("participantId"), null);
		if (creator == null || assignee == null) {
			return Reply.fail("职工不存在");
		}
		List<String> ids = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (String id : p.optString("patientIds").split("\\|")) {
			JSONObject patient = store.patient(id);
			if (patient != null) {
				ids.add(id);
				names.add(patient.optString("userName"));
			}
		}
		String teamName = "";
		JSONArray teams = data.getJSONArray("teams");
		for (int i = 0; i < teams.length(); i++) {
			if (teams.getJSONObject(i).getString("teamId").equals(p.optString("teamId"))) {
				teamName = teams.getJSONObject(i).getString("teamName");
			}
		}
		String pictures = p.optString("accessoriesUrls");
		JSONObject task = new JSONObject().put("showId", "T" + (1001 + tasks.length())).put("tTitle", p.optString("taskTitle"))
				.put("tType", p.optInt("taskType")).put("tContent", p.optString("remark"))
				.put("createUser", creator.optString("userId")).put("createUserName", creator.optString("staffName"))
				.put("tUser", assignee.optString("userId")).put("tUserName", assignee.optString("staffName"))
				.put("tPatient", String.join("|", ids)).put("tPatientName", String.join("|", names))
				.put("teamId", p.optString("teamId")).put("pShowId", p.optString("teamId")).put("pShowName", teamName)
				.put("tStatus", 0).put("tPriority", p.optInt("priority")).put("createTime", now())
				.put("tStartTime", p.optString("startTime")).put("isStartAllDay", "1".equals(p.optString("isStartTimeAll")))
				.put("tEndTime", p.optString("endTime")).put("isEndAllDay", "1".equals(p.optString("isEndTimeAll")))
				.put("tRemindType", p.optInt("remindType")).put("tIsAnnex", !pictures.isEmpty()).put("tAnnexPath", pictures)
				.put("isCopyTeam", p.optInt("isCopyTeam")).put("isMemberAccess", p.optInt("isMemberAccess"));
		tasks.put(task);
		// each one's card, kept by its msgId (cards: userId → msgId) to be sent again when the status changes
		JSONObject cards = new JSONObject();
		for (String userId : concerned(task)) {
			boolean own = userId.equals(task.getString("createUser"));
			cards.put(userId, im.send("WorkTask@APP", userId, "Event", card(task, own ? 1 : 2, task.getString("createUser"), task.getString("createUserName")).toString()));
		}
		task.put("cards", cards);
		return Reply.ok(task.getString("showId"));
	}

	/** the task's creator and assignees (their userId is their IM uid) */
	private static List<String> concerned(JSONObject task) {
		List<String> users = new ArrayList<String>();
		users.add(task.optString("createUser"));
		for (String userId : task.optString("tUser").split(",")) {
			if (!users.contains(userId)) {
				users.add(userId);
			}
		}
		return users;
	}

	/**
	 * The task's card in the WorkTask@APP stream (TaskMessageCard): eventMsgType 1 the creator's own, 2 one to
	 * accept or refuse (at status 0), 3 a change of status; sent by senderId.
	 */
	private static JSONObject card(JSONObject task, int eventMsgType, String senderId, String senderName) throws Exception {
		return new JSONObject().put("eventMsgType", eventMsgType).put("showID", task.getString("showId")).put("title", task.optString("tTitle"))
				.put("content", task.optString("tContent")).put("user", task.optString("tUser")).put("userName", task.optString("tUserName"))
				.put("createUser", task.optString("createUser")).put("createUserName", task.optString("createUserName"))
				.put("patient", task.optString("tPatient")).put("patientName", task.optString("tPatientName")).put("status", task.getInt("tStatus"))
				.put("priority", task.optInt("tPriority")).put("startTime", task.optString("tStartTime").replace('-', '.'))
				.put("endTime", task.optString("tEndTime").replace('-', '.')).put("pShowId", task.optString("pShowId"))
				.put("pShowName", task.optString("pShowName")).put("senderId", senderId).put("senderName", senderName);
	}

	private JSONObject task(String showId) throws Exception {
		for (int i = 0; i < tasks.length(); i++) {
			if (tasks.getJSONObject(i).getString("showId").equals(showId) && tasks.getJSONObject(i).getInt("tStatus") != -99) {
				return tasks.getJSONObject(i);
			}
		}
		throw new StandInServer.Refused("任务不存在");
	}

	private static boolean assigned(JSONObject task, String userId) {
		return ("," + task.optString("tUser") + ",").contains("," + userId + ",");
	}

	/** userId's tasks of a tab: 2 to do (new or accepted), 3 refused, 4 sent by him, 5 done, 6 with a reminder */
	private List<JSONObject> byTab(String userId, int tabInd) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject task = tasks.getJSONObject(i);
			int status = task.getInt("tStatus");
			boolean mine = assigned(task, userId);
			boolean sent = task.getString("createUser").equals(userId);
			if (status != -99 && (tabInd == 2 && mine && (status == 0 || status == 1) || tabInd == 3 && mine && status == -1
					|| tabInd == 4 && sent || tabInd == 5 && mine && status == 3 || tabInd == 6 && (mine || sent) && task.optInt("tRemindType") > 0)) {
				found.add(task);
			}
		}
		return found;
	}

	private List<JSONObject> byTeam(String teamId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < tasks.length(); i++) {
			if (tasks.getJSONObject(i).optString("teamId").equals(teamId) && tasks.getJSONObject(i).getInt("tStatus") != -99) {
				found.add(tasks.getJSONObject(i));
			}
		}
		return found;
	}

	/** {records: the tasks not yet past their end, history: those past it} */
	private static Reply taskPage(List<JSONObject> found) throws Exception {
		JSONArray records = new JSONArray();
		JSONArray history = new JSONArray();
		String now = now();
		for (JSONObject task : found) {
			// an end of a date alone (yyyy-MM-dd) is that day's end
			String end = task.optString("tEndTime").length() == 10 ? task.optString("tEndTime") + " 23:59:59" : task.optString("tEndTime");
			(end.compareTo(now) < 0 && task.getInt("tStatus") != 3 ? history : records).put(task);
		}
		return Reply.ok(new JSONObject().put("records", records).put("history", history));
	}

	private Reply getTaskTypeCounts(JSONObject p) throws Exception {
		String userId = p.optString("userId");
		String[] names = {"", "", "待执行", "已拒绝", "已发出", "已完成", "提醒"};
		JSONArray base = new JSONArray();
		for (int tab = 2; tab <= 6; tab++) {
			base.put(new JSONObject().put("tabInd", tab).put("tabName", names[tab]).put("count", byTab(userId, tab).size()));
		}
		JSONArray teamGroup = new JSONArray();
		for (JSONObject team : teamsOf(userId)) {
			if (("," + p.optString("teamIds") + ",").contains("," + team.get("teamId") + ",")) {
				int done = 0;
				List<JSONObject> all = byTeam(team.get("teamId").toString());
				for (JSONObject task : all) {
					done += task.getInt("tStatus") == 3 ? 1 : 0;
				}
				teamGroup.put(new JSONObject().put("teamId", team.get("teamId").toString()).put("teamName", team.getString("teamName"))
						.put("allCount", all.size()).put("doneCount", done));
			}
		}
		return Reply.ok(new JSONObject().put("baseGroup", base).put("teamGroup", teamGroup));
	}

	private void addMessage(JSONObject task, int type, String content, String userId, String userName) throws Exception {
		taskMessages.add(new JSONObject().put("showId", "M" + (taskMessages.size() + 1)).put("tShowId", task.getString("showId"))
				.put("tMessageType", type).put("tContent", content).put("createUser", userId).put("createUserName", userName)
				.put("createTime", now()));
	}

	/** status 1 accept, -1 refuse (reason), 3 complete: by an assignee; -99 delete: by the creator; each kept as an operation */
	private Reply updateTaskStatus(JSONObject p) throws Exception {
		JSONObject task = task(p.optString("showId"));
		int status = p.optInt("status");
		int now = task.getInt("tStatus");
		if (status == -99 ? false : status == 1 || status == -1 ? now != 0 : status != 3 || now != 1 && now != 0) {
			return Reply.fail("任务状态已变更");
		}
		task.put("tStatus", status);
		String[] words = {"拒绝了任务", "", "接受了任务", "", "完成了任务"};
		if (status != -99) {
			JSONObject actor = staff(p.optString("operatorUserId"), null);
			String actorName = actor == null ? "" : actor.optString("staffName");
			addMessage(task, 0, words[status + 1] + (p.optString("reason").isEmpty() ? "" : "：" + p.optString("reason")), p.optString("operatorUserId"), actorName);
			// each one's card comes again under its msgId with the new status (a card of its own where none was sent), from the user who changed it
			JSONObject cards = task.optJSONObject("cards");
			for (String userId : concerned(task)) {
				boolean own = userId.equals(task.getString("createUser"));
				if (cards != null && cards.has(userId)) {
					im.update(cards.getLong(userId), card(task, own ? 1 : 2, p.optString("operatorUserId"), actorName).put("reason", p.optString("reason")).toString());
				} else if (!userId.equals(p.optString("operatorUserId"))) {
					im.send("WorkTask@APP", userId, "Event", card(task, 3, p.optString("operatorUserId"), actorName).put("reason", p.optString("reason")).toString());
				}
			}
		}
		return Reply.ok(null);
	}

	/** type 1 comments, 0 operations, -1 both; oldest first */
	private Reply taskMessagePage(JSONObject p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject message : taskMessages) {
			if (message.getString("tShowId").equals(p.optString("showId")) && (p.optInt("type") == -1 || message.getInt("tMessageType") == p.optInt("type"))) {
				list.put(message);
			}
		}
		return Reply.ok(new JSONObject().put("list", list).put("count", list.length()));
	}
}
