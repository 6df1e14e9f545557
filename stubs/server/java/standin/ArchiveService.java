// Stand-in for the app's server: health archives and assessment forms (archiveTemplateService, archivesAssessmentService.getUserFileAssessment, assessmentService), for tests and the start command (see StandInServer).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.StandInServer.Handler;
import standin.StandInServer.Refused;
import standin.StandInServer.Reply;

/**
 * Seeded from archive.json. An archive (assessment report) goes: 1 no template yet, 2 being filled (a
 * template chosen: its items are made, to be filled in the web forms; the diagnosis item is written in
 * the app), 3 sent to a doctor, 4 report built. The assessment forms themselves are web pages; this
 * module only lists their categories and templates.
 */
public class ArchiveService {
	private static final Map<Store, ArchiveService> RUNNING = Collections.synchronizedMap(new WeakHashMap<Store, ArchiveService>());
	private final Store store;
	private final JSONObject data;
	/** the archives, as seeded and as changed by the app */
	public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
	private int nextItemId = 1;

	ArchiveService(Store store, Map<String, Handler> routes) throws IOException {
		this.store = store;
		try {
			data = new JSONObject(Store.read("archive.json"));
			for (int i = 0; i < data.getJSONArray("reports").length(); i++) {
				reports.add(data.getJSONArray("reports").getJSONObject(i));
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		RUNNING.put(store, this);
		routes.put("archivesAssessmentService.getUserFileAssessment", this::getUserFileAssessment);
		routes.put("archiveTemplateService.getStandardDeptBy2Level", p -> Reply.ok(data.getJSONArray("depts")));
		routes.put("archiveTemplateService.getAllHealthTemplate", this::getAllHealthTemplate);
		routes.put("archiveTemplateService.getUserHealtySummary", this::getUserHealtySummary);
		routes.put("archiveTemplateService.initUserArchiveReport", this::initUserArchiveReport);
		routes.put("archiveTemplateService.getAssessmentSummary", this::getAssessmentSummary);
		routes.put("archiveTemplateService.updateDiagnosis", this::updateDiagnosis);
		routes.put("archiveTemplateService.sendAssessmentReport2Doctor", p -> {
			report(p).put("status", "3").put("doctorId", p.optString("staffUserId")).put("staffUserId", p.optString("staffUserId"));
			return Reply.ok(null);
		});
		routes.put("archiveTemplateService.buildAssessmentReport", p -> {
			JSONObject report = report(p);
			if (!"3".equals(report.optString("status"))) {
				throw new Refused("档案尚未提交给医生");
			}
			report.put("status", "4");
			return Reply.ok(null);
		});
		routes.put("assessmentService.getAssessmentCategory", p -> Reply.ok(data.getJSONArray("assessmentCategories")));
		routes.put("assessmentService.getAssessmentTemplate", this::getAssessmentTemplate);
	}

	/** this module of the server that holds store (tests read what it holds here) */
	public static ArchiveService of(Store store) {
		return RUNNING.get(store);
	}

	/** the archive with this assessmentReportId, or null */
	public JSONObject report(String id) {
		synchronized (reports) {
			for (JSONObject report : reports) {
				if (report.optString("assessmentReportId").equals(id)) {
					return report;
				}
			}
		}
		return null;
	}

	private JSONObject report(JSONObject p) throws Refused {
		JSONObject report = report(p.optString("assessmentReportId"));
		if (report == null) {
			throw new Refused("档案不存在");
		}
		return report;
	}

	/** the archives of the doctor's patients as task rows, filtered by status */
	private Reply getUserFileAssessment(JSONObject p) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		synchronized (reports) {
			for (JSONObject report : reports) {
				if (HealthCenterService.serves(store, p.optString("staffId"), report.optString("userId"))
						&& HealthCenterService.in(p.optJSONArray("status"), report.optString("status"))) {
					JSONObject row = HealthCenterService.withPatient(store, report);
					rows.add(new JSONObject().put("assessmentReportId", report.getString("assessmentReportId"))
							.put("status", report.getString("status")).put("statusName", data.getJSONObject("reportStatusNames").optString(report.getString("status")))
							.put("orderTime", report.optString("orderTime")).put("doctorId", report.optString("doctorId"))
							.put("patientUserName", row.optString("userName")).put("patientSex", row.optString("sex")).put("patientAge", row.optString("age")));
				}
			}
		}
		return Reply.ok(HealthCenterService.page(rows, p));
	}

	/** [{templateId, templateName}] of the disease deptId */
	private Reply getAllHealthTemplate(JSONObject p) throws Exception {
		JSONArray found = new JSONArray();
		JSONArray templates = data.getJSONArray("templates");
		for (int i = 0; i < templates.length(); i++) {
			if (templates.getJSONObject(i).optInt("deptId") == p.optInt("deptId")) {
				found.put(new JSONObject().put("templateId", templates.getJSONObject(i).getString("templateId"))
						.put("templateName", templates.getJSONObject(i).getString("templateName")));
			}
		}
		return Reply.ok(found);
	}

	/** the archive's head: the patient, its record id, template and status */
	private Reply getUserHealtySummary(JSONObject p) throws Exception {
		JSONObject report = report(p);
		JSONObject patient = HealthCenterService.withPatient(store, report);
		return Reply.ok(new JSONObject().put("userId", report.optInt("userId")).put("userName", patient.optString("userName"))
				.put("sex", patient.optString("sex")).put("age", patient.optInt("age")).put("healtyRecordId", report.optString("healtyRecordId"))
				.put("templateId", report.optString("templateId")).put("templateName", report.optString("templateName"))
				.put("status", report.optString("status")));
	}

	/** gives the archive the template and makes the template's items, to be filled (status 1) */
	private Reply initUserArchiveReport(JSONObject p) throws Exception {
		JSONObject report = report(p);
		JSONArray templates = data.getJSONArray("templates");
		for (int i = 0; i < templates.length(); i++) {
			JSONObject template = templates.getJSONObject(i);
			if (template.getString("templateId").equals(p.optString("templateId"))) {
				JSONArray items = new JSONArray();
				for (int j = 0; j < template.getJSONArray("items").length(); j++) {
					items.put(new JSONObject(template.getJSONArray("items").getJSONObject(j).toString())
							.put("id", "AI" + report.getString("userId") + "-" + nextItemId++).put("status", "1").put("reportComments", ""));
				}
				report.put("templateId", template.getString("templateId")).put("templateName", template.getString("templateName"))
						.put("items", items).put("status", "2").put("createUserId", p.optString("createUserId"));
				return Reply.ok(null);
			}
		}
		throw new Refused("模板不存在");
	}

	/** {summaryDetails: the items, reportStatus, staffUserId} */
	private Reply getAssessmentSummary(JSONObject p) throws Exception {
		JSONObject report = report(p);
		return Reply.ok(new JSONObject().put("summaryDetails", report.getJSONArray("items"))
				.put("reportStatus", report.optString("status")).put("staffUserId", report.optString("staffUserId")));
	}

	/** writes the diagnosis item recordId, which is then done (status 2) */
	private Reply updateDiagnosis(JSONObject p) throws Exception {
		synchronized (reports) {
			for (JSONObject report : reports) {
				JSONArray items = report.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					if (items.getJSONObject(i).optString("id").equals(p.optString("recordId"))) {
						items.getJSONObject(i).put("reportComments", p.optString("diagnosisContent")).put("status", "2");
						return Reply.ok(null);
					}
				}
			}
		}
		throw new Refused("评估项不存在");
	}

	/** the form templates of a category and department */
	private Reply getAssessmentTemplate(JSONObject p) throws Exception {
		JSONArray found = new JSONArray();
		JSONArray templates = data.getJSONArray("assessmentTemplates");
		for (int i = 0; i < templates.length(); i++) {
			JSONObject template = templates.getJSONObject(i);
			if (template.optString("categoryId").equals(p.optString("assessmentCategoryId")) && template.optInt("deptId") == p.optInt("deptId")) {
				found.put(template);
			}
		}
		return Reply.ok(found);
	}
}
