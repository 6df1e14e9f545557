// Stand-in for the app's server: health classes, favourites and health-education notes (mcClassService, notesService), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Seeded from healthclass.json: class types, classes, each user's favourite class ids and notes.
 * Lists are answered as {"list", "count"}, paged by startRow and rows. A class shared to patients is kept in shares.
 */
public class HealthClassService {
	private static final Map<Store, HealthClassService> BY_STORE = Collections.synchronizedMap(new WeakHashMap<Store, HealthClassService>());
	public final List<JSONObject> classTypes = new ArrayList<JSONObject>();
	public final List<JSONObject> classes = new ArrayList<JSONObject>();
	public final List<JSONObject> notes = new ArrayList<JSONObject>();
	/** userId → the class ids the user collected, in the order collected */
	public final Map<String, Set<String>> favourites = new ConcurrentHashMap<String, Set<String>>();
	/** the classes shared to patients, as the app sent them: {userId, classId, teamUsers [{teamId, userId}]} */
	public final List<JSONObject> shares = Collections.synchronizedList(new ArrayList<JSONObject>());

	HealthClassService(Store store, Map<String, Handler> routes) throws IOException {
		try {
			JSONObject data = new JSONObject(Store.read("healthclass.json"));
			addAll(classTypes, data.getJSONArray("classTypes"));
			addAll(classes, data.getJSONArray("classes"));
			addAll(notes, data.getJSONArray("notes"));
			JSONObject seeded = data.getJSONObject("favourites");
			for (Iterator<String> users = seeded.keys(); users.hasNext(); ) {
				String userId = users.next();
				for (int i = 0; i < seeded.getJSONArray(userId).length(); i++) {
					favourites(userId).add(seeded.getJSONArray(userId).getString(i));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		BY_STORE.put(store, this);
		routes.put("mcClassService.findClassTypeList", this::findClassTypeList);
		routes.put("mcClassService.findClassListByTypeId", p -> page(where(classes, "classProgramTypeId", p.optString("classProgramTypeId")), p));
		routes.put("mcClassService.findClassListByKeyword", this::findClassListByKeyword);
		routes.put("mcClassService.findFineClassList", p -> page(where(classes, "isFine", "Y"), p));
		routes.put("mcClassService.checkUserClassHasCollect",
				p -> Reply.ok(new JSONObject().put("collected", favourites(p.optString("userId")).contains(p.optString("classId")) ? "Y" : "N")));
		routes.put("mcClassService.addCollect", p -> {
			favourites(p.optString("userId")).add(course(p.optString("classId")).getString("classId"));
			return Reply.ok(null);
		});
		routes.put("mcClassService.cancelCollect", p -> {
			favourites(p.optString("userId")).remove(p.optString("classId"));
			return Reply.ok(null);
		});
		routes.put("mcClassService.getMcClassUserFavorList", this::getMcClassUserFavorList);
		routes.put("mcClassService.getMcClassDetail", p -> {
			JSONObject detail = new JSONObject(course(p.optString("classId")).toString());
			return Reply.ok("Y".equals(p.optString("isShow"))
					? detail.put("isFaver", favourites(p.optString("userId")).contains(p.optString("classId")) ? "Y" : "N") : detail);
		});
		routes.put("mcClassService.shareMcClass", p -> {
			if (p.optJSONArray("teamUsers") == null) {
				throw new Refused("参数错误");
			}
			course(p.optString("classId"));
			shares.add(p);
			return Reply.ok(null);
		});
		routes.put("notesService.getMcNotesByTagTypeCode", p -> page(where(notes, "typeCode", p.optString("typeCode")), p));
		routes.put("notesService.getUserHealthMcNotes", p -> page(where(notes, "publisher", p.optString("userId")), p));
	}

	/** the module of the stand-in that holds this store */
	public static HealthClassService of(Store store) {
		return BY_STORE.get(store);
	}

	public Set<String> favourites(String userId) {
		Set<String> ids = favourites.get(userId);
		if (ids == null) {
			ids = Collections.synchronizedSet(new LinkedHashSet<String>());
			favourites.put(userId, ids);
		}
		return ids;
	}

	/** the class types for the doctor's app (isDoctorType "Y") or the patients' one, as a bare array */
	private Reply findClassTypeList(JSONObject p) {
		return Reply.ok(new JSONArray(where(classTypes, "isDoctorType", p.optString("isDoctorType"))));
	}

	/** classes whose title or summary holds the keyword */
	private Reply findClassListByKeyword(JSONObject p) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String keyword = p.optString("keyword");
		for (JSONObject course : classes) {
			if (course.optString("title").contains(keyword) || course.optString("paper").contains(keyword)) {
				found.add(course);
			}
		}
		return page(found, p);
	}

	private Reply getMcClassUserFavorList(JSONObject p) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String classId : favourites(p.optString("userId")).toArray(new String[0])) {
			list.add(course(classId));
		}
		return Reply.ok(new JSONObject().put("list", new JSONArray(list)).put("count", list.size()));
	}

	JSONObject course(String classId) throws Refused {
		for (JSONObject course : classes) {
			if (course.optString("classId").equals(classId)) {
				return course;
			}
		}
		throw new Refused("课程不存在");
	}

	private static List<JSONObject> where(List<JSONObject> all, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : all) {
			if (item.optString(field).equals(value)) {
				found.add(item);
			}
		}
		return found;
	}

	/** {"list": rows items from startRow, "count": all of them} */
	private static Reply page(List<JSONObject> all, JSONObject p) throws Exception {
		int start = Math.max(0, p.optInt("startRow"));
		int end = Math.min(all.size(), start + p.optInt("rows", all.size()));
		List<JSONObject> list = start < end ? all.subList(start, end) : new ArrayList<JSONObject>();
		return Reply.ok(new JSONObject().put("list", new JSONArray(list)).put("count", all.size()));
	}

	private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
	}
}
