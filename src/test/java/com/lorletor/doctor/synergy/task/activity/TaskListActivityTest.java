package com.lorletor.doctor.synergy.task.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.synergy.SynergyScreens;
import com.lorletor.doctor.synergy.model.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TaskListActivityTest extends SynergyScreens {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** the tasks a list shows, group by group */
    private static String titles(ExpandableListView list) {
        StringBuilder titles = new StringBuilder();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                titles.append(((Task) adapter.getChild(g, c)).getTTitle()).append(';');
            }
        }
        return titles.toString();
    }

    static TaskMessageActivity taskMessages() throws Exception {
        MainActivity main = synergyTab();
        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.lv_session);
        waitWithServices(() -> sessions.getAdapter().getItemCount() > 0);
        Touch.tapRow(sessions, 0);
        return open(TaskMessageActivity.class);
    }

    /** the task menu from the task messages' head bar (清单), once it lists the staff's two teams */
    static TaskMenuActivity taskMenu() throws Exception {
        TaskMessageActivity messages = taskMessages();
        Touch.tap(Screens.text(messages, "清单"));
        TaskMenuActivity menu = open(TaskMenuActivity.class);
        ListView teams = (ListView) menu.findViewById(R.id.lv_service_group);
        waitWithServices(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 2);
        return menu;
    }

    @Test
    public void theMenuCountsMyTasksAndListsATabAndATeam() throws Exception {
        TaskMenuActivity menu = taskMenu();
        ListView teams = (ListView) menu.findViewById(R.id.lv_service_group);
        assertEquals("2|0|1|1|1", text(menu.getWindow().getDecorView(), R.id.tv_num_todo) + "|" + text(menu.getWindow().getDecorView(), R.id.tv_num_reject) + "|"
                + text(menu.getWindow().getDecorView(), R.id.tv_num_send) + "|" + text(menu.getWindow().getDecorView(), R.id.tv_num_done) + "|" + text(menu.getWindow().getDecorView(), R.id.tv_num_naozhaong));
        View row = teams.getAdapter().getView(0, null, teams);
        assertEquals("糖尿病管理团队", text(row, R.id.tv_name));
        assertEquals("0/2", text(row, R.id.tv_num));
        Touch.tap(menu.findViewById(R.id.tv_num_todo));
        TaskListActivity todo = open(TaskListActivity.class);
        ExpandableListView todoList = (ExpandableListView) todo.findViewById(R.id.ActivityTaskAllList_exListView);
        waitWithServices(() -> titles(todoList).length() > 0);
        assertEquals("随访陈建国血糖;复核刘秀英用药;", titles(todoList));
        Touch.tapRow(teams, 0);
        TaskListActivity team = open(TaskListActivity.class);
        ExpandableListView teamList = (ExpandableListView) team.findViewById(R.id.ActivityTaskAllList_exListView);
        waitWithServices(() -> titles(teamList).length() > 0);
        assertEquals("随访陈建国血糖;整理王磊检查报告;", titles(teamList));
    }

    @Test
    public void aTeamsListShowsTheTeamsMembers() throws Exception {
        TaskMenuActivity menu = taskMenu();
        ListView teams = (ListView) menu.findViewById(R.id.lv_service_group);
        Touch.tapRow(teams, 0);
        tapHeadRight(open(TaskListActivity.class));
        ListView members = (ListView) open(GroupMemberActivity.class).findViewById(R.id.lv_department);
        waitWithServices(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        assertEquals("张明|李华", text(members.getAdapter().getView(0, null, members), R.id.tv_name) + "|"
                + text(members.getAdapter().getView(1, null, members), R.id.tv_name));
    }

    @Test
    public void aSentTaskDeletedFromItsSwipeMenuLeavesTheList() throws Exception {
        TaskMenuActivity menu = taskMenu();
        // a task of one's own to 李华 (1002), listed under 发出 after the seeded one
        final String[] added = new String[1];
        TaskApi.addTask(new LoadingCallback() {
            @Override
            public void onResult(String data, String code, String message) {
                added[0] = data;
            }
        }, 1, "通知孙丽复诊", "1002", "", "2099-12-30 09:00:00", "0", "2099-12-30 18:00:00", "0", "", "", 0, "501", 0, "1", 0);
        waitWithServices(() -> added[0] != null);
        Touch.tap(menu.findViewById(R.id.tv_num_send));
        TaskListActivity sent = open(TaskListActivity.class);
        ExpandableListView list = (ExpandableListView) sent.findViewById(R.id.ActivityTaskAllList_exListView);
        waitWithServices(() -> titles(list).equals("整理王磊检查报告;通知孙丽复诊;"));
        // the new task's row swiped open to the left, its 删除 tapped and confirmed
        View row = Touch.row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));
        Touch.drag(row, -row.getWidth() / 2f, 0);
        // the row slides the rest of the way open in 150 ms
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Touch.tap(row.findViewById(R.id.ListViewTaskSingle_llDelete));
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // the tab fetched again: the row goes and 删除中... closes
        waitWithServices(() -> titles(list).equals("整理王磊检查报告;"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
