// Stand-in for the app's server: app config, version, ads, drug dictionaries and usage statistics
// (systemService, recipeService, actionStatService), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Reply;

class SystemService {
	private final Store store;

	SystemService(Store store, Map<String, Handler> routes) {
		this.store = store;
		routes.put("systemService.getPicServcerPath", p -> Reply.ok(store.filesUrl));
		routes.put("systemService.getAppConfig", this::getAppConfig);
		routes.put("systemService.getVersion", p -> Reply.ok(version(p.optString("typeId"))));
		routes.put("systemService.getAdContents", this::getAdContents);
		routes.put("recipeService.getDrugsFrequencyList", p -> Reply.ok(store.system.optJSONArray("drugsFrequency")));
		routes.put("recipeService.getDrugsUsageList", p -> Reply.ok(store.system.optJSONArray("drugsUsage")));
		routes.put("actionStatService.addActionStat", p -> {
			store.functionUses.add(p);
			return Reply.ok(null);
		});
		routes.put(StandInServer.COLLECT, this::addCollectActionStats);
	}

	/** the last version of the client type typeId, its verAddr as a URL (null when none) */
	private JSONObject version(String typeId) throws Exception {
		JSONObject found = null;
		JSONArray versions = store.system.getJSONArray("versions");
		for (int i = 0; i < versions.length(); i++) {
			if (typeId.equals(versions.getJSONObject(i).optString("clientTypeId"))) {
				found = new JSONObject(versions.getJSONObject(i).toString());
			}
		}
		return found == null ? null : found.put("verAddr", store.url(found.optString("verAddr", null)));
	}

	/** the notice: noticeTitle, noticeContext, doctorClientFlag */
	private Reply getAppConfig(JSONObject p) throws Exception {
		return Reply.ok(store.system.getJSONObject("appConfig"));
	}

	/** {"ad": [the enabled ads of position code, image names as URLs]} */
	private Reply getAdContents(JSONObject p) throws Exception {
		JSONArray ads = new JSONArray();
		JSONArray all = store.system.getJSONArray("ads");
		for (int i = 0; i < all.length(); i++) {
			JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
			if (p.optString("code").equals(ad.optString("positionCode")) && "1".equals(ad.optString("status"))) {
				ads.put(ad.put("imgUrlBig", store.url(ad.optString("imgUrlBig", null)))
						.put("imgUrlSmall", store.url(ad.optString("imgUrlSmall", null))));
			}
		}
		return Reply.ok(new JSONObject().put("ad", ads));
	}

	/** the collector's batch: {userId, userMark, …, actionValues: [event…]}; each event is kept with the batch fields */
	private Reply addCollectActionStats(JSONObject p) throws Exception {
		JSONArray events = (JSONArray) p.remove("actionValues");
		for (int i = 0; events != null && i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
				String key = keys.next();
				event.put(key, p.get(key));
			}
			store.collectedEvents.add(event);
		}
		return Reply.ok(null);
	}
}
