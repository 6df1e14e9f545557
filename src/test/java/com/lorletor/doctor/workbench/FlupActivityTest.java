/*
 * Drives the follow-up sending screen against the test server. Patients are ticked in the picker,
 * the step button moves on to the template list, a template child is ticked and the head bar's
 * right button sends. Each test then waits for the success dialog and counts the survey records
 * the server holds for each patient and template, so the result is checked on the server's side
 * rather than only on screen.
 */
package com.lorletor.doctor.workbench;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lorletor.doctor.PatientChat;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.healthcenter.HealthScreens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FlupActivityTest extends WorkbenchTestBase {

    @Before
    public void loggedIn() throws Exception {
        login("100001");
    }

    /** the follow-up form's step: the survey templates of its type */
    private static ExpandableListView templates(FlupActivity flup) throws Exception {
        // The list and its adapter exist only once the templates have loaded, so the helper polls
        // for both; returning earlier would hand back a null view or a list with no adapter.
        waitFor(() -> flup.findViewById(R.id.elv_moudles) != null
                && ((ExpandableListView) flup.findViewById(R.id.elv_moudles)).getExpandableListAdapter() != null);
        return flup.findViewById(R.id.elv_moudles);
    }

    /** the message of the dialog shown last (the sending shows a loading dialog first) */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet, so waitFor conditions that compare it with
        // equals stay false instead of throwing.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static int sentRecords(String userId, String surveyMoudleId) {
        int count = 0;
        for (JSONObject record : held().surveyRecords) {
            // A record counts only when user, template and status "0" all match; every match adds
            // one, so a form sent twice to one patient would show as 2.
            count += userId.equals(record.optString("userId")) && surveyMoudleId.equals(record.optString("surveyMoudleId"))
                    && "0".equals(record.optString("status")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void followUpFormIsSentToPatientsPickedFromTheFollowUpTasks() throws Exception {
        TaskActivity tasks = HealthScreens.openTasks("survey");
        tapHeadRight(tasks);
        // The follow-up screen is built from the intent the task screen started, so it gets
        // whatever extras the task list passed.
        FlupActivity flup = Robolectric.buildActivity(FlupActivity.class, nextStarted(tasks)).setup().get();
        pickPatient(flup, "陈建国");
        pickPatient(flup, "刘秀英");
        // The button's label carries the number of ticked patients, so finding "下一步(2)" also
        // proves both picks registered.
        Touch.tap(Screens.text(flup, "下一步(2)"));
        ExpandableListView templates = templates(flup);
        assertEquals(2, templates.getExpandableListAdapter().getGroupCount());
        Touch.tapChild(templates, 0, 0);
        tapHeadRight(flup);
        // The loading dialog is the latest dialog at first, so the wait is on the success text
        // rather than on any dialog appearing.
        waitFor(() -> "随访表发送成功".equals(latestMessage()));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        Touch.tap(sent.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals(true, flup.isFinishing());
        // One record per picked patient for template 401.
        assertEquals(1, sentRecords("3001", "401"));
        assertEquals(1, sentRecords("3002", "401"));
        // each patient's group gets the form as a card in the doctor's name
        JSONObject card = null;
        // The loop keeps the last matching Event message to the patient's group, so with several
        // such messages the latest one is checked.
        for (JSONObject message : server.im.messages) {
            card = "G3001@SuperGroup".equals(message.optString("toLoginName")) && "Event".equals(message.optString("type")) ? message : card;
        }
        assertEquals("1001", card.getString("fromLoginName"));
        assertEquals("surveyPush", new JSONObject(card.getString("content")).getString("type"));
    }

    @Test
    public void patientUnpickedAfterGoingBackGetsNoForm() throws Exception {
        TaskActivity tasks = HealthScreens.openTasks("survey");
        tapHeadRight(tasks);
        FlupActivity flup = Robolectric.buildActivity(FlupActivity.class, nextStarted(tasks)).setup().get();
        pickPatient(flup, "陈建国");
        Touch.tap(Screens.text(flup, "下一步(1)"));
        ExpandableListView templates = templates(flup);
        // Back returns to the picker; the template view captured above is used again after moving
        // forward, so the test relies on that view surviving the round trip.
        flup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Tapping the already ticked patient again unticks it; with the second patient ticked, one
        // pick remains, which the "下一步(1)" label confirms.
        pickPatient(flup, "陈建国");
        pickPatient(flup, "刘秀英");
        Touch.tap(Screens.text(flup, "下一步(1)"));
        idle();
        Touch.tapChild(templates, 0, 0);
        tapHeadRight(flup);
        waitFor(() -> "随访表发送成功".equals(latestMessage()));
        assertEquals(1, sentRecords("3002", "401"));
        // The unticked patient must get no record at all.
        assertEquals(0, sentRecords("3001", "401"));
    }

    @Test
    public void inquiryOffersInquiryFormsAndNeedsOneChosen() throws Exception {
        // Starting from the chat's more panel opens the screen straight at the template step for
        // patient 3001, with no picker.
        PatientChat.tapMore(PatientChat.open("3001"), "问诊");
        FlupActivity flup = Robolectric.buildActivity(FlupActivity.class, started()).setup().get();
        ExpandableListView templates = templates(flup);
        ExpandableListAdapter adapter = templates.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        // With no template chosen, sending only shows a toast; the single record counted at the
        // end shows that nothing went out here.
        tapHeadRight(flup);
        assertEquals("请选择随访模板", ShadowToast.getTextOfLatestToast());
        Touch.tapChild(templates, 0, 0);
        tapHeadRight(flup);
        waitFor(() -> "问诊表发送成功".equals(latestMessage()));
        assertEquals(1, sentRecords("3001", "403"));
    }
}
