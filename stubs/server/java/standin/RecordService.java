// Stand-in for the app's server: patients' readings, their options, histories, glucose statistics and asthma diary
// (userTestDataService, userTestOptionService, userChartService, userWeightTestService, healthPlan2Service.getUserArchivesTest,
// bloodSugarService, bloodSugarCurvesService), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Data from records.json: the options the measurement screens offer (test times per kpi, glucose periods,
 * environments, body states, symptoms), the normal ranges the server judges a reading by, and readings,
 * seeded through the same code that stores what the app adds. A stored reading is {testDataId, userId,
 * kpiCode, kpiTitle, testTime, inputMode, sourceCode, dataDets, userAlertResult, alertGrade ("3" out of
 * range, else "1"), …}; dataDets holds the values as the app's screens read them.
 */
public class RecordService {
	private static final Map<Store, RecordService> INSTANCES = new WeakHashMap<Store, RecordService>();
	private final JSONObject data;
	/** every reading held, in the order stored */
	public final List<JSONObject> readings = Collections.synchronizedList(new ArrayList<JSONObject>());
	private int lastId = 0;

	RecordService(Store store, Map<String, Handler> routes) throws java.io.IOException {
		try {
			data = new JSONObject(Store.read("records.json"));
			JSONArray seeds = data.getJSONArray("readings");
			for (int i = 0; i < seeds.length(); i++) {
				JSONObject seed = seeds.getJSONObject(i);
				if (seed.get("testValue") instanceof JSONArray) {
					preProcessXY(seed);
				} else {
					addUserTestData(seed);
				}
			}
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
		synchronized (INSTANCES) {
			INSTANCES.put(store, this);
		}
		routes.put("userTestDataService.addUserTestData", p -> uploaded(p) ? Reply.fail("TEST_EXISTS", "该数据已上传") : Reply.ok(added(addUserTestData(p))));
		routes.put("userTestDataService.preProcessXY", p -> Reply.ok(new JSONObject().put("testDataId", preProcessXY(p).get("testDataId"))));
		routes.put("userTestDataService.getUserTestData", p -> Reply.ok(reading(p.optString("testDataId"))));
		routes.put("userTestDataService.getValueRecoderMonth", this::getValueRecoderMonth);
		routes.put("userTestDataService.getUserTestValueRecoder", this::getUserTestValueRecoder);
		routes.put("userTestDataService.getUserTestDataList", this::getUserTestDataList);
		routes.put("userTestDataService.updateUserBreath", p -> Reply.ok(reading(p.optString("testDataId")).put("symptom", p.optString("symptom"))));
		routes.put("userTestDataService.getTodayFlsz", this::getTodayFlsz);
		routes.put("userTestDataService.getAllTestEnv", p -> Reply.ok(data.getJSONArray("testEnvs")));
		routes.put("userTestDataService.getUserTestDataKpi", p -> Reply.ok(data.getJSONObject("kpiPeriods").optJSONArray(p.optString("kpiCode"))));
		routes.put("userTestOptionService.getXyTestTimes", p -> Reply.ok(list("testTimes", p.optString("kpiCode"))));
		routes.put("userTestOptionService.getXyBodyStatus", p -> Reply.ok(data.getJSONArray("bodyStatus")));
		routes.put("userTestOptionService.getXySymptoms", this::getXySymptoms);
		routes.put("userWeightTestService.checkService", p -> Reply.ok(new JSONObject().put("num", hasService(p.optString("userId"), p.optString("scode")) ? 1 : 0)));
		routes.put("healthPlan2Service.getUserArchivesTest", this::getUserArchivesTest);
		// the asthma diary is a record tab of the patients who have peak-flow readings
		routes.put("userChartService.getExtRecordTitle", p -> Reply.ok(new JSONArray().put(new JSONObject().put("code", "XCRJ")
				.put("name", "哮喘日记").put("isShow", of(p.optString("userId"), "FLSZ", null).isEmpty() ? "N" : "Y"))));
		routes.put("userChartService.getAsthmaDiary", this::getAsthmaDiary);
		routes.put("bloodSugarService.findBloodSugarTable", this::findBloodSugarTable);
		routes.put("bloodSugarCurvesService.getBloodSugarPieData", p -> Reply.ok(glucoseCounts(of(p.optString("userId"), "XT", null),
				p.optString("beginDate"), p.optString("endDate"), true)));
		routes.put("bloodSugarCurvesService.getBloodSugarBarData", this::getBloodSugarBarData);
	}

	/** the stand-in's record module of this store (tests read what it holds here) */
	public static RecordService of(Store store) {
		synchronized (INSTANCES) {
			return INSTANCES.get(store);
		}
	}

	/** whether records.json's services list the user under the service code */
	private boolean hasService(String userId, String code) throws Exception {
		return list("services", code).toString().contains("\"" + userId + "\"");
	}

	/** the list under key in the object kind of records.json, or an empty one */
	private JSONArray list(String kind, String key) throws Exception {
		JSONArray list = key == null ? null : data.getJSONObject(kind).optJSONArray(key);
		return list == null ? new JSONArray() : list;
	}

	/** the option of this id (code, testEnvId) in list(kind, kpiCode), or in the list kind when kpiCode is null; else an empty one */
	private JSONObject option(String kind, String kpiCode, String id) throws Exception {
		JSONArray list = kpiCode == null ? data.getJSONArray(kind) : list(kind, kpiCode);
		for (int i = 0; i < list.length(); i++) {
			JSONObject option = list.getJSONObject(i);
			if (id.equals(option.optString("id", option.optString("code", option.optString("testEnvId"))))) {
				return option;
			}
		}
		return new JSONObject();
	}

	public JSONObject reading(String testDataId) throws Exception {
		synchronized (readings) {
			for (JSONObject reading : readings) {
				if (reading.getString("testDataId").equals(testDataId)) {
					return reading;
				}
			}
		}
		throw new Refused("没有该测量记录");
	}

	/** the readings of a user, newest first, of one kpiCode (all when empty) whose testTime starts with prefix (any when null) */
	public List<JSONObject> of(String userId, String kpiCode, String prefix) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (readings) {
			for (JSONObject reading : readings) {
				if (reading.optString("userId").equals(userId) && (kpiCode == null || kpiCode.isEmpty() || kpiCode.equals(reading.optString("kpiCode")))
						&& (prefix == null || reading.optString("testTime").startsWith(prefix))) {
					found.add(reading);
				}
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("testTime").compareTo(a.optString("testTime"));
			}
		});
		return found;
	}

	private static JSONObject page(List<JSONObject> list, int startRow, int rows) throws Exception {
		JSONArray page = new JSONArray();
		for (int i = startRow; i < list.size() && i < startRow + rows; i++) {
			page.put(list.get(i));
		}
		return new JSONObject().put("count", list.size()).put("list", page);
	}

	/** whether a device's reading (uniqueTestGid: its own id of it) is held for the user already */
	private boolean uploaded(JSONObject p) {
		for (JSONObject held : of(p.optString("userId"), p.optString("kpiCode"), null)) {
			if (!p.optString("uniqueTestGid").isEmpty() && p.optString("uniqueTestGid").equals(held.optString("uniqueTestGid"))) {
				return true;
			}
		}
		return false;
	}

	/** stores a reading as addUserTestData receives it (testValue: the kpi's values) */
	private synchronized JSONObject addUserTestData(JSONObject p) throws Exception {
		String kpiCode = p.getString("kpiCode");
		if (p.optString("userId").isEmpty() || !(p.opt("testValue") instanceof JSONObject)) {
			throw new Refused("参数错误");
		}
		JSONObject value = p.getJSONObject("testValue");
		JSONObject dets = new JSONObject(value.toString());
		JSONObject reading = new JSONObject().put("testTimeId", p.optString("testTimeId")).put("symptom", p.optString("symptom", p.optString("userSymptom")))
				.put("uniqueTestGid", p.optString("uniqueTestGid"));
		if ("XT".equals(kpiCode) || "NL".equals(kpiCode)) {
			// one value under the code of its period (XT) or of day or night (NL)
			String code = value.keys().next();
			String name = option("kpiPeriods", kpiCode, code).optString("name");
			dets = new JSONObject().put("kpiCode", code).put("kpiName", name).put("testValue", value.get(code));
			reading.put("testTimeName", name);
		} else if ("TZ".equals(kpiCode)) {
			double height = value.getDouble("SG_OF_TZ");
			dets.put("TZ_BMI", Math.round(value.getDouble("TZ_SUB") / height / height * 10) / 10.0);
		} else if ("FLSZ".equals(kpiCode)) {
			reading.put("testTimeName", option("testTimes", kpiCode, p.optString("testTimeId")).optString("name"));
			JSONArray ids = p.optJSONArray("symptomList");
			JSONArray symptoms = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				symptoms.put(option("symptoms", kpiCode, ids.getString(i)));
			}
			reading.put("symptomList", symptoms);
		} else if ("XD".equals(kpiCode)) {
			dets.put("bitMapDatas", value.optJSONArray("BITMAP"));
		}
		JSONObject stored = store(p, kpiCode, dets, reading);
		if ("XD".equals(kpiCode)) {
			heartRate(stored, value.opt("XL_OF_XD"));
		}
		return stored;
	}

	/**
	 * the reply to an added reading: its testDataId; for a weight, YQService "Y" when the user has the weight service
	 * (YQTIZZ); for a temperature out of range, the count of the day's such temperatures (the app asks to measure again)
	 */
	private JSONObject added(JSONObject reading) throws Exception {
		JSONObject reply = new JSONObject().put("testDataId", reading.get("testDataId"));
		String userId = reading.getString("userId");
		if ("TZ".equals(reading.getString("kpiCode"))) {
			reply.put("YQService", hasService(userId, "YQTIZZ") ? "Y" : "N");
		} else if ("TEM".equals(reading.getString("kpiCode")) && "3".equals(reading.getString("alertGrade"))) {
			int count = 0;
			for (JSONObject same : of(userId, "TEM", reading.getString("testTime").substring(0, 10))) {
				count += "3".equals(same.getString("alertGrade")) ? 1 : 0;
			}
			reply.put("count", count).put("prevWariningKpiCode", "TEM");
		}
		return reply;
	}

	/** stores a blood-pressure test: testValue holds its readings, kept as their mean */
	private synchronized JSONObject preProcessXY(JSONObject p) throws Exception {
		JSONArray items = p.getJSONArray("testValue");
		if (items.length() == 0 || p.optString("userId").isEmpty()) {
			throw new Refused("参数错误");
		}
		String[] keys = {"SSY", "SZY", "XL_OF_XY"};
		JSONObject dets = new JSONObject();
		JSONArray history = new JSONArray();
		for (String key : keys) {
			double sum = 0;
			for (int i = 0; i < items.length(); i++) {
				sum += items.getJSONObject(i).getDouble(key);
			}
			dets.put(key, Math.round(sum / items.length()));
		}
		dets.put("XL_SUB", dets.get("XL_OF_XY"));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONArray det = new JSONArray();
			for (String key : keys) {
				det.put(new JSONObject().put("kpiCode", key).put("testValue", item.optString(key)));
			}
			history.put(new JSONObject().put("testTime", item.optString("testTime")).put("detList", det));
		}
		JSONObject last = items.getJSONObject(items.length() - 1);
		JSONArray symptoms = new JSONArray();
		JSONArray ids = p.optJSONArray("symptomList");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			symptoms.put(new JSONObject().put("symptomName", option("symptoms", "XY", ids.getString(i)).optString("name")));
		}
		JSONObject request = new JSONObject(p.toString()).put("testTime", last.optString("testTime"))
				.put("inputMode", last.optString("inputMode")).put("sourceCode", last.optString("sourceCode"));
		String envId = p.optString("testEnvId", last.optString("testEnvId"));
		JSONObject stored = store(request, "XY", dets, new JSONObject().put("testCount", items.length()).put("xyTestDataVoList", history)
				.put("testTimeId", p.optString("testTimeId")).put("testTimeName", option("testTimes", "XY", p.optString("testTimeId")).optString("name"))
				.put("bodyStatusId", p.optString("bodyStatusId")).put("testEnvId", envId)
				.put("testEnvName", option("testEnvs", null, envId).optString("testEnvName")).put("symptomList", symptoms));
		heartRate(stored, dets.get("XL_OF_XY"));
		return stored;
	}

	/** the heart-rate reading that a blood-pressure or ECG reading carries, pointing at it */
	private void heartRate(JSONObject source, Object rate) throws Exception {
		if (rate != null) {
			store(new JSONObject(source.toString()), "XL", new JSONObject().put("XL_SUB", rate), new JSONObject()
					.put("sourceKpiCode", source.getString("kpiCode")).put("sourceTestDataId", source.getString("testDataId")));
		}
	}

	private JSONObject store(JSONObject p, String kpiCode, JSONObject dets, JSONObject reading) throws Exception {
		// numbers are kept as the server's columns hold them: to their field's decimals (records.json)
		JSONObject decimals = data.getJSONObject("decimals");
		for (Iterator<String> keys = decimals.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (dets.opt(key) instanceof Number) {
				dets.put(key, new java.math.BigDecimal(dets.get(key).toString()).setScale(decimals.getInt(key), java.math.RoundingMode.HALF_UP).doubleValue());
			}
		}
		// a testTime without a date (the scale sends "null 00:00:00") takes the time received, as the server's column would
		String testTime = p.optString("testTime").matches("\\d{4}-\\d{2}-\\d{2}.*") ? p.optString("testTime") : WorkbenchService.now();
		reading.put("testDataId", String.valueOf(++lastId)).put("userId", p.getString("userId")).put("kpiCode", kpiCode)
				.put("kpiTitle", data.getJSONObject("kpiNames").optString(kpiCode)).put("testTime", testTime)
				.put("inputMode", p.optString("inputMode")).put("sourceCode", p.optString("sourceCode")).put("dataDets", dets);
		judge(reading);
		readings.add(reading);
		return reading;
	}

	/** userAlertResult and alertGrade from the normal ranges of records.json (by kpi, then value key) */
	private void judge(JSONObject reading) throws Exception {
		JSONObject ranges = data.getJSONObject("ranges").optJSONObject(reading.getString("kpiCode"));
		JSONObject dets = reading.getJSONObject("dataDets");
		String result = "";
		for (Iterator<String> keys = ranges == null ? Collections.<String>emptyIterator() : ranges.keys(); keys.hasNext(); ) {
			String key = keys.next();
			JSONArray range = ranges.getJSONArray(key);
			// a glucose reading holds its value under testValue and its period's code under kpiCode: its range is the period's
			double value = dets.optDouble(key, key.equals(dets.optString("kpiCode")) ? dets.optDouble("testValue") : Double.NaN);
			if (value < range.getDouble(0)) {
				result += (result.isEmpty() ? "" : "，") + range.getString(2) + "偏低";
			} else if (value > range.getDouble(1)) {
				result += (result.isEmpty() ? "" : "，") + range.getString(2) + "偏高";
			}
		}
		reading.put("alertGrade", result.isEmpty() ? "1" : "3").put("userAlertResult", result.isEmpty() ? "正常" : result)
				.put("userHealthySuggest", result.isEmpty() ? "请继续保持" : "请遵医嘱复查");
	}

	private Reply getValueRecoderMonth(JSONObject p) {
		List<String> months = new ArrayList<String>();
		for (JSONObject reading : of(p.optString("userId"), p.optString("kpiCode"), null)) {
			String month = reading.optString("testTime").substring(0, 7);
			if (!months.contains(month)) {
				months.add(month);
			}
		}
		return Reply.ok(new JSONArray(months));
	}

	private Reply getUserTestValueRecoder(JSONObject p) throws Exception {
		return Reply.ok(page(of(p.optString("userId"), p.optString("kpiCode"), p.optString("month")), p.optInt("startRow"), p.optInt("rows", 10)));
	}

	/** isAlertValue "Y": only readings out of range */
	private Reply getUserTestDataList(JSONObject p) throws Exception {
		List<JSONObject> list = of(p.optString("userId"), p.optString("kpiCode"), null);
		if ("Y".equals(p.optString("isAlertValue"))) {
			for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
				if (!"3".equals(it.next().optString("alertGrade"))) {
					it.remove();
				}
			}
		}
		return Reply.ok(page(list, p.optInt("startRow"), p.optInt("rows", 20)));
	}

	/** the peak flows of the day of testDataId, the day's variation and the highest ever */
	private Reply getTodayFlsz(JSONObject p) throws Exception {
		// the patient is the reading's: the result screen sends testDataId alone
		JSONObject named = reading(p.optString("testDataId"));
		String day = named.optString("testTime").substring(0, 10);
		double max = 0, dayMax = 0, dayMin = Double.MAX_VALUE;
		JSONArray list = new JSONArray();
		String symptoms = "";
		for (JSONObject reading : of(named.optString("userId"), "FLSZ", null)) {
			double value = reading.getJSONObject("dataDets").getDouble("FLSZ_SUB");
			max = Math.max(max, value);
			if (reading.optString("testTime").startsWith(day)) {
				dayMax = Math.max(dayMax, value);
				dayMin = Math.min(dayMin, value);
				list.put(new JSONObject().put("testDataId", reading.get("testDataId")).put("TEST_TIME", reading.get("testTime"))
						.put("TEST_TIME_NAME", reading.optString("testTimeName")).put("TEST_VALUE", reading.getJSONObject("dataDets").get("FLSZ_SUB"))
						.put("TEST_VALUE_UNIT", "L/min"));
				JSONArray found = reading.optJSONArray("symptomList");
				for (int i = 0; found != null && i < found.length(); i++) {
					String name = found.getJSONObject(i).optString("name");
					symptoms += ("," + symptoms + ",").contains("," + name + ",") ? "" : (symptoms.isEmpty() ? "" : ",") + name;
				}
			}
		}
		return Reply.ok(new JSONObject().put("testDate", day).put("maxOfHistory", String.valueOf((int) max)).put("symptoms", symptoms)
				.put("variationRate", Math.round((dayMax - dayMin) / dayMax * 100) + "%").put("dataList", list));
	}

	private Reply getXySymptoms(JSONObject p) throws Exception {
		JSONArray found = new JSONArray();
		// the blood-pressure symptom screen sends no kpiCode
		JSONArray all = list("symptoms", p.optString("kpiCode", "XY"));
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("name").contains(p.optString("searchName"))) {
				found.put(all.get(i));
			}
		}
		return Reply.ok(found);
	}

	/** the kpis the user has readings of, in the order of records.json's kpiNames */
	private Reply getUserArchivesTest(JSONObject p) throws Exception {
		JSONArray kpis = new JSONArray();
		JSONObject names = data.getJSONObject("kpiNames");
		for (Iterator<String> keys = names.keys(); keys.hasNext(); ) {
			String kpiCode = keys.next();
			if (!of(p.optString("userId"), kpiCode, null).isEmpty()) {
				kpis.put(new JSONObject().put("kpiCode", kpiCode).put("kpiName", names.get(kpiCode)));
			}
		}
		return Reply.ok(kpis);
	}

	/** for each day with asthma records (newest first), every peak-flow symptom and whether it was recorded */
	private Reply getAsthmaDiary(JSONObject p) throws Exception {
		Map<String, List<String>> days = new LinkedHashMap<String, List<String>>();
		for (JSONObject reading : of(p.optString("userId"), "FLSZ", null)) {
			String day = reading.optString("testTime").substring(0, 10);
			if (!days.containsKey(day)) {
				days.put(day, new ArrayList<String>());
			}
			JSONArray symptoms = reading.optJSONArray("symptomList");
			for (int i = 0; symptoms != null && i < symptoms.length(); i++) {
				days.get(day).add(symptoms.getJSONObject(i).optString("id"));
			}
		}
		JSONArray diary = new JSONArray();
		JSONArray all = list("symptoms", "FLSZ");
		for (Map.Entry<String, List<String>> day : days.entrySet()) {
			JSONArray value = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject symptom = all.getJSONObject(i);
				value.put(new JSONObject().put("symptomId", symptom.get("id")).put("symptomName", symptom.get("name"))
						.put("symptomCode", symptom.optString("code")).put("isRecord", day.getValue().contains(symptom.getString("id")) ? "Y" : "N"));
			}
			diary.put(new JSONObject().put("date", day.getKey()).put("value", value));
		}
		return Reply.ok(diary);
	}

	/** the 7 days up to startDate that hold glucose readings, newest first, one column per glucose period */
	private Reply findBloodSugarTable(JSONObject p) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.setTime(format.parse(p.optString("startDate")));
		JSONArray periods = data.getJSONObject("kpiPeriods").getJSONArray("XT");
		JSONArray table = new JSONArray();
		for (int d = 0; d < 7; d++, day.add(java.util.Calendar.DATE, -1)) {
			List<JSONObject> list = of(p.optString("userId"), "XT", format.format(day.getTime()));
			if (list.isEmpty()) {
				continue;
			}
			JSONArray row = new JSONArray();
			for (int i = 0; i < periods.length(); i++) {
				JSONObject cell = new JSONObject();
				for (JSONObject reading : list) {
					if (periods.getJSONObject(i).getString("code").equals(reading.getJSONObject("dataDets").optString("kpiCode"))) {
						cell.put("testDataId", reading.get("testDataId")).put("testValue", reading.getJSONObject("dataDets").optString("testValue"))
								.put("isNormal", "1".equals(reading.optString("alertGrade")) ? "Y" : "N");
					}
				}
				row.put(cell);
			}
			table.put(new JSONObject().put("date", format.format(day.getTime())).put("detailArray", row));
		}
		return Reply.ok(table);
	}

	private Reply getBloodSugarBarData(JSONObject p) throws Exception {
		JSONArray bars = new JSONArray();
		JSONArray periods = data.getJSONObject("kpiPeriods").getJSONArray("XT");
		for (int i = 0; i < periods.length(); i++) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject reading : of(p.optString("userId"), "XT", null)) {
				if (periods.getJSONObject(i).getString("code").equals(reading.getJSONObject("dataDets").optString("kpiCode"))) {
					list.add(reading);
				}
			}
			bars.put(new JSONObject().put("testTimeName", periods.getJSONObject(i).getString("name"))
					.put("countDet", glucoseCounts(list, p.optString("beginDate"), p.optString("endDate"), false)));
		}
		return Reply.ok(new JSONObject().put("data", bars));
	}

	/** counts and percentages of low, normal and high glucose readings from begin to end (days, both included) */
	private JSONObject glucoseCounts(List<JSONObject> list, String begin, String end, boolean withTotals) throws Exception {
		int low = 0, normal = 0, high = 0;
		for (JSONObject reading : list) {
			String day = reading.optString("testTime").substring(0, 10);
			if (day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
				String result = reading.optString("userAlertResult");
				if (result.endsWith("偏低")) {
					low++;
				} else if (result.endsWith("偏高")) {
					high++;
				} else {
					normal++;
				}
			}
		}
		int total = low + normal + high;
		JSONObject counts = new JSONObject().put("lowCount", String.valueOf(low)).put("nomalCount", String.valueOf(normal))
				.put("highCount", String.valueOf(high)).put("lowPercent", percent(low, total))
				.put("nomalPercent", percent(normal, total)).put("highPercent", percent(high, total));
		if (withTotals) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			long days = (format.parse(end).getTime() - format.parse(begin).getTime()) / 86400000L + 1;
			counts.put("realTestCount", String.valueOf(total)).put("mustTestCount", String.valueOf(days * data.getInt("glucoseTestsPerDay")));
		}
		return counts;
	}

	private static String percent(int part, int total) {
		return (total == 0 ? 0 : Math.round(part * 100f / total)) + "%";
	}
}
