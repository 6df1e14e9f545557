// Stand-in for the app's server: the data it holds, for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory data, seeded from stubs/server/data (read from the working directory, the project root).
 * An account is {password, authentication, fastInGroup, permissions, info}, where info is what a
 * login answers (user, staff, imNickName, staffRole, staffRoleName). Tests read and change it freely.
 */
public class Store {
	public static final File DATA = new File("stubs/server/data");
	/** the URL that files/<name> lies under, e.g. https://127.0.0.1:18088/uniqueComservice2/files/ */
	public final String filesUrl;
	public final List<JSONObject> accounts = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** accounts made by registration */
	public final List<JSONObject> registered = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** user ids logged in and not yet logged out */
	public final Set<String> online = Collections.synchronizedSet(new HashSet<String>());
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** file name → content: the seeded files and the uploaded ones */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** one entry per upload: {name, type, fileName, userId, size} */
	public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** actionStatService.addActionStat requests (funcName, actionTime, userId, …) */
	public final List<JSONObject> functionUses = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** the collector's events, each with the batch's fields (userId, userMark, …) beside it */
	public final List<JSONObject> collectedEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** system.json: appConfig, versions, ads, drugsFrequency, drugsUsage */
	public final JSONObject system;
	/** patients.json: the patients, each with the staffIds of the doctors who serve them */
	public final List<JSONObject> patients = Collections.synchronizedList(new ArrayList<JSONObject>());

	Store(String filesUrl) throws IOException {
		this.filesUrl = filesUrl;
		try {
			JSONArray seeded = new JSONArray(read("accounts.json"));
			for (int i = 0; i < seeded.length(); i++) {
				accounts.add(seeded.getJSONObject(i));
			}
			system = new JSONObject(read("system.json"));
			JSONArray seededPatients = new JSONArray(read("patients.json"));
			for (int i = 0; i < seededPatients.length(); i++) {
				patients.add(seededPatients.getJSONObject(i));
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		for (File file : new File(DATA, "files").listFiles()) {
			files.put(file.getName(), Files.readAllBytes(file.toPath()));
		}
	}

	/** a data file's text; each module reads its own file with this */
	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
	}

	/** the account whose user has this field (userId, logonAcct, mobile, idCard …) equal to value, or null */
	public JSONObject account(String field, String value) {
		synchronized (accounts) {
			for (JSONObject account : accounts) {
				if (value != null && value.equals(user(account).optString(field, null))) {
					return account;
				}
			}
		}
		return null;
	}

	/** the account of the doctor whose staffId this is, or null */
	public JSONObject staffAccount(String staffId) {
		synchronized (accounts) {
			for (JSONObject account : accounts) {
				JSONObject staff = account.optJSONObject("info").optJSONObject("staff");
				if (staff != null && staff.optString("staffId").equals(staffId)) {
					return account;
				}
			}
		}
		return null;
	}

	/** the seeded patient with this userId, or null */
	public JSONObject patient(String userId) {
		synchronized (patients) {
			for (JSONObject patient : patients) {
				if (patient.optString("userId").equals(userId)) {
					return patient;
				}
			}
		}
		return null;
	}

	public static JSONObject user(JSONObject account) {
		return account.optJSONObject("info").optJSONObject("user");
	}

	/** a file name as a URL: names of stored files get filesUrl before them */
	public String url(String name) {
		return name == null || name.startsWith("http") ? name : filesUrl + name;
	}

	synchronized String saveUpload(String type, String fileName, byte[] content, String userId) throws Exception {
		int dot = fileName.lastIndexOf('.');
		String name = type + "_" + (uploads.size() + 1) + (dot < 0 ? "" : fileName.substring(dot));
		files.put(name, content);
		uploads.add(new JSONObject().put("name", name).put("type", type).put("fileName", fileName)
				.put("userId", userId).put("size", content.length));
		return name;
	}
}
