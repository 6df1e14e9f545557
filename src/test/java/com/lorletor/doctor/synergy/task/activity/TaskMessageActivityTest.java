package com.lorletor.doctor.synergy.task.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.SynergyScreens;

import org.json.JSONObject;
import org.junit.Test;

import standin.SynergyService;

import static org.junit.Assert.assertEquals;

public class TaskMessageActivityTest extends SynergyScreens {

    @Test
    public void aNewTasksCardIsAcceptedFromTheNotifications() throws Exception {
        JSONObject card = new JSONObject().put("eventMsgType", 1).put("showID", "T1001").put("title", "随访陈建国血糖")
                .put("user", "1001").put("userName", "张明").put("createUser", "1002").put("createUserName", "李华")
                .put("patientName", "陈建国").put("status", 0).put("senderId", "1002").put("senderName", "李华");
        server.im.send("WorkTask@APP", "1001", "Event", card.toString());
        TaskMessageActivity messages = TaskListActivityTest.taskMessages();
        RecyclerView cards = (RecyclerView) messages.findViewById(R.id.ActivityTaskMessage_recyclerView);
        waitWithServices(() -> cards.getAdapter().getItemCount() == 1);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1000, 3000);
        View row = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("随访陈建国血糖", ((TextView) row.findViewById(R.id.ListViewTaskMessage_tvTaskTitle)).getText().toString());
        row.findViewById(R.id.ListViewTaskMessage_tvAccept).performClick();
        waitWithServices(() -> {
            for (int i = 0; i < SynergyService.of(server.store).tasks.length(); i++) {
                JSONObject task = SynergyService.of(server.store).tasks.getJSONObject(i);
                if (task.getString("showId").equals("T1001")) {
                    return task.getInt("tStatus") == 1;
                }
            }
            return false;
        });
    }
}
