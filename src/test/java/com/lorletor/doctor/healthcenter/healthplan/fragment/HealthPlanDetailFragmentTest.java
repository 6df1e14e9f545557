/*
 * Drives the health plan detail page, opened as ContentActivity with pageType 1, against plans
 * seeded in the health centre store. Tests walk chained screens by hand: startedForResult builds
 * the screen the page asked for, the test works it, and returnResult hands its result back. Each
 * step must therefore finish before the next screen is taken. Outcomes are read from the page's
 * labels and toasts and straight from the stored plan JSON, which some tests change before the
 * page loads it.
 */
package com.lorletor.doctor.healthcenter.healthplan.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.healthcenter.healthplan.ChangePlanValueActivity;
import com.lorletor.doctor.healthcenter.healthplan.ChooseMoudleActivity;
import com.lorletor.doctor.healthcenter.healthplan.EditHealthPlanActivity;
import com.lorletor.doctor.record.ContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.HealthCenterService;

import static com.lorletor.doctor.healthcenter.HealthScreens.*;
import static org.junit.Assert.assertEquals;

public class HealthPlanDetailFragmentTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn(server.store, "100001");
    }

    /**
     * Builds the detail page from an explicit intent with pageType 1 and the two ids, fully set up
     * before it is returned.
     */
    static ContentActivity openPlan(String patientUserId, String healthPlanId) {
        Intent open = new Intent(app(), ContentActivity.class).putExtra("pageType", 1)
                .putExtra("patientUserId", patientUserId).putExtra("healthPlanId", healthPlanId);
        return Robolectric.buildActivity(ContentActivity.class, open).setup().get();
    }

    @Test
    public void planIsMadeFromATemplateEditedAndSubmittedToADoctor() throws Exception {
        final ContentActivity content = openPlan("3001", "HP3001");
        // The make button appears only once the plan has loaded, so the tap waits for it to be
        // shown.
        waitFor(() -> content.findViewById(R.id.fragmentEditHealthPlan_btnMade).isShown());
        Touch.tap(content.findViewById(R.id.fragmentEditHealthPlan_btnMade));

        // The template picked at group 0, child 0 is the one that later shows up as
        // healthyPlanTempId T10 in the stored plan.
        ChooseMoudleActivity chooser = startedForResult(content, ChooseMoudleActivity.class);
        final ExpandableListView templates = (ExpandableListView) chooser.findViewById(R.id.elv_moudles);
        waitFor(() -> templates.getExpandableListAdapter() != null);
        Touch.tapChild(templates, 0, 0);
        // Handing the chooser's result back makes the page apply the template, which gives two
        // sub-plans and the template name checked below.
        returnResult(content, chooser);

        final ListView subPlans = (ListView) content.findViewById(R.id.fragmentEditHealthPlan_listView);
        // The wait needs both the count of two and at least one laid-out row, since the next step
        // taps a view inside the first row.
        waitFor(() -> subPlans.getAdapter() != null && subPlans.getAdapter().getCount() == 2 && subPlans.getChildCount() > 0);
        assertEquals("糖尿病健康管理计划", text(content, R.id.fragmentEditHealthPlan_tvModelName));
        Touch.tap(subPlans.getChildAt(0).findViewById(R.id.itemHealthPlanSubItem_swipe));

        final EditHealthPlanActivity editor = startedForResult(content, EditHealthPlanActivity.class);
        waitFor(() -> withText(editor.getWindow().getDecorView(), "目标").size() > 0);
        // The tap goes to the parent of the 目标 label, not to the label itself.
        Touch.tap((View) withText(editor.getWindow().getDecorView(), "目标").get(0).getParent());
        final ChangePlanValueActivity targets = startedForResult(editor, ChangePlanValueActivity.class);
        waitFor(() -> targets.findViewById(R.id.fragmentTestTarget_targetEtEnd) != null);
        ((EditText) targets.findViewById(R.id.fragmentTestTarget_targetEtEnd)).setText("6.1");
        Touch.tap(targets.findViewById(R.id.fragmentTestTarget_btnSave));
        // Results go back innermost first, the target screen to the editor and then the editor to
        // the detail page, matching the order in which they were started.
        returnResult(editor, targets);
        Touch.tap(editor.findViewById(R.id.activityEditHealthPlan_llFinish));
        returnResult(content, editor);

        Touch.tap(content.findViewById(R.id.fragmentEditHealthPlan_btnSubmit));
        // Submitting asks for an approver, and the first doctor offered, 张明, is stored with staff
        // id 2001 as approveStaffId.
        assertEquals("张明", chooseFirstDoctor());

        final JSONObject plan = HealthCenterService.of(server.store).plan("HP3001");
        // The status label is polled before the stored plan is read, because the submit request
        // completes asynchronously; 待确认 goes with stored status 2.
        waitFor(() -> "待确认".equals(text(content, R.id.fragmentEditHealthPlan_tvPlanStatus)));
        assertEquals("2", plan.getString("status"));
        assertEquals("2001", plan.getString("approveStaffId"));
        assertEquals("T10", plan.getString("healthyPlanTempId"));
        JSONObject target = plan.getJSONArray("dets").getJSONObject(0).getJSONArray("criterias").getJSONObject(0)
                .getJSONArray("testTargets").getJSONObject(0);
        assertEquals("6.1", target.getString("targetMaxValue"));
    }

    @Test
    public void theApproverConfirmsAPlanSubmittedToHim() throws Exception {
        // For HP3003 the page offers the logged-in doctor the confirm button.
        final ContentActivity content = openPlan("3003", "HP3003");
        waitFor(() -> content.findViewById(R.id.fragmentEditHealthPlan_btnConfirmPlan).isShown());
        Touch.tap(content.findViewById(R.id.fragmentEditHealthPlan_btnConfirmPlan));
        final JSONObject plan = HealthCenterService.of(server.store).plan("HP3003");
        // After confirming, the stored status becomes 7 and the toast confirms success; the
        // confirming doctor's name is then recorded as approveStaffName.
        waitFor(() -> "7".equals(plan.getString("status")));
        waitFor(() -> "操作成功啦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张明", plan.getString("approveStaffName"));
    }

    @Test
    public void aTestItemWithoutAFrequencyKeepsThePlanFromBeingSubmitted() throws Exception {
        JSONObject plan = HealthCenterService.of(server.store).plan("HP3002");
        // Removing periodType from the first test item of the first sub-plan creates the
        // missing-frequency case before the page loads the plan.
        plan.getJSONArray("dets").getJSONObject(0).getJSONArray("criterias").getJSONObject(0).remove("periodType");
        final ContentActivity content = openPlan("3002", "HP3002");
        waitFor(() -> content.findViewById(R.id.fragmentEditHealthPlan_btnSubmit).isShown());
        assertEquals("提交", text(content, R.id.fragmentEditHealthPlan_btnSubmit));
        Touch.tap(content.findViewById(R.id.fragmentEditHealthPlan_btnSubmit));
        chooseFirstDoctor();
        // The check runs after the approver is chosen, and the toast names the first test item,
        // 血压, by its position.
        assertEquals("监测计划中，第1个检测项：‘血压’没有设置测量频率", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any request the submit might have sent time to land, so the
        // unchanged status 3 shows nothing was saved.
        Thread.sleep(300);
        idle();
        assertEquals("3", plan.getString("status"));
    }

    @Test
    public void aPlanOpenedFromTheChatIsNotShownOnceItsServiceHasEnded() throws Exception {
        // Only the chat group is passed, with no healthPlanId, and for patient 3002 the page then
        // reports the related service as expired instead of showing a plan.
        Intent open = new Intent(app(), ContentActivity.class).putExtra("pageType", 1).putExtra("patientUserId", "3002")
                .putExtra("imGroupId", "G3002");
        final ContentActivity content = Robolectric.buildActivity(ContentActivity.class, open).setup().get();
        waitFor(() -> "计划相关的套餐服务已过期".equals(text(content, R.id.fragmentEditHealthPlan_tvNoPlan)));
        // The make button is made INVISIBLE, not GONE, and the template name stays empty.
        assertEquals(View.INVISIBLE, content.findViewById(R.id.fragmentEditHealthPlan_btnMade).getVisibility());
        assertEquals("", text(content, R.id.fragmentEditHealthPlan_tvModelName));
    }

    @Test
    public void aTestItemCanBeAddedOnlyForThePatientsOtherIndicators() throws Exception {
        final ContentActivity content = openPlan("3002", "HP3002");
        final ListView subPlans = (ListView) content.findViewById(R.id.fragmentEditHealthPlan_listView);
        waitFor(() -> subPlans.getAdapter() != null && subPlans.getChildCount() > 0);
        Touch.tap(subPlans.getChildAt(0).findViewById(R.id.itemHealthPlanSubItem_swipe));
        final EditHealthPlanActivity editor = startedForResult(content, EditHealthPlanActivity.class);
        // For HP3002's first sub-plan, add finds no further test items and says so in a toast.
        Touch.tap(editor.findViewById(R.id.activityEditHealthPlan_ivAdd));
        waitFor(() -> "没有可以添加的检测项了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anAdviceChosenAfterTheOnlyOneIsDeletedReadsAsChosen() throws Exception {
        // The stored dets array is changed in place so the page opened next loads an extra
        // sub-plan, and the test takes it out again afterwards.
        JSONArray dets = HealthCenterService.of(server.store).plan("HP3002").getJSONArray("dets");
        // a nutrition sub-plan with one advice, as a plan holds it
        dets.put(new JSONObject().put("title", "营养计划").put("code", "nutrition")
                .put("criterias", new JSONArray().put(new JSONObject().put("suggest", "少吃甜食"))));
        final ContentActivity content = openPlan("3002", "HP3002");
        final ListView subPlans = (ListView) content.findViewById(R.id.fragmentEditHealthPlan_listView);
        // There are three sub-plans, the two seeded ones plus the added nutrition plan at position
        // 2.
        waitFor(() -> subPlans.getAdapter() != null && subPlans.getAdapter().getCount() == 3);
        Touch.tap(row(subPlans, 2).findViewById(R.id.itemHealthPlanSubItem_swipe));
        EditHealthPlanActivity editor = startedForResult(content, EditHealthPlanActivity.class);
        ListView advices = (ListView) editor.findViewById(R.id.fragmentEditAdivce_list);
        // A drag to the left exposes the row's delete control before it is tapped.
        Touch.drag(row(advices, 0), -200, 0);
        Touch.tap(row(advices, 0).findViewById(R.id.itemPlanAdvice_tvDel));
        // With the only advice deleted, add opens the advice chooser for a result.
        Touch.tap(editor.findViewById(R.id.activityEditHealthPlan_ivAdd));
        final ChooseMoudleActivity chooser = startedForResult(editor, ChooseMoudleActivity.class);
        waitFor(() -> withText(chooser.getWindow().getDecorView(), "控制主食，多吃蔬菜").size() > 0);
        Touch.tap(withText(chooser.getWindow().getDecorView(), "控制主食，多吃蔬菜").get(0));
        Touch.tap(chooser.findViewById(R.id.fragmentAddPlanAdvice_btnSave));
        returnResult(editor, chooser);
        dets.remove(2);
        // The editor's list holds just the chosen advice, shown by its suggestion text.
        assertEquals(1, advices.getAdapter().getCount());
        assertEquals("控制主食，多吃蔬菜", text(row(advices, 0), R.id.itemPlanAdvice_tvSuggest));
    }
}
