package com.lorletor.doctor.synergy.task.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.chat.ChatActivityTest;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.synergy.SynergyScreens;

import org.json.JSONObject;
import org.junit.Test;

import standin.ImClient;
import standin.SynergyService;

import static org.junit.Assert.assertEquals;

public class TaskMessageActivityTest extends SynergyScreens {

    @Test
    public void aNewTasksCardIsAcceptedFromTheNotificationsAndItsCreatorIsTold() throws Exception {
        // 李华's app adds a task for 张明: the stand-in pushes its card to both
        StaffSession.signIn(server.store, "100002");
        String[] showId = new String[1];
        TaskApi.addTask(new LoadingCallback() {
            @Override
            public void onResult(String data, String code, String message) {
                showId[0] = data;
            }
        }, 1, "复查王磊肺功能", "1001", "3003|", "2026-12-20 09:00", "0", "2026-12-21 18:00", "0", "", "", 0, "501", 0, "1", 0);
        waitFor(() -> showId[0] != null);
        ImClient creator = ImClient.login(server.im, "1002");

        TaskMessageActivity messages = TaskListActivityTest.taskMessages();
        RecyclerView cards = (RecyclerView) messages.findViewById(R.id.ActivityTaskMessage_recyclerView);
        waitWithServices(() -> cards.getAdapter().getItemCount() == 1);
        View row = Touch.row(cards, 0);
        assertEquals("复查王磊肺功能", ((TextView) row.findViewById(R.id.ListViewTaskMessage_tvTaskTitle)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ListViewTaskMessage_tvAccept).getVisibility());
        Touch.tap(row.findViewById(R.id.ListViewTaskMessage_tvAccept));

        // the creator's app gets the card of the accepted task, from 张明
        JSONObject card = new JSONObject(ChatActivityTest.received(creator, "Event").getString("content"));
        assertEquals("3|1|张明|复查王磊肺功能", card.getInt("eventMsgType") + "|" + card.getInt("status") + "|" + card.getString("senderName") + "|" + card.getString("title"));
        JSONObject task = null;
        for (int i = 0; i < SynergyService.of(server.store).tasks.length(); i++) {
            if (SynergyService.of(server.store).tasks.getJSONObject(i).getString("showId").equals(showId[0])) {
                task = SynergyService.of(server.store).tasks.getJSONObject(i);
            }
        }
        assertEquals(1, task.getInt("tStatus"));
        creator.closeBlocking();
    }
}
