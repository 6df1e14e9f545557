package com.lorletor.doctor.synergy.task.activity;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.synergy.SynergyScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.SynergyService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TaskNewActivityTest extends SynergyScreens {

    /** taps the row of a picker's list whose name is this, its group opened as a user opens it */
    private static void tapRow(ExpandableListView list, int nameId, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (name.contentEquals(((TextView) row.findViewById(nameId)).getText())) {
                    Touch.tapChild(list, g, c);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** the form's lower entries lie below the screen's edge: a finger pushes the form up, and its fling runs out */
    private static void pushUp(TaskNewActivity form) {
        Touch.drag(form.findViewById(R.id.ActivityTaskNew_rlFinalTime), 0, -500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void aTaskWithAPhotoAndAReminderIsSentToATeamMateAboutAPatient() throws Exception {
        TaskMessageActivity messages = TaskListActivityTest.taskMessages();
        tapHeadRight(messages);
        TaskNewActivity form = open(TaskNewActivity.class);
        View pickTitle = form.findViewById(R.id.ActivityTaskNew_tvSelectTitle);
        waitWithServices(pickTitle::isEnabled);
        Touch.tap(pickTitle);
        Touch.tapRow((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select), 1);
        ((EditText) form.findViewById(R.id.ActivityTaskNew_etRemark)).setText("本周内电话随访空腹血糖");

        Touch.tap(form.findViewById(R.id.ActivityTaskNew_llAssign));
        ExpandableListView staff = (ExpandableListView) form.findViewById(R.id.FragmentSelectAssign_elvAssign);
        waitWithServices(() -> staff.getExpandableListAdapter().getGroupCount() == 2);
        tapRow(staff, R.id.ListViewSelectAssignChild_tvName, "李华");
        // a slow network: the server lists the participant's patients a team at a time, as far as the test lets it
        Semaphore teams = new Semaphore(0);
        JSONObject gate = new JSONObject() {
            @Override
            public String optString(String key) {
                try {
                    if ("teamId".equals(key)) teams.tryAcquire(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.optString(key);
            }
        };
        server.store.patients.add(gate);
        tapHeadRight(form);
        // 患者 touched before his patients came back: the picker asks for them again, and the second answer comes after two are ticked
        Touch.tap(form.findViewById(R.id.ActivityTaskNew_llPatient));
        teams.release(2);
        ExpandableListView patients = (ExpandableListView) form.findViewById(R.id.FragmentSelectPatient_elvPatient);
        waitWithServices(() -> patients.getExpandableListAdapter().getGroupCount() == 2);
        tapRow(patients, R.id.ListViewSelectPatientChild_tvName, "陈建国");
        tapRow(patients, R.id.ListViewSelectPatientChild_tvName, "王磊");
        Object firstAnswer = patients.getExpandableListAdapter().getChild(0, 0);
        teams.release(2);
        waitWithServices(() -> patients.getExpandableListAdapter().getChild(0, 0) != firstAnswer);
        server.store.patients.remove(gate);
        tapRow(patients, R.id.ListViewSelectPatientChild_tvName, "王磊");
        tapHeadRight(form);
        idle();
        Touch.tap(form.findViewById(R.id.ActivityTaskNew_rlFinalTime));
        pushUp(form);
        Touch.tap(form.findViewById(R.id.ActivityTaskNew_pickerTimerFinal).findViewById(R.id.ViewPickerTimer_tvSubmit));

        Touch.tap(form.findViewById(R.id.ActivityTaskNew_llRemind));
        ShadowActivity.IntentForResult forRemind = shadowOf(form).getNextStartedActivityForResult();
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, forRemind.intent).setup().get();
        // the list refreshes itself 200 ms after it is filled (BaseListAdapter.replaceItems): a finger comes later
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Touch.tapRow((ListView) remind.findViewById(R.id.ActivityRemind_listView), 0);
        shadowOf(form).receiveResult(forRemind.intent, Activity.RESULT_OK, shadowOf(remind).getResultIntent());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Touch.tap(form.findViewById(R.id.ActivityTaskNew_rlNewTaskAttach));
        Touch.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popwindow_add_meeting));
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);

        tapHeadRight(form);
        waitWithServices(form::isFinishing);
        JSONArray tasks = SynergyService.of(server.store).tasks;
        JSONObject task = tasks.getJSONObject(tasks.length() - 1);
        assertEquals("随访|本周内电话随访空腹血糖|1001|1002|3001|陈建国|501|100", task.getString("tTitle") + "|" + task.getString("tContent") + "|"
                + task.getString("createUser") + "|" + task.getString("tUser") + "|" + task.getString("tPatient") + "|"
                + task.getString("tPatientName") + "|" + task.getString("teamId") + "|" + task.getInt("tRemindType"));
        JSONObject photo = server.store.uploads.get(server.store.uploads.size() - 1);
        assertEquals("worktask", photo.getString("type"));
        assertEquals(server.store.url(photo.getString("name")) + "|", task.getString("tAnnexPath"));

        // its end is a day alone, so it runs to that day's end: among my sent tasks, not filed as past
        assertEquals(10, task.getString("tEndTime").length());
        Touch.tap(Screens.text(messages, "清单"));
        Touch.tap(open(TaskMenuActivity.class).findViewById(R.id.tv_num_send));
        ExpandableListView sent = (ExpandableListView) open(TaskListActivity.class).findViewById(R.id.ActivityTaskAllList_exListView);
        waitWithServices(() -> sent.getExpandableListAdapter() != null && sent.getExpandableListAdapter().getGroupCount() > 0
                && sent.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertEquals("随访", ((com.lorletor.doctor.synergy.model.Task) sent.getExpandableListAdapter().getChild(0, 1)).getTTitle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aParticipantFoundByNameIsTheOneTapped() throws Exception {
        tapHeadRight(TaskListActivityTest.taskMessages());
        // as on a phone, the screen in front is visible (native graphics) and holds the window focus: the drop-down needs both
        TaskNewActivity form = Robolectric.buildActivity(TaskNewActivity.class, started()).setup().windowFocusChanged(true).get();
        Touch.tap(form.findViewById(R.id.ActivityTaskNew_llAssign));
        ExpandableListView staff = (ExpandableListView) form.findViewById(R.id.FragmentSelectAssign_elvAssign);
        waitWithServices(() -> staff.getExpandableListAdapter().getGroupCount() == 2);
        // "李" typed into the search: the drop-down shows 李华 alone, and a finger takes him
        AutoCompleteTextView search = (AutoCompleteTextView) form.findViewById(R.id.FragmentSelectAssign_acTvAssign);
        Touch.tap(search);
        search.setText("李");
        waitWithServices(search::isPopupShowing);
        ListView found = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals("李华", ((TextView) Touch.row(found, 0).findViewById(R.id.ListViewSelectAssignChild_tvName)).getText().toString());
        Touch.tapRow(found, 0);
        tapHeadRight(form);
        assertEquals("李华", ((TextView) form.findViewById(R.id.ActivityTaskNew_tvAssignNames)).getText().toString());
    }
}
