// Stand-in for the app's IM server: its HTTP API (/launchr/api/…) and attachment files (/launchr/files/…), with
// ImSocket as its websocket, for tests and the start command (see StandInServer).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * IM users are Store's staff accounts and patients (uid = the business userId), im.json's users (system senders,
 * a colleague without an account) and doctors registered since the start. /api/login gives a known uid a token that every other call must carry. A message gets the
 * server's msgId (its clock in ms, always rising) and is filed in each party's session (score = last
 * msgId, count = what that user has not read). A group's name holds "@SuperGroup" or "@ChatRoom"; its
 * messages go to every other member. Replies are {"code":2000, "message", "action", payload…}.
 * Friends: relation groups, relations and friend requests (validates) per owner. A change to a user's
 * session (pin, mute, removal) or friends is told to that user's app as a Cmd; a group's creation, new
 * members, new name or a member leaving as an Alert notice from the group itself.
 */
public class ImService {
	static final int OK = 2000;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** https://host:port and wss://host:(port + 1) */
	public final String httpUrl;
	public final String wsUrl;
	public final ImSocket socket;
	/** uid (or system name) → {userName, nickName, avatar, tag, type, modified} */
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** group name → the same fields and members (uids) */
	public final Map<String, JSONObject> groups = new ConcurrentHashMap<String, JSONObject>();
	/** token → uid (a test may clear it, as a server that lost its logins) */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** every message in msgId order, fromLoginName = its real sender */
	public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** uid → session name → {sessionName, score, count, stick, muteNotification, lastMsg} */
	private final Map<String, Map<String, JSONObject>> sessions = new HashMap<String, Map<String, JSONObject>>();
	/** uid → names of removed sessions → the msgId at removal */
	private final Map<String, Map<String, Long>> removed = new HashMap<String, Map<String, Long>>();
	private final Map<String, Set<Long>> bookmarks = new HashMap<String, Set<Long>>();
	/** {owner, relationGroupId, relationGroupName, defaultNameFlag} and {owner, userName, relationGroupId, remark, modified} */
	private final JSONArray relationGroups;
	private final JSONArray relations;
	/** friend requests {id, from, fromNickName, fromAvatar, to, content, relationGroupId, validateState (1 open, 2 accepted), msgId, modified, createDate, extension: {content} as text, where the app reads the request's words} */
	public final List<JSONObject> validates = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** uploaded attachments: path under /launchr → content */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private long lastMsgId = System.currentTimeMillis();
	private long lastClientMsgId;
	/** {owner, userName, modified} of deleted relations, told to the owner's app as removeRelations */
	private final JSONArray removedRelations = new JSONArray();

	ImService(Store store, HttpServer http, SSLContext tls) throws IOException {
		InetSocketAddress address = http.getAddress();
		String host = address.getAddress().getHostAddress();
		httpUrl = "https://" + host + ":" + address.getPort();
		wsUrl = "wss://" + host + ":" + (address.getPort() + 1);
		try {
			JSONObject data = new JSONObject(Store.read("im.json"));
			seed(store, data);
			relationGroups = data.getJSONArray("relationGroups");
			relations = data.getJSONArray("relations");
			for (int i = 0; i < relations.length(); i++) {
				relations.getJSONObject(i).put("modified", 1);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		http.createContext("/launchr/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		socket = new ImSocket(this, new InetSocketAddress(address.getAddress(), address.getPort() + 1), tls);
		socket.start();
	}

	/** the users (staff accounts, patients, im.json's system senders) and groups */
	private void seed(Store store, JSONObject data) throws JSONException {
		synchronized (store.accounts) {
			for (JSONObject account : store.accounts) {
				JSONObject user = Store.user(account);
				addUser(user.optString("userId"), account.getJSONObject("info").optString("imNickName", user.optString("userName")));
			}
		}
		synchronized (store.patients) {
			for (JSONObject patient : store.patients) {
				addUser(patient.optString("userId"), patient.optString("userName"));
			}
		}
		JSONArray system = data.getJSONArray("users");
		for (int i = 0; i < system.length(); i++) {
			addUser(system.getJSONObject(i).getString("userName"), system.getJSONObject(i).getString("nickName"));
		}
		JSONArray seededGroups = data.getJSONArray("groups");
		for (int i = 0; i < seededGroups.length(); i++) {
			JSONObject group = seededGroups.getJSONObject(i).put("avatar", "").put("modified", 1);
			groups.put(group.getString("userName"), group);
		}
		// past consultations' messages, kept as sent then (their sessions are over)
		JSONArray past = data.getJSONArray("messages");
		for (int i = 0; i < past.length(); i++) {
			JSONObject message = past.getJSONObject(i);
			String from = message.getString("fromLoginName");
			JSONObject info = new JSONObject().put("userName", from).put("nickName", profile(from).optString("nickName"));
			long date;
			try {
				date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(message.remove("date").toString()).getTime();
			} catch (java.text.ParseException e) {
				throw new JSONException(e.getMessage());
			}
			messages.add(message.put("msgId", nextMsgId()).put("clientMsgId", nextClientMsgId()).put("createDate", date).put("info", info.toString()));
		}
	}

	private void addUser(String uid, String nickName) throws JSONException {
		users.put(uid, new JSONObject().put("userName", uid).put("nickName", nickName).put("avatar", "")
				.put("tag", "").put("type", "user").put("modified", 1));
	}

	/** a doctor registered since the start: a chat user under his own name, with a default relation group as the seeded staff have */
	synchronized void addStaff(String uid, String nickName) throws Exception {
		addUser(uid, nickName);
		relationGroups.put(new JSONObject().put("owner", uid).put("relationGroupId", nextGroupId())
				.put("relationGroupName", "我的同事").put("defaultNameFlag", 1));
	}

	void stop() {
		try {
			socket.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** whether uid's app is logged in on the websocket */
	public boolean online(String uid) {
		return socket.online.containsKey(uid);
	}

	/**
	 * a message from the server's side (a system sender such as PUSH@SYS, or any user): stored and delivered, under a
	 * clientMsgId of its own (the app keeps one message per clientMsgId); a user's app that did not send it itself gets it too
	 */
	public long send(String from, String to, String type, String content) throws Exception {
		JSONObject info = new JSONObject().put("userName", from).put("nickName", profile(from).optString("nickName"));
		return deliver(new JSONObject().put("type", type).put("fromLoginName", from).put("toLoginName", to)
				.put("content", content).put("info", info.toString()).put("clientMsgId", nextClientMsgId()), true);
	}

	/** the message msgId with new content, sent again under its msgId to its receivers (the app updates an app's Event in place) */
	public synchronized void update(long msgId, String content) throws Exception {
		synchronized (messages) {
			for (JSONObject message : messages) {
				if (message.getLong("msgId") == msgId) {
					message.put("content", content);
					String to = message.getString("toLoginName");
					for (String receiver : isGroup(to) ? members(to) : Collections.singletonList(to)) {
						socket.send(receiver, view(message, receiver));
					}
				}
			}
		}
	}

	/** a clientMsgId for a message the server makes: a time in ms (the app shows it as the date), never one given before */
	synchronized long nextClientMsgId() {
		lastClientMsgId = Math.max(System.currentTimeMillis(), lastClientMsgId + 1);
		return lastClientMsgId;
	}

	synchronized long lastMsgId() {
		return lastMsgId;
	}

	private synchronized long nextMsgId() {
		lastMsgId = Math.max(System.currentTimeMillis(), lastMsgId + 1);
		return lastMsgId;
	}

	static boolean isGroup(String name) {
		return name.contains("@SuperGroup") || name.contains("@ChatRoom");
	}

	/** the user or group of this name, or an empty object */
	JSONObject profile(String name) {
		JSONObject found = users.containsKey(name) ? users.get(name) : groups.get(name);
		return found == null ? new JSONObject() : found;
	}

	private List<String> members(String group) throws Exception {
		List<String> members = new ArrayList<String>();
		JSONArray list = profile(group).optJSONArray("members");
		for (int i = 0; list != null && i < list.length(); i++) {
			members.add(list.getString(i));
		}
		return members;
	}

	/** stores a message (fromLoginName = sender), files it in the sessions and sends it to the receivers online */
	synchronized long deliver(JSONObject message) throws Exception {
		return deliver(message, false);
	}

	/** as deliver(message), and toSender: the sender's app gets it too (a message the server sent in his name) */
	synchronized long deliver(JSONObject message, boolean toSender) throws Exception {
		long msgId = nextMsgId();
		message.put("msgId", msgId);
		if (message.optLong("createDate") <= 0) {
			message.put("createDate", msgId);
		}
		messages.add(message);
		String from = message.getString("fromLoginName");
		String to = message.getString("toLoginName");
		boolean group = isGroup(to);
		if (!from.equals(to)) {
			file(from, to, message, false);
		}
		for (String receiver : group ? members(to) : Collections.singletonList(to)) {
			if (!receiver.equals(from)) {
				file(receiver, group ? to : from, message, true);
				socket.send(receiver, view(message, receiver));
			}
		}
		if (toSender && !from.equals(to)) {
			socket.send(from, view(message, from));
		}
		return msgId;
	}

	/**
	 * A message as viewer gets it, with its real sender's nickName: another member's group message comes
	 * from the group, to the viewer; a group's message carries its tag.
	 */
	private synchronized JSONObject view(JSONObject message, String viewer) throws Exception {
		JSONObject view = new JSONObject(message.toString()).put("nickName", profile(message.getString("fromLoginName")).optString("nickName"));
		String to = message.getString("toLoginName");
		if (isGroup(to) && !message.getString("fromLoginName").equals(viewer)) {
			view.put("fromLoginName", to).put("toLoginName", viewer);
		}
		if (isGroup(to)) {
			view.put("tag", profile(to).optString("tag"));
		}
		return view.put("bookMark", marks(viewer).contains(message.getLong("msgId")) ? 1 : 0);
	}

	private JSONObject sessionOf(String owner, String name) throws Exception {
		Map<String, JSONObject> own = sessions.get(owner);
		if (own == null) {
			sessions.put(owner, own = new HashMap<String, JSONObject>());
		}
		JSONObject session = own.get(name);
		if (session == null) {
			own.put(name, session = new JSONObject().put("sessionName", name).put("score", 0).put("count", 0)
					.put("stick", 0).put("muteNotification", 0));
		}
		return session;
	}

	private void file(String owner, String name, JSONObject message, boolean unread) throws Exception {
		JSONObject session = sessionOf(owner, name).put("score", message.getLong("msgId")).put("lastMsg", view(message, owner));
		if (unread) {
			session.put("count", session.optInt("count") + 1);
		}
		removedOf(owner).remove(name);
	}

	private Map<String, Long> removedOf(String owner) {
		if (!removed.containsKey(owner)) {
			removed.put(owner, new HashMap<String, Long>());
		}
		return removed.get(owner);
	}

	private Set<Long> marks(String owner) {
		if (!bookmarks.containsKey(owner)) {
			bookmarks.put(owner, new HashSet<Long>());
		}
		return bookmarks.get(owner);
	}

	/** owner's session of this name ({sessionName, score, count, stick, muteNotification, lastMsg}), or null */
	public synchronized JSONObject session(String owner, String name) {
		return sessions.containsKey(owner) ? sessions.get(owner).get(name) : null;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("code", OK).put("message", "");
	}

	private static JSONObject fail(int code, String message) throws Exception {
		return new JSONObject().put("code", code).put("message", message);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring("/launchr".length());
			if (!path.startsWith("/api/")) {
				byte[] file = files.get(path);
				StandInServer.send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
				return;
			}
			String name = path.substring("/api/".length());
			byte[] body = StandInServer.readAll(exchange.getRequestBody());
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			JSONObject reply = type.startsWith("multipart/") ? upload(type, body) : api(name, new JSONObject(new String(body, UTF8)));
			StandInServer.send(exchange, 200, reply.put("action", name).toString().getBytes(UTF8), "application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			StandInServer.send(exchange, 500, String.valueOf(e).getBytes(UTF8), "text/plain; charset=utf-8");
		}
	}

	private JSONObject api(String name, JSONObject p) throws Exception {
		if (name.equals("login")) {
			if (!users.containsKey(p.optString("userName"))) {
				return fail(4004, "用户不存在");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, p.optString("userName"));
			return ok().put("userToken", token);
		}
		String uid = tokens.get(p.optString("userToken"));
		if (uid == null || !uid.equals(p.optString("userName"))) {
			return fail(4001, "登录已失效");
		}
		synchronized (this) {
			switch (name) {
				case "loginout":
					tokens.remove(p.optString("userToken"));
					return ok();
				case "unreadsession":
					return unreadSession(uid, p);
				case "historymessage":
					return ok().put("msg", history(uid, p));
				case "session":
					JSONObject found = info(uid, p.optString("sessionName"));
					JSONObject own = session(uid, p.optString("sessionName"));
					if (found.has("data") && own != null) {
						found.getJSONObject("data").put("receiveMode", own.optInt("muteNotification"));
					}
					return found;
				case "readsession":
					return readSession(uid, p);
				case "readsessionlist":
					JSONArray names = p.optJSONArray("sessionName");
					for (int i = 0; names != null && i < names.length(); i++) {
						sessionOf(uid, names.getString(i)).put("count", 0);
					}
					return ok();
				case "readsessiontag":
					for (JSONObject session : sessions.containsKey(uid) ? sessions.get(uid).values() : new ArrayList<JSONObject>()) {
						if (p.optString("tag").equals(profile(session.getString("sessionName")).optString("tag"))) {
							session.put("count", 0);
						}
					}
					return ok();
				case "removesession":
					if (sessions.containsKey(uid) && sessions.get(uid).remove(p.optString("sessionName")) != null) {
						removedOf(uid).put(p.optString("sessionName"), nextMsgId());
					}
					cmd(uid, p.optString("sessionName"), new JSONObject().put("name", "REMOVE"));
					return ok();
				case "sessionstick":
				case "messageTroubleFree":
					JSONObject changed = sessionOf(uid, p.optString("sessionName"));
					if (name.equals("sessionstick")) {
						changed.put("stick", p.optInt("stickModel"));
					} else {
						changed.put("muteNotification", p.optInt("receiveMode"));
					}
					cmd(uid, p.optString("sessionName"), new JSONObject().put("name", "Modified").put("stick", changed.optString("stick"))
							.put("muteNotifucation", changed.optString("muteNotification")));
					return ok();
				case "resendmsg":
					return withdraw(uid, p);
				case "deleteRelation":
					return deleteRelation(uid, p.optString("to"));
				case "deletegroupuser":
					return leaveGroup(uid, p);
				case "forwardMergeMessage":
					return forward(uid, p);
				case "addbookmark":
					marks(uid).add(p.getLong("msgId"));
					return ok();
				case "addbookmarklist":
					JSONArray ids = p.getJSONArray("msgIds");
					for (int i = 0; i < ids.length(); i++) {
						marks(uid).add(ids.getLong(i));
					}
					return ok();
				case "deletebookmark":
					marks(uid).remove(p.getLong("msgId"));
					return ok();
				case "searchbookmark":
					return ok().put("msg", history(uid, p.put("bookMark", true)));
				case "loadRelationGroupInfo":
					return loadRelations(uid, p.optLong("msgId"));
				case "relationGroupInfoList":
				case "relationGroupList":
					return ok().put("data", relationGroups(uid, name.equals("relationGroupInfoList")));
				case "superGroupList":
				case "grouplist":
					return ok().put("data", groupsOf(uid, name.equals("grouplist") ? "@ChatRoom" : "@SuperGroup"));
				case "addRelationValidate":
					return addValidate(uid, p);
				case "disposeRelationValidate":
					return disposeValidate(uid, p);
				case "relationValidateList":
					return ok().put("data", validateList(uid, p));
				case "createRelationGroup":
					relationGroups.put(new JSONObject().put("owner", uid).put("relationGroupId", nextGroupId())
							.put("relationGroupName", p.optString("relationGroupName")).put("defaultNameFlag", 0));
					return ok();
				case "modifyRelationGroup":
					return ownGroup(uid, p.optLong("relationGroupId")) == null ? fail(4004, "分组不存在")
							: modifyGroup(uid, p);
				case "deleteRelationGroup":
					return deleteGroup(uid, p.optLong("relationGroupId"));
				case "transferRelation":
					return transfer(uid, p.optString("relationName"), p.optLong("relationGroupId"));
				case "creategroup":
					return createGroup(uid, p);
				case "addgroupuser":
				case "updategroupname":
					return changeGroup(uid, name, p);
				case "voipcall":
					String to = p.optString("to");
					// the Voip record (VoipMsgContent): no media server answers, so the call ends unanswered, cancelled by
					// the caller (audioLength -2: the callee's app words it 对方取消)
					JSONObject call = new JSONObject().put("fromUid", uid).put("toUid", to).put("audioLength", -2).put("videoLength", 0);
					JSONObject caller = new JSONObject().put("userName", uid).put("nickName", profile(uid).optString("nickName"));
					long msgId = deliver(new JSONObject().put("type", "Voip").put("fromLoginName", uid).put("toLoginName", to)
							.put("content", call.toString()).put("info", caller.toString()).put("clientMsgId", nextClientMsgId()));
					return ok().put("msgId", msgId).put("uid", to);
				default:
					return fail(4004, "stand-in IM server has no api " + name);
			}
		}
	}

	/**
	 * A forward: oneByOne sends each message of content to every name of to as a message of its own
	 * type (content and info as they were), else one MergeMessage {title, messages} to each. A forward to
	 * nobody is refused.
	 */
	private JSONObject forward(String uid, JSONObject p) throws Exception {
		JSONArray to = p.optJSONArray("to");
		if (to == null || to.length() == 0) {
			return fail(4004, "没有接收人");
		}
		JSONArray content = p.getJSONArray("content");
		JSONObject info = new JSONObject().put("userName", uid).put("nickName", profile(uid).optString("nickName"));
		for (int i = 0; i < to.length(); i++) {
			if (p.optBoolean("oneByOne")) {
				for (int j = 0; j < content.length(); j++) {
					JSONObject m = content.getJSONObject(j);
					deliver(new JSONObject().put("type", m.optString("type")).put("fromLoginName", uid).put("toLoginName", to.getString(i))
							.put("content", m.optString("content")).put("info", info.toString()).put("clientMsgId", nextClientMsgId()));
				}
			} else {
				JSONObject merged = new JSONObject().put("title", p.optString("title")).put("messages", content);
				deliver(new JSONObject().put("type", "MergeMessage").put("fromLoginName", uid).put("toLoginName", to.getString(i))
						.put("content", merged.toString()).put("info", info.toString()).put("clientMsgId", nextClientMsgId()));
			}
		}
		return ok();
	}

	/** uid's sessions with minScore < score (< maxScore when that is > 0), newest first, at most end - start; msgId = the server's msgId clock now */
	private JSONObject unreadSession(String uid, JSONObject p) throws Exception {
		long min = p.optLong("minScore");
		long max = p.optLong("maxScore");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject session : sessions.containsKey(uid) ? sessions.get(uid).values() : new ArrayList<JSONObject>()) {
			long score = session.getLong("score");
			if (score > min && (max <= 0 || score < max)) {
				found.add(session);
			}
		}
		Collections.sort(found, (a, b) -> Long.compare(b.optLong("score"), a.optLong("score")));
		JSONArray list = new JSONArray();
		for (JSONObject session : found.subList(0, Math.min(found.size(), Math.max(0, p.optInt("end", 100) - p.optInt("start"))))) {
			JSONObject profile = profile(session.getString("sessionName"));
			list.put(new JSONObject(session.toString()).put("nickName", profile.optString("nickName"))
					.put("avatar", profile.optString("avatar")).put("tag", profile.optString("tag"))
					.put("modified", profile.optLong("modified")));
		}
		JSONArray removedList = new JSONArray();
		for (Map.Entry<String, Long> entry : removedOf(uid).entrySet()) {
			if (entry.getValue() > min) {
				removedList.put(new JSONObject().put("sessionName", entry.getKey()));
			}
		}
		return ok().put("msgId", nextMsgId()).put("sessions", list).put("removesessions", removedList);
	}

	/**
	 * The messages between uid and p's "to" (a user, or a group uid is in): with endTimestamp those
	 * up to it (all when ≤ 0; the app asks for the page before its oldest with that msgId - 1), newest first; with startTimestamp those from it on, oldest first; at
	 * most limit. p's bookMark keeps only uid's bookmarked ones.
	 */
	private JSONArray history(String uid, JSONObject p) throws Exception {
		String to = p.optString("to");
		boolean forward = p.has("startTimestamp");
		long start = p.optLong("startTimestamp");
		long end = p.optLong("endTimestamp");
		boolean group = isGroup(to);
		if (group && !members(to).contains(uid)) {
			return new JSONArray();
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (messages) {
			for (JSONObject m : messages) {
				String from = m.getString("fromLoginName");
				String receiver = m.getString("toLoginName");
				long msgId = m.getLong("msgId");
				boolean between = group ? receiver.equals(to) : from.equals(uid) && receiver.equals(to) || from.equals(to) && receiver.equals(uid);
				if (between && (forward ? msgId >= start : end <= 0 || msgId <= end)
						&& (!p.optBoolean("bookMark") || marks(uid).contains(msgId))) {
					found.add(m);
				}
			}
		}
		if (!forward) {
			Collections.reverse(found);
		}
		JSONArray list = new JSONArray();
		for (JSONObject m : found.subList(0, Math.min(found.size(), p.optInt("limit", found.size())))) {
			list.put(view(m, uid));
		}
		return list;
	}

	/**
	 * A Cmd frame to owner's app about its session of this name, carrying the session's profile
	 * (nickName, tag, modified) that the app's Modified command stores; its msgId is the session's score.
	 */
	private void cmd(String owner, String name, JSONObject content) throws Exception {
		JSONObject profile = profile(name);
		JSONObject session = session(owner, name);
		long score = session == null ? 0 : session.optLong("score");
		socket.send(owner, new JSONObject().put("type", "Cmd").put("msgId", score > 0 ? score : lastMsgId).put("fromLoginName", owner)
				.put("toLoginName", name).put("content", content.toString()).put("nickName", profile.optString("nickName"))
				.put("tag", profile.optString("tag")).put("modified", profile.optLong("modified")));
	}

	/**
	 * A withdrawal (撤回) by the message's sender: the message becomes p's type with p's content (the
	 * notice), and each party's app gets a ReSend whose content is {clientMsgId, msgId, type, content}.
	 */
	private JSONObject withdraw(String uid, JSONObject p) throws Exception {
		JSONObject original = null;
		synchronized (messages) {
			for (JSONObject m : messages) {
				if (m.getLong("msgId") == p.optLong("msgId") && m.getString("fromLoginName").equals(uid)) {
					original = m;
				}
			}
		}
		if (original == null) {
			return fail(4004, "消息不存在");
		}
		original.put("type", p.optString("type")).put("content", p.optString("content"));
		JSONObject resend = new JSONObject().put("clientMsgId", original.optLong("clientMsgId")).put("msgId", original.getLong("msgId"))
				.put("type", p.optString("type")).put("content", p.optString("content"));
		String to = original.getString("toLoginName");
		JSONObject frame = new JSONObject().put("type", "ReSend").put("msgId", nextMsgId()).put("fromLoginName", uid)
				.put("toLoginName", to).put("content", resend.toString()).put("info", original.optString("info"))
				.put("createDate", original.optLong("createDate"));
		for (String party : isGroup(to) ? members(to) : java.util.Arrays.asList(uid, to)) {
			JSONObject session = session(party, isGroup(to) || party.equals(uid) ? to : uid);
			if (session != null && session.has("lastMsg") && session.getJSONObject("lastMsg").getLong("msgId") == original.getLong("msgId")) {
				session.put("lastMsg", view(original, party));
			}
			socket.send(party, view(frame, party));
		}
		return ok();
	}

	/** GroupInfo of a user or group, a group with its memberList; a friend of uid with the relation (relationInfoJson) */
	private JSONObject info(String uid, String name) throws Exception {
		JSONObject profile = profile(name);
		if (!profile.has("userName")) {
			return fail(4004, "会话不存在");
		}
		JSONObject info = new JSONObject(profile.toString()).put("receiveMode", 0).put("stick", 0);
		info.remove("members");
		if (isGroup(name)) {
			JSONArray memberList = new JSONArray();
			for (String member : members(name)) {
				memberList.put(new JSONObject(profile(member).toString()));
			}
			info.put("memberList", memberList);
		}
		JSONObject relation = relation(uid, name);
		if (relation != null) {
			info.put("relationInfoJson", new JSONObject(relation.toString()).put("nickName", profile.optString("nickName"))
					.put("avatar", profile.optString("avatar")).put("relationGroupName", groupName(relation.getLong("relationGroupId"))).toString());
		}
		return ok().put("data", info);
	}

	/** resets uid's unread count; each read message of content [{msgId, from}] is told to its sender (Cmd READ) */
	private JSONObject readSession(String uid, JSONObject p) throws Exception {
		sessionOf(uid, p.optString("sessionName")).put("count", 0);
		JSONArray content = p.optJSONArray("content");
		for (int i = 0; content != null && i < content.length(); i++) {
			JSONObject read = content.getJSONObject(i);
			JSONObject cmd = new JSONObject().put("name", "READ").put("data", read.optLong("msgId")).put("unReadCount", 0);
			socket.send(read.optString("from"), new JSONObject().put("type", "Cmd").put("msgId", lastMsgId)
					.put("fromLoginName", uid).put("toLoginName", read.optString("from")).put("content", cmd.toString()));
		}
		return ok();
	}

	/** uid's relation groups and the relations changed after since; modify = the newest change */
	private JSONObject loadRelations(String uid, long since) throws Exception {
		JSONArray groupList = new JSONArray();
		JSONArray list = new JSONArray();
		long modify = since;
		for (int i = 0; i < relationGroups.length(); i++) {
			JSONObject group = relationGroups.getJSONObject(i);
			if (group.getString("owner").equals(uid)) {
				groupList.put(new JSONObject(group.toString()).put("userName", uid));
			}
		}
		for (int i = 0; i < relations.length(); i++) {
			JSONObject relation = relations.getJSONObject(i);
			if (relation.getString("owner").equals(uid) && relation.getLong("modified") > since) {
				JSONObject friend = profile(relation.getString("userName"));
				list.put(new JSONObject(relation.toString()).put("nickName", friend.optString("nickName"))
						.put("avatar", friend.optString("avatar")).put("relationGroupName", groupName(relation.getLong("relationGroupId"))));
				modify = Math.max(modify, relation.getLong("modified"));
			}
		}
		JSONArray removedList = new JSONArray();
		for (int i = 0; i < removedRelations.length(); i++) {
			JSONObject removal = removedRelations.getJSONObject(i);
			if (removal.getString("owner").equals(uid) && removal.getLong("modified") > since) {
				removedList.put(removal.getString("userName"));
				modify = Math.max(modify, removal.getLong("modified"));
			}
		}
		JSONObject data = new JSONObject().put("relationGroups", groupList).put("relations", list)
				.put("removeRelationGroups", new JSONArray()).put("removeRelations", removedList);
		return ok().put("modify", modify).put("data", data);
	}

	private String groupName(long relationGroupId) throws Exception {
		for (int i = 0; i < relationGroups.length(); i++) {
			if (relationGroups.getJSONObject(i).getLong("relationGroupId") == relationGroupId) {
				return relationGroups.getJSONObject(i).getString("relationGroupName");
			}
		}
		return "";
	}

	/** uid's relation groups (FriendGroupEntity), with their relationList (FriendListEntity) when withRelations */
	private JSONArray relationGroups(String uid, boolean withRelations) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < relationGroups.length(); i++) {
			JSONObject group = new JSONObject(relationGroups.getJSONObject(i).toString());
			if (!group.remove("owner").equals(uid)) {
				continue;
			}
			list.put(group.put("userName", uid).put("appName", "ALL"));
			if (withRelations) {
				JSONArray relationList = new JSONArray();
				for (int j = 0; j < relations.length(); j++) {
					JSONObject relation = relations.getJSONObject(j);
					if (relation.getString("owner").equals(uid) && relation.getLong("relationGroupId") == group.getLong("relationGroupId")) {
						JSONObject friend = profile(relation.getString("userName"));
						relationList.put(new JSONObject().put("userName", uid).put("relationName", relation.getString("userName"))
								.put("nickName", friend.optString("nickName")).put("relationAvatar", friend.optString("avatar"))
								.put("relationGroupId", group.getLong("relationGroupId")).put("remark", relation.optString("remark"))
								.put("appName", "ALL").put("relationModified", relation.getLong("modified")));
					}
				}
				group.put("relationList", relationList);
			}
		}
		return list;
	}

	/** the groups uid is a member of whose name holds kind */
	private JSONArray groupsOf(String uid, String kind) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject group : groups.values()) {
			// a patient's service group is not one of the doctor's work groups
			if (group.getString("userName").contains(kind) && members(group.getString("userName")).contains(uid)
					&& !"DOCTOR_USER_GROUP".equals(group.optString("tag"))) {
				JSONObject entry = new JSONObject(group.toString());
				entry.remove("members");
				list.put(entry);
			}
		}
		return list;
	}

	/** multipart: appName, userName, userToken and the part "file"; the file is kept under /files/ */
	private JSONObject upload(String contentType, byte[] body) throws Exception {
		String text = new String(body, LATIN1);
		String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		Map<String, String> fields = new HashMap<String, String>();
		String fileName = null;
		byte[] file = null;
		for (String part : text.split(Pattern.quote(delimiter))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			Matcher name = NAME.matcher(headers);
			Matcher named = FILENAME.matcher(headers);
			if (named.find()) {
				fileName = new String(named.group(1).getBytes(LATIN1), UTF8);
				file = value.getBytes(LATIN1);
			} else if (name.find()) {
				fields.put(name.group(1), new String(value.getBytes(LATIN1), UTF8));
			}
		}
		String uid = tokens.get(fields.get("userToken"));
		if (uid == null || !uid.equals(fields.get("userName"))) {
			return fail(4001, "登录已失效");
		}
		if (file == null) {
			return fail(4002, "没有文件");
		}
		String path = "/files/" + (files.size() + 1) + "_" + fileName;
		files.put(path, file);
		return ok().put("fileUrl", path).put("thumbnail", path);
	}

	private JSONObject ownGroup(String uid, long relationGroupId) throws Exception {
		for (int i = 0; i < relationGroups.length(); i++) {
			JSONObject group = relationGroups.getJSONObject(i);
			if (group.getString("owner").equals(uid) && group.getLong("relationGroupId") == relationGroupId) {
				return group;
			}
		}
		return null;
	}

	private long nextGroupId() throws Exception {
		long max = 0;
		for (int i = 0; i < relationGroups.length(); i++) {
			max = Math.max(max, relationGroups.getJSONObject(i).getLong("relationGroupId"));
		}
		return max + 1;
	}

	private JSONObject defaultGroup(String uid) throws Exception {
		for (int i = 0; i < relationGroups.length(); i++) {
			JSONObject group = relationGroups.getJSONObject(i);
			if (group.getString("owner").equals(uid) && group.optInt("defaultNameFlag") == 1) {
				return group;
			}
		}
		return null;
	}

	private JSONObject relation(String owner, String friend) throws Exception {
		for (int i = 0; i < relations.length(); i++) {
			JSONObject relation = relations.getJSONObject(i);
			if (relation.getString("owner").equals(owner) && relation.getString("userName").equals(friend)) {
				return relation;
			}
		}
		return null;
	}

	private JSONObject modifyGroup(String uid, JSONObject p) throws Exception {
		ownGroup(uid, p.optLong("relationGroupId")).put("relationGroupName", p.optString("relationGroupName"));
		return ok();
	}

	/** the group's friends go to the default group; the default group itself stays */
	private JSONObject deleteGroup(String uid, long relationGroupId) throws Exception {
		JSONObject group = ownGroup(uid, relationGroupId);
		if (group == null || group.optInt("defaultNameFlag") == 1) {
			return fail(4003, "默认分组不能删除");
		}
		for (int i = 0; i < relationGroups.length(); i++) {
			if (relationGroups.get(i) == group) {
				relationGroups.remove(i);
			}
		}
		long to = defaultGroup(uid).getLong("relationGroupId");
		for (int i = 0; i < relations.length(); i++) {
			JSONObject relation = relations.getJSONObject(i);
			if (relation.getString("owner").equals(uid) && relation.getLong("relationGroupId") == relationGroupId) {
				relation.put("relationGroupId", to).put("modified", nextMsgId());
			}
		}
		return ok();
	}

	private JSONObject transfer(String uid, String friend, long relationGroupId) throws Exception {
		JSONObject relation = relation(uid, friend);
		if (relation == null || ownGroup(uid, relationGroupId) == null) {
			return fail(4004, "好友或分组不存在");
		}
		relation.put("relationGroupId", relationGroupId).put("modified", nextMsgId());
		return ok();
	}

	/** a friend request as from's app sends it */
	public synchronized void requestFriend(String from, String to, String content) throws Exception {
		addValidate(from, new JSONObject().put("to", to).put("content", content).put("relationGroupId", defaultGroup(from) == null ? 0 : defaultGroup(from).getLong("relationGroupId")));
	}

	/** whether owner has friend in a relation group, and which (0 when not a friend) */
	public synchronized long friendGroup(String owner, String friend) throws Exception {
		JSONObject relation = relation(owner, friend);
		return relation == null ? 0 : relation.getLong("relationGroupId");
	}

	/** a request from uid to p's "to"; told to "to" by Relation@SYS */
	private JSONObject addValidate(String uid, JSONObject p) throws Exception {
		String to = p.optString("to");
		if (!users.containsKey(to) || to.equals(uid)) {
			return fail(4004, "用户不存在");
		}
		if (relation(uid, to) != null) {
			return fail(4005, "已经是好友");
		}
		long msgId = nextMsgId();
		validates.add(new JSONObject().put("id", validates.size() + 1).put("from", uid)
				.put("fromNickName", profile(uid).optString("nickName")).put("fromAvatar", p.optString("fromAvatar"))
				.put("to", to).put("content", p.optString("content")).put("relationGroupId", p.optLong("relationGroupId"))
				.put("validateState", 1).put("msgId", msgId).put("modified", msgId).put("createDate", msgId)
				.put("appName", "ALL").put("userName", to).put("extension", new JSONObject().put("content", p.optString("content")).toString()));
		send("Relation@SYS", to, "Text", profile(uid).optString("nickName") + "请求添加您为好友");
		return ok();
	}

	/** the open request from p's "from" to uid; validateState 2 makes both friends, each in the group chosen */
	private JSONObject disposeValidate(String uid, JSONObject p) throws Exception {
		for (JSONObject request : validates) {
			if (request.getString("from").equals(p.optString("from")) && request.getString("to").equals(uid)
					&& request.getInt("validateState") == 1) {
				int state = p.optInt("validateState");
				request.put("validateState", state).put("modified", nextMsgId());
				if (state == 2) {
					befriend(uid, request.getString("from"), p.optLong("relationGroupId"));
					JSONObject chosen = ownGroup(request.getString("from"), request.optLong("relationGroupId"));
					befriend(request.getString("from"), uid, (chosen == null ? defaultGroup(request.getString("from")) : chosen).getLong("relationGroupId"));
				}
				return ok();
			}
		}
		return fail(4004, "没有待处理的好友申请");
	}

	private void befriend(String owner, String friend, long relationGroupId) throws Exception {
		if (relation(owner, friend) == null) {
			relations.put(new JSONObject().put("owner", owner).put("userName", friend).put("relationGroupId", relationGroupId)
					.put("remark", "").put("modified", nextMsgId()));
		}
	}

	/** requests to uid with msgId below endTimestamp (all when it is -1), newest first, at most limit */
	private JSONArray validateList(String uid, JSONObject p) throws Exception {
		long end = p.optLong("endTimestamp");
		JSONArray list = new JSONArray();
		synchronized (validates) {
			for (int i = validates.size() - 1; i >= 0 && list.length() < p.optLong("limit", 20); i--) {
				JSONObject request = validates.get(i);
				if (request.getString("to").equals(uid) && (end <= 0 || request.getLong("msgId") < end)) {
					list.put(new JSONObject(request.toString()));
				}
			}
		}
		return list;
	}

	/** a discussion group (n@ChatRoom) of p's groupUsers, named by its first members' nicknames */
	private JSONObject createGroup(String uid, JSONObject p) throws Exception {
		JSONArray members = p.getJSONArray("groupUsers");
		StringBuilder nick = new StringBuilder();
		for (int i = 0; i < members.length() && i < 3; i++) {
			nick.append(i == 0 ? "" : "、").append(profile(members.getString(i)).optString("nickName"));
		}
		String name = (groups.size() + 1) + "@ChatRoom";
		groups.put(name, new JSONObject().put("userName", name).put("nickName", nick.toString()).put("avatar", "")
				.put("tag", p.optString("tag")).put("type", "ChatRoom").put("modified", nextMsgId()).put("members", members));
		notice(name, profile(uid).optString("nickName") + "创建了群组");
		return ok().put("sessionName", name);
	}

	/** a notice (Alert) from the group itself to each member, from which their apps file the group's session and fetch its name */
	private void notice(String group, String text) throws Exception {
		JSONObject info = new JSONObject().put("userName", group).put("nickName", profile(group).optString("nickName"));
		deliver(new JSONObject().put("type", "Alert").put("fromLoginName", group).put("toLoginName", group).put("content", text)
				.put("info", info.toString()).put("modified", profile(group).optLong("modified")).put("clientMsgId", nextClientMsgId()));
	}

	/** a member leaves a discussion group (toUserName = uid): told to the others, the session goes from uid's app */
	private JSONObject leaveGroup(String uid, JSONObject p) throws Exception {
		String name = p.optString("sessionName");
		JSONObject group = groups.get(name);
		if (group == null || !uid.equals(p.optString("toUserName")) || !members(name).contains(uid)) {
			return fail(4004, "群不存在");
		}
		JSONArray members = group.getJSONArray("members");
		for (int i = members.length() - 1; i >= 0; i--) {
			if (members.getString(i).equals(uid)) {
				members.remove(i);
			}
		}
		group.put("modified", nextMsgId());
		notice(name, profile(uid).optString("nickName") + "退出了群组");
		if (sessions.containsKey(uid) && sessions.get(uid).remove(name) != null) {
			removedOf(uid).put(name, nextMsgId());
		}
		cmd(uid, name, new JSONObject().put("name", "REMOVE"));
		return ok();
	}

	/** uid and friend are friends no more, on both sides; each app is told to reload its friends (Cmd RElATION) */
	private JSONObject deleteRelation(String uid, String friend) throws Exception {
		if (relation(uid, friend) == null) {
			return fail(4004, "不是好友");
		}
		for (String[] pair : new String[][] {{uid, friend}, {friend, uid}}) {
			for (int i = relations.length() - 1; i >= 0; i--) {
				JSONObject relation = relations.getJSONObject(i);
				if (relation.getString("owner").equals(pair[0]) && relation.getString("userName").equals(pair[1])) {
					relations.remove(i);
					removedRelations.put(new JSONObject().put("owner", pair[0]).put("userName", pair[1]).put("modified", nextMsgId()));
				}
			}
			cmd(pair[0], pair[1], new JSONObject().put("name", "RElATION"));
		}
		return ok();
	}

	/** a member of the group adds groupUsers (addgroupuser) or renames it (updategroupname) */
	private JSONObject changeGroup(String uid, String api, JSONObject p) throws Exception {
		JSONObject group = groups.get(p.optString("sessionName"));
		if (group == null || !members(group.getString("userName")).contains(uid)) {
			return fail(4004, "群不存在");
		}
		String nickName = profile(uid).optString("nickName");
		group.put("modified", nextMsgId());
		if (api.equals("updategroupname")) {
			group.put("nickName", p.optString("groupName"));
			notice(group.getString("userName"), nickName + "修改群名为" + p.optString("groupName"));
		} else {
			JSONArray added = p.getJSONArray("groupUsers");
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < added.length(); i++) {
				if (!members(group.getString("userName")).contains(added.getString(i))) {
					group.getJSONArray("members").put(added.getString(i));
					names.append(names.length() == 0 ? "" : "、").append(profile(added.getString(i)).optString("nickName"));
				}
			}
			notice(group.getString("userName"), nickName + "邀请" + names + "加入了群组");
		}
		return ok();
	}
}
