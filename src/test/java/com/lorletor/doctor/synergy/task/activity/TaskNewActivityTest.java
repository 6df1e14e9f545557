package com.lorletor.doctor.synergy.task.activity;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.SynergyScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import standin.SynergyService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TaskNewActivityTest extends SynergyScreens {

    /** the row of a picker's list whose name is this, built as the list builds it */
    private static View row(ExpandableListView list, int nameId, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (name.contentEquals(((TextView) row.findViewById(nameId)).getText())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aTaskWithAPhotoAndAReminderIsSentToATeamMateAboutAPatient() throws Exception {
        TaskMessageActivity messages = TaskListActivityTest.taskMessages();
        tapHeadRight(messages);
        TaskNewActivity form = open(TaskNewActivity.class);
        View pickTitle = form.findViewById(R.id.ActivityTaskNew_tvSelectTitle);
        waitWithServices(pickTitle::isEnabled);
        pickTitle.performClick();
        ((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select)).performItemClick(null, 1, 0);
        ((EditText) form.findViewById(R.id.ActivityTaskNew_etRemark)).setText("本周内电话随访空腹血糖");

        form.findViewById(R.id.ActivityTaskNew_llAssign).performClick();
        ExpandableListView staff = (ExpandableListView) form.findViewById(R.id.FragmentSelectAssign_elvAssign);
        waitWithServices(() -> staff.getExpandableListAdapter().getGroupCount() == 2);
        row(staff, R.id.ListViewSelectAssignChild_tvName, "李华").performClick();
        tapHeadRight(form);
        form.findViewById(R.id.ActivityTaskNew_llPatient).performClick();
        ExpandableListView patients = (ExpandableListView) form.findViewById(R.id.FragmentSelectPatient_elvPatient);
        waitWithServices(() -> patients.getExpandableListAdapter().getGroupCount() == 2);
        row(patients, R.id.ListViewSelectPatientChild_tvName, "陈建国").performClick();
        tapHeadRight(form);
        idle();
        form.findViewById(R.id.ActivityTaskNew_rlFinalTime).performClick();
        form.findViewById(R.id.ActivityTaskNew_pickerTimerFinal).findViewById(R.id.ViewPickerTimer_tvSubmit).performClick();

        form.findViewById(R.id.ActivityTaskNew_llRemind).performClick();
        ShadowActivity.IntentForResult forRemind = shadowOf(form).getNextStartedActivityForResult();
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, forRemind.intent).setup().get();
        ((ListView) remind.findViewById(R.id.ActivityRemind_listView)).performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(forRemind.intent, Activity.RESULT_OK, shadowOf(remind).getResultIntent());
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.ActivityTaskNew_rlNewTaskAttach).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popwindow_add_meeting).performClick();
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
        ((android.view.ViewGroup) messages.findViewById(R.id.ActivityBaseHead_viewHeadBar)).getChildAt(3).performClick();
        open(TaskMenuActivity.class).findViewById(R.id.tv_num_send).performClick();
        ExpandableListView sent = (ExpandableListView) open(TaskListActivity.class).findViewById(R.id.ActivityTaskAllList_exListView);
        waitWithServices(() -> sent.getExpandableListAdapter() != null && sent.getExpandableListAdapter().getGroupCount() > 0
                && sent.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertEquals("随访", ((com.lorletor.doctor.synergy.model.Task) sent.getExpandableListAdapter().getChild(0, 1)).getTTitle());
    }
}
