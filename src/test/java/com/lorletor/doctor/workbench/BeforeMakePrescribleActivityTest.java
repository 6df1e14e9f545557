/*
 * Tests the workbench's prescription-suggestion flow: writing a prescription from a template for a
 * picked patient, stopping a running prescription, and saving a new one as a named template. Other
 * tests edit and delete drug rows, and search drugs by name or pinyin. Each test logs in as 100001
 * first. It then drives BeforeMakePrescribleActivity, MakePrescribeActivity,
 * PrescribeModeListActivity and SearchDrugActivity by hand, building each from the intent the
 * previous screen started and returning results through receiveResult. What the app saved is
 * checked in the test server's held recipes list, usually through newestRecipe.
 */
package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.common.util.ApiConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BeforeMakePrescribleActivityTest extends WorkbenchTestBase {

    @Before
    public void loggedIn() throws Exception {
        // Runs before every test, so each one starts with staff account 100001 logged in.
        login("100001");
    }

    private static int rows(ListView list) {
        // Returns -1 while no adapter is set, so a wait for any row count cannot pass before the
        // list is loaded; footer rows are left out.
        return list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    private static JSONObject newestRecipe(String userId) {
        // Walks the whole held list and keeps the last recipe whose userId matches, so the newest
        // is the one appended last; it returns null when none matches. Example: recipes for 3001,
        // 3002 and 3001 give the third.
        JSONObject newest = null;
        for (JSONObject recipe : held().recipes) {
            newest = userId.equals(recipe.optString("userId")) ? recipe : newest;
        }
        return newest;
    }

    @Test
    public void prescriptionIsWrittenFromATemplateForAPickedPatient() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView workbench = main.findViewById(R.id.WorkFragment_gvFunctions);
        // The workbench grid fills from the server; seven functions are expected, and position 4
        // starts the prescription screen.
        waitFor(() -> workbench.getCount() == 7);
        Touch.tapRow(workbench, 4);
        BeforeMakePrescribleActivity before = Robolectric.buildActivity(BeforeMakePrescribleActivity.class, nextStarted(main)).setup().get();
        // pickPatient is shared with the other workbench tests; tv_finish then confirms the pick
        // and loads that patient's prescriptions.
        pickPatient(before, "陈建国");
        Touch.tap(before.findViewById(R.id.tv_finish));
        idle();
        ListView recipes = ((PullToRefreshListView) before.findViewById(R.id.plv_list)).getRefreshableView();
        // The picked patient has one existing prescription; the make button then passes the
        // patient's user id, 3001, on.
        waitFor(() -> rows(recipes) == 1);
        Touch.tap(before.findViewById(R.id.btn_makePrescrible));
        Intent next = nextStarted(before);
        assertEquals("3001", next.getStringExtra("patientUserId"));

        MakePrescribeActivity make = Robolectric.buildActivity(MakePrescribeActivity.class, next).setup().get();
        // The head bar's right view starts the template list for a result.
        tapHeadRight(make);
        ShadowActivity.IntentForResult forMode = shadowOf(make).getNextStartedActivityForResult();
        PrescribeModeListActivity modes = Robolectric.buildActivity(PrescribeModeListActivity.class, forMode.intent).setup().get();
        RecyclerView modeList = modes.findViewById(R.id.rv_list);
        // Waits for both the single template and its laid-out view holder, since a row can only be
        // tapped once its view exists.
        waitFor(() -> modeList.getAdapter().getItemCount() == 1 && modeList.findViewHolderForAdapterPosition(0) != null);
        Touch.tapRow(modeList, 0);
        waitFor(modes::isFinishing);
        // The template list puts its choice in its result intent, which is handed back by hand;
        // the one template fills two drug rows.
        shadowOf(make).receiveResult(forMode.intent, Activity.RESULT_OK, shadowOf(modes).getResultIntent());
        ListView drugs = make.findViewById(R.id.lv_list);
        assertEquals(2, drugs.getCount());
        Touch.tap(make.findViewById(R.id.btn_save));
        waitFor(make::isFinishing);
        assertEquals("建议保存成功", ShadowToast.getTextOfLatestToast());
        // The saved recipe keeps both drugs in order, the second being D02 with frequency code
        // tid, and records the staff user 1001 who wrote it.
        JSONArray dets = newestRecipe("3001").getJSONArray("recipeDets");
        assertEquals(2, dets.length());
        assertEquals("D02", dets.getJSONObject(1).getString("drugId"));
        assertEquals("tid", dets.getJSONObject(1).getString("drugsFrequencyCode"));
        assertEquals("1001", newestRecipe("3001").getString("staffUserId"));
    }

    /** the prescriptions of patient 3001, as the chat and the alert handling open them */
    private static BeforeMakePrescribleActivity prescriptionsOfPatient() throws Exception {
        // Opens the screen with only a userId extra instead of a picked patient.
        Intent intent = new Intent(app(), BeforeMakePrescribleActivity.class).putExtra("userId", "3001");
        BeforeMakePrescribleActivity before = Robolectric.buildActivity(BeforeMakePrescribleActivity.class, intent).setup().get();
        // the list opens once the patient's name has come from the server
        waitFor(() -> before.findViewById(R.id.plv_list) != null);
        ListView recipes = ((PullToRefreshListView) before.findViewById(R.id.plv_list)).getRefreshableView();
        // Patient 3001 starts with one prescription in the test data.
        waitFor(() -> rows(recipes) == 1);
        return before;
    }

    @Test
    public void prescriptionIsStoppedAndAnotherSavedAsTemplate() throws Exception {
        BeforeMakePrescribleActivity before = prescriptionsOfPatient();
        ListView recipes = ((PullToRefreshListView) before.findViewById(R.id.plv_list)).getRefreshableView();
        View row = Touch.row(recipes, 0);
        assertEquals("执行中", ((TextView) row.findViewById(R.id.tv_prescribleStatus)).getText().toString());
        // a tap on the row opens its detail; a swipe to the left shows 停用
        Touch.tap(row);
        // The detail URL is RECIPE_DETAIL_URL followed by the recipe id 901.
        assertEquals(ApiConfig.RECIPE_DETAIL_URL + "901", nextStarted(before).getStringExtra("url"));
        // A 300-pixel drag to the left reveals the stop action behind the row.
        Touch.drag(row, -300, 0);
        Touch.tap(row.findViewById(R.id.tv_prescribleStop));
        waitFor(() -> "停止建议成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stop is stored in the held recipe as status R, where the running recipes of the test
        // data carry C.
        assertEquals("R", held().recipes.get(0).getString("status"));

        Touch.tap(before.findViewById(R.id.btn_makePrescrible));
        MakePrescribeActivity make = Robolectric.buildActivity(MakePrescribeActivity.class, nextStarted(before)).setup().get();
        // forMode is kept so the template list can be built again later from the same intent.
        ShadowActivity.IntentForResult forMode = chooseFirstTemplate(make);
        Touch.tap(make.findViewById(R.id.btn_save_and_savemode));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast and the dialog stays open, so the same dialog is
        // filled in and submitted again.
        Touch.tap(nameDialog.findViewById(R.id.DialogRefuse_tvSubmit));
        assertEquals("模板名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) nameDialog.findViewById(R.id.DialogRefuse_etMsg)).setText("我的降糖方案");
        Touch.tap(nameDialog.findViewById(R.id.DialogRefuse_tvSubmit));
        waitFor(make::isFinishing);
        // Saving as a template still saves the prescription itself, with the template's two drugs.
        assertEquals(2, newestRecipe("3001").getJSONArray("recipeDets").length());

        // the doctor's template is offered from now on
        PrescribeModeListActivity again = Robolectric.buildActivity(PrescribeModeListActivity.class, forMode.intent).setup().get();
        RecyclerView againList = again.findViewById(R.id.rv_list);
        waitFor(() -> againList.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aPrescriptionStoppedFurtherDownTheListIsTheOneShownStopped() throws Exception {
        // twenty running prescriptions of patient 3002, more than the screen holds
        for (int day = 1; day <= 20; day++) {
            // Adds recipes 951 to 970 for patient 3002, all with status C and created on
            // successive days, so 951 is the oldest and is expected at position 19.
            held().recipes.add(new JSONObject().put("userRecipeId", String.valueOf(950 + day)).put("userId", 3002).put("staffUserId", 1001)
                    .put("createTime", String.format("2026-11-%02d 10:00:00", day)).put("status", "C").put("recipeDets", new JSONArray()));
        }
        Intent intent = new Intent(app(), BeforeMakePrescribleActivity.class).putExtra("userId", "3002");
        BeforeMakePrescribleActivity before = Robolectric.buildActivity(BeforeMakePrescribleActivity.class, intent).setup().get();
        // the list opens once the patient's name has come from the server
        waitFor(() -> before.findViewById(R.id.plv_list) != null);
        ListView recipes = ((PullToRefreshListView) before.findViewById(R.id.plv_list)).getRefreshableView();
        waitFor(() -> rows(recipes) == 20);
        // the last row, the oldest (951), reached by a finger scrolling the list up: its 停用
        for (int drag = 0; drag < 5 && recipes.getLastVisiblePosition() < 19; drag++) {
            Touch.drag(recipes, 0, -500);
        }
        View row = Touch.row(recipes, 19);
        Touch.drag(row, -300, 0);
        Touch.tap(row.findViewById(R.id.tv_prescribleStop));
        waitFor(() -> "停止建议成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only row 19 may show the stopped status; the loop checks that rows 0 to 18 still show
        // 执行中.
        assertEquals("已停止", ((TextView) Touch.row(recipes, 19).findViewById(R.id.tv_prescribleStatus)).getText().toString());
        for (int position = 0; position < 19; position++) {
            assertEquals("执行中", ((TextView) Touch.row(recipes, position).findViewById(R.id.tv_prescribleStatus)).getText().toString());
        }
    }

    /** the head bar's template list, its first template taken back into the prescription */
    private static ShadowActivity.IntentForResult chooseFirstTemplate(MakePrescribeActivity make) throws Exception {
        // The same steps as in the first test, except that it waits only for the first row to be
        // laid out rather than for a template count.
        tapHeadRight(make);
        ShadowActivity.IntentForResult forMode = shadowOf(make).getNextStartedActivityForResult();
        PrescribeModeListActivity modes = Robolectric.buildActivity(PrescribeModeListActivity.class, forMode.intent).setup().get();
        RecyclerView modeList = modes.findViewById(R.id.rv_list);
        waitFor(() -> modeList.findViewHolderForAdapterPosition(0) != null);
        Touch.tapRow(modeList, 0);
        waitFor(modes::isFinishing);
        shadowOf(make).receiveResult(forMode.intent, Activity.RESULT_OK, shadowOf(modes).getResultIntent());
        return forMode;
    }

    @Test
    public void deletingTheFirstDrugKeepsTheOthersOwnDaysAndNoRemark() throws Exception {
        BeforeMakePrescribleActivity before = prescriptionsOfPatient();
        Touch.tap(before.findViewById(R.id.btn_makePrescrible));
        MakePrescribeActivity make = Robolectric.buildActivity(MakePrescribeActivity.class, nextStarted(before)).setup().get();
        chooseFirstTemplate(make);
        // a third drug added from the search
        Touch.tap(make.findViewById(R.id.rl_search));
        ShadowActivity.IntentForResult forDrug = shadowOf(make).getNextStartedActivityForResult();
        SearchDrugActivity search = Robolectric.buildActivity(SearchDrugActivity.class, forDrug.intent).setup().get();
        EditText key = search.findViewById(R.id.et_search);
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.plv_list)).getRefreshableView();
        // Focus is set on the field and the search is fired through its editor action, as the
        // keyboard's search key would fire it.
        shadowOf(search).setCurrentFocus(key);
        key.setText("硝苯地平");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(found) == 1);
        Touch.tap(Touch.row(found, 0).findViewById(R.id.tv_drugAdd));
        // The chosen drug comes back in the search screen's result intent and joins the two
        // template drugs as row 2.
        shadowOf(make).receiveResult(forDrug.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ListView drugs = make.findViewById(R.id.lv_list);
        // Rows 0, 1 and 2 get 7, 14 and 28 days; only row 0 gets a remark, and row 2 also gets
        // quantity 1 and a frequency confirmed in a popup.
        String[] days = {"7", "14", "28"};
        for (int i = 0; i < 3; i++) {
            ((EditText) Touch.row(drugs, i).findViewById(R.id.et_dayNum)).setText(days[i]);
        }
        ((EditText) Touch.row(drugs, 0).findViewById(R.id.edit_mark)).setText("饭前服用");
        ((EditText) Touch.row(drugs, 2).findViewById(R.id.et_drugNum)).setText("1");
        Touch.tap(Touch.row(drugs, 2).findViewById(R.id.tv_chooseFrequency));
        Touch.tap(latestPopup().getContentView().findViewById(R.id.tv_sure));
        // Deleting row 0 asks for confirmation, given by the positive button; afterwards the
        // former row 1 (14 days) is row 0 and the former row 2 (28 days) is row 1.
        Touch.tap(Touch.row(drugs, 0).findViewById(R.id.tv_drugDel));
        Touch.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // the deleted drug's remark is gone with it
        assertEquals("", ((EditText) Touch.row(drugs, 0).findViewById(R.id.edit_mark)).getText().toString());
        Touch.tap(make.findViewById(R.id.btn_save));
        waitFor(make::isFinishing);
        JSONArray dets = newestRecipe("3001").getJSONArray("recipeDets");
        assertEquals(2, dets.length());
        // The saved drugs keep their own days, 14 and 28, and the first has no remark, so each
        // value stayed with its drug rather than with its row position.
        assertEquals("14", dets.getJSONObject(0).getString("medicationDays"));
        assertEquals("", dets.getJSONObject(0).optString("remarks"));
        assertEquals("28", dets.getJSONObject(1).getString("medicationDays"));
    }

    @Test
    public void drugSearchFindsDrugsByNameOrPinyin() throws Exception {
        BeforeMakePrescribleActivity before = prescriptionsOfPatient();
        Touch.tap(before.findViewById(R.id.btn_makePrescrible));
        MakePrescribeActivity make = Robolectric.buildActivity(MakePrescribeActivity.class, nextStarted(before)).setup().get();
        Touch.tap(make.findViewById(R.id.rl_search));
        SearchDrugActivity search = Robolectric.buildActivity(SearchDrugActivity.class, shadowOf(make).getNextStartedActivityForResult().intent).setup().get();
        EditText key = search.findViewById(R.id.et_search);
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.plv_list)).getRefreshableView();
        shadowOf(search).setCurrentFocus(key);
        // The pinyin key akbt is expected to find exactly one drug, 阿卡波糖片.
        key.setText("akbt");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(found) == 1);
        // The adapter's view for position 0 is built directly to read the drug name.
        assertEquals("阿卡波糖片", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.tv_drugName)).getText().toString());
        // rl_searchNo is the no-result view, hidden while something is found.
        assertEquals(View.GONE, search.findViewById(R.id.rl_searchNo).getVisibility());
        key.setText("维生素");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A name with no match in the test data makes it visible.
        waitFor(() -> search.findViewById(R.id.rl_searchNo).getVisibility() == View.VISIBLE);
    }
}
