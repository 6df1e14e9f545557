package com.lorletor.doctor.synergy.task.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.synergy.dialog.SubmitDialog;
import com.lorletor.doctor.synergy.SynergyScreens;
import com.lorletor.doctor.synergy.model.Task;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ImClient;
import standin.SynergyService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskDetailActivityTest extends SynergyScreens {

    /** my to-do list's task of this title, opened */
    private static TaskDetailActivity openToDo(String title) throws Exception {
        return openTask(R.id.tv_num_todo, 1, title, null);
    }

    /** the task of this title under a group of a task menu's list, opened (the stand-in changed first, if given, while the list shows) */
    private static TaskDetailActivity openTask(int menuEntry, int group, String title, Runnable meanwhile) throws Exception {
        Touch.tap(TaskListActivityTest.taskMenu().findViewById(menuEntry));
        TaskListActivity tasks = open(TaskListActivity.class);
        ExpandableListView list = (ExpandableListView) tasks.findViewById(R.id.ActivityTaskAllList_exListView);
        waitWithServices(() -> list.getExpandableListAdapter().getGroupCount() > group && list.getExpandableListAdapter().getChildrenCount(group) > 0);
        if (meanwhile != null) {
            meanwhile.run();
        }
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
            if (title.equals(((Task) list.getExpandableListAdapter().getChild(group, c)).getTTitle())) {
                Touch.tapChild(list, group, c);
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
        Touch.tap(accept(detail));
        waitWithServices(() -> "点击完成任务".contentEquals(accept(detail).getText()));
        Touch.tap(detail.findViewById(R.id.ActivityTaskDetail_tvWriteComment));
        ((EditText) detail.findViewById(R.id.ActivityTaskDetail_etSendMessage)).setText("已电话联系，明早复测");
        Touch.tap(detail.findViewById(R.id.ActivityTaskDetail_ivSendMsg));
        waitWithServices(() -> SynergyService.of(server.store).taskMessages.stream().anyMatch(m -> "已电话联系，明早复测".equals(m.optString("tContent"))));
        // the task's creator gets the comment in his task stream
        JSONObject comment = new JSONObject(creator.await(f -> "Event".equals(f.optString("type")) && f.optString("content").contains("\"eventMsgType\":104")).getString("content"));
        assertEquals("已电话联系，明早复测|随访陈建国血糖", comment.getString("content") + "|" + comment.getString("taskTitle"));
        // under 全部, after the acceptance, the comment's row: its text beside the avatar, not squeezed under it
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.ActivityTaskDetail_listView);
        waitWithServices(() -> rows.getAdapter().getItemCount() == 2);
        View row = Touch.row(rows, 1);
        TextView shown = (TextView) row.findViewById(R.id.ListViewTaskCommentText_tvMsg);
        assertEquals("已电话联系，明早复测", shown.getText().toString());
        View avatar = row.findViewById(R.id.ListViewTaskCommentText_ivAvatar);
        int[] textAt = new int[2];
        int[] avatarAt = new int[2];
        shown.getLocationInWindow(textAt);
        avatar.getLocationInWindow(avatarAt);
        assertTrue(textAt[0] >= avatarAt[0] + avatar.getWidth());
        creator.closeBlocking();
        Touch.tap(detail.findViewById(R.id.ActivityTaskDetail_tvRemindText));
        RemindActivity remind = open(RemindActivity.class);
        Touch.tapRow((ListView) remind.findViewById(R.id.ActivityRemind_listView), 0);
        shadowOf(detail).receiveResult(new Intent(detail, RemindActivity.class), Activity.RESULT_OK, shadowOf(remind).getResultIntent());
        waitWithServices(() -> task("T1001").getInt("tRemindType") == 100);
        Touch.tap(accept(detail));
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitWithServices(() -> "已完成任务".contentEquals(accept(detail).getText()));
        assertEquals(3, task("T1001").getInt("tStatus"));
    }

    @Test
    public void aTaskIsRefusedWithAReason() throws Exception {
        TaskDetailActivity detail = openToDo("复核刘秀英用药");
        waitWithServices(() -> "接受任务".contentEquals(accept(detail).getText()));
        Touch.tap(detail.findViewById(R.id.ActivityTaskDetail_tvRefuse));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.DialogRefuse_etMsg)).setText("该患者已转诊");
        Touch.tap(dialog.findViewById(R.id.DialogRefuse_tvSubmit));
        waitWithServices(() -> "已拒绝任务".contentEquals(accept(detail).getText()));
        assertEquals(-1, task("T1004").getInt("tStatus"));
    }

    @Test
    public void aStatusChangeLeavesTheCommentTabOnItsComments() throws Exception {
        // a second to-do like T1001, not yet accepted
        JSONObject copy = new JSONObject(task("T1001").toString());
        copy.remove("cards");
        SynergyService.of(server.store).tasks.put(copy.put("showId", "T1009").put("tTitle", "随访陈建国复诊").put("tStatus", 0));
        TaskDetailActivity detail = openToDo("随访陈建国复诊");
        waitWithServices(() -> "接受任务".contentEquals(accept(detail).getText()));
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.ActivityTaskDetail_listView);
        Touch.tap(detail.findViewById(R.id.ActivityTaskDetail_rbComment));
        Touch.tap(accept(detail));
        waitWithServices(() -> "点击完成任务".contentEquals(accept(detail).getText()) && requestsInFlight() == 0);
        idle();
        // the acceptance is an operation: under 评论 the list stays empty, under 操作 it shows
        assertEquals(0, rows.getAdapter().getItemCount());
        Touch.tap(detail.findViewById(R.id.ActivityTaskDetail_rbOperation));
        waitWithServices(() -> rows.getAdapter().getItemCount() == 1);
    }

    /** a task like T1002, which I sent to 李华 */
    private static void sent(String showId, String title) throws Exception {
        SynergyService.of(server.store).tasks.put(new JSONObject(task("T1002").toString()).put("showId", showId).put("tTitle", title));
    }

    @Test
    public void itsCreatorDeletesATaskAndTheScreenCloses() throws Exception {
        sent("T1010", "整理王磊化验单");
        TaskDetailActivity detail = openTask(R.id.tv_num_send, 0, "整理王磊化验单", null);
        waitWithServices(() -> "整理王磊化验单".contentEquals(((TextView) detail.findViewById(R.id.ActivityTaskDetail_tvTitle)).getText()));
        Touch.tap(((ViewHeadBar) detail.findViewById(R.id.ActivityBaseHead_viewHeadBar)).getRightLayout());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Touch.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitWithServices(detail::isFinishing);
        assertFalse(confirm.isShowing());
        assertEquals(-99, task("T1010").getInt("tStatus"));
    }

    @Test
    public void aTaskDeletedElsewhereBeforeItOpenedOffersNoDelete() throws Exception {
        sent("T1011", "整理王磊影像资料");
        TaskDetailActivity detail = openTask(R.id.tv_num_send, 0, "整理王磊影像资料", () -> {
            try {
                task("T1011").put("tStatus", -99);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitWithServices(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        Touch.tap(((ViewHeadBar) detail.findViewById(R.id.ActivityBaseHead_viewHeadBar)).getRightLayout());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SubmitDialog);
    }
}
