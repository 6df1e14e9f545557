package com.lorletor.doctor.synergy.task.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.SynergyScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.ImClient;
import standin.SynergyService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TaskDetailActivityTest extends SynergyScreens {

    /** my to-do list's task of this title, opened */
    private static TaskDetailActivity openToDo(String title) throws Exception {
        synergyTab();
        TaskMenuActivity menu = Robolectric.buildActivity(TaskMenuActivity.class).setup().get();
        menu.findViewById(R.id.tv_num_todo).performClick();
        TaskListActivity todo = open(TaskListActivity.class);
        ExpandableListView list = (ExpandableListView) todo.findViewById(R.id.ActivityTaskAllList_exListView);
        waitWithServices(() -> list.getExpandableListAdapter().getGroupCount() == 2 && list.getExpandableListAdapter().getChildrenCount(1) > 0);
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(1); c++) {
            android.view.View row = list.getExpandableListAdapter().getChildView(1, c, false, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.ListViewTaskSingle_tvTitle)).getText().toString())) {
                row.findViewById(R.id.ListViewTaskSingle_llContainer).performClick();
            }
        }
        return open(TaskDetailActivity.class);
    }

    private static TextView accept(TaskDetailActivity detail) {
        return (TextView) detail.findViewById(R.id.ActivityTaskDetail_tvAccept);
    }

    private static JSONObject task(String showId) throws Exception {
        for (int i = 0; i < SynergyService.of(server.store).tasks.length(); i++) {
            if (SynergyService.of(server.store).tasks.getJSONObject(i).getString("showId").equals(showId)) {
                return SynergyService.of(server.store).tasks.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aTaskIsAcceptedCommentedRemindedAndCompleted() throws Exception {
        TaskDetailActivity detail = openToDo("随访陈建国血糖");
        ImClient creator = ImClient.login(server.im, "1002");
        waitWithServices(() -> "接受任务".contentEquals(accept(detail).getText()));
        accept(detail).performClick();
        waitWithServices(() -> "点击完成任务".contentEquals(accept(detail).getText()));
        detail.findViewById(R.id.ActivityTaskDetail_tvWriteComment).performClick();
        ((EditText) detail.findViewById(R.id.ActivityTaskDetail_etSendMessage)).setText("已电话联系，明早复测");
        detail.findViewById(R.id.ActivityTaskDetail_ivSendMsg).performClick();
        waitWithServices(() -> SynergyService.of(server.store).taskMessages.stream().anyMatch(m -> "已电话联系，明早复测".equals(m.optString("tContent"))));
        // the task's creator gets the comment in his task stream
        JSONObject comment = new JSONObject(creator.await(f -> "Event".equals(f.optString("type")) && f.optString("content").contains("\"eventMsgType\":104")).getString("content"));
        assertEquals("已电话联系，明早复测|随访陈建国血糖", comment.getString("content") + "|" + comment.getString("taskTitle"));
        creator.closeBlocking();
        detail.findViewById(R.id.ActivityTaskDetail_tvRemindText).performClick();
        RemindActivity remind = open(RemindActivity.class);
        ((ListView) remind.findViewById(R.id.ActivityRemind_listView)).performItemClick(null, 0, 0);
        shadowOf(detail).receiveResult(new Intent(detail, RemindActivity.class), Activity.RESULT_OK, shadowOf(remind).getResultIntent());
        waitWithServices(() -> task("T1001").getInt("tRemindType") == 100);
        accept(detail).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitWithServices(() -> "已完成任务".contentEquals(accept(detail).getText()));
        assertEquals(3, task("T1001").getInt("tStatus"));
    }

    @Test
    public void aTaskIsRefusedWithAReason() throws Exception {
        TaskDetailActivity detail = openToDo("复核刘秀英用药");
        waitWithServices(() -> "接受任务".contentEquals(accept(detail).getText()));
        detail.findViewById(R.id.ActivityTaskDetail_tvRefuse).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.DialogRefuse_etMsg)).setText("该患者已转诊");
        dialog.findViewById(R.id.DialogRefuse_tvSubmit).performClick();
        waitWithServices(() -> "已拒绝任务".contentEquals(accept(detail).getText()));
        assertEquals(-1, task("T1004").getInt("tStatus"));
    }
}
