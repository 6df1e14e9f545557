package com.lorletor.doctor.synergy.task.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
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
        // 张明's app is on (his card comes live, as on his phone) when 李华's app adds a task for him: the stand-in pushes its card to both
        MainActivity main = synergyTab();
        StaffSession.signIn(server.store, "100002");
        String[] showId = new String[1];
        TaskApi.addTask(new LoadingCallback() {
            @Override
            public void onResult(String data, String code, String message) {
                showId[0] = data;
            }
        }, 1, "复查王磊肺功能", "1001", "3003|", "2026-12-20 09:00", "0", "2026-12-21 18:00", "0", "", "", 0, "501", 0, "1", 0);
        waitFor(() -> showId[0] != null);
        StaffSession.signIn(server.store, "100001");
        ImClient creator = ImClient.login(server.im, "1002");
        // his own card, in the stream before he logs in
        long creatorsCard = 0;
        for (JSONObject message : server.im.messages) {
            creatorsCard = "1002".equals(message.optString("toLoginName")) && "WorkTask@APP".equals(message.optString("fromLoginName")) ? message.getLong("msgId") : creatorsCard;
        }

        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.lv_session);
        waitWithServices(() -> sessions.getAdapter().getItemCount() > 0);
        Touch.tapRow(sessions, 0);
        TaskMessageActivity messages = open(TaskMessageActivity.class);
        RecyclerView cards = (RecyclerView) messages.findViewById(R.id.ActivityTaskMessage_recyclerView);
        waitWithServices(() -> cards.getAdapter().getItemCount() == 1);
        View row = Touch.row(cards, 0);
        assertEquals("复查王磊肺功能", ((TextView) row.findViewById(R.id.ListViewTaskMessage_tvTaskTitle)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ListViewTaskMessage_tvAccept).getVisibility());
        Touch.tap(row.findViewById(R.id.ListViewTaskMessage_tvAccept));
        waitWithServices(() -> SynergyService.of(server.store).taskMessages.stream().anyMatch(m -> m.optString("tShowId").equals(showId[0])));

        // his card is the same card with the new status: no more 接受|拒绝
        waitWithServices(() -> {
            // the screen redraws an updated card 100 ms later (TaskMessageActivity.onMessageCallBack)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            cards.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1000, 3000);
            return cards.getAdapter().getItemCount() == 1
                    && cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ListViewTaskMessage_llAccept).getVisibility() == View.GONE;
        });
        // the creator's app gets his own card again, under its msgId, accepted by 张明
        JSONObject again = ChatActivityTest.received(creator, "Event");
        assertEquals(creatorsCard, again.getLong("msgId"));
        JSONObject card = new JSONObject(again.getString("content"));
        assertEquals("1|1|张明|复查王磊肺功能", card.getInt("eventMsgType") + "|" + card.getInt("status") + "|" + card.getString("senderName") + "|" + card.getString("title"));
        JSONObject task = null;
        for (int i = 0; i < SynergyService.of(server.store).tasks.length(); i++) {
            if (SynergyService.of(server.store).tasks.getJSONObject(i).getString("showId").equals(showId[0])) {
                task = SynergyService.of(server.store).tasks.getJSONObject(i);
            }
        }
        assertEquals(1, task.getInt("tStatus"));
        // the operation row names who accepted
        JSONObject operation = null;
        for (JSONObject message : SynergyService.of(server.store).taskMessages) {
            operation = message.getString("tShowId").equals(showId[0]) && message.getInt("tMessageType") == 0 ? message : operation;
        }
        assertEquals("张明|接受了任务", operation.getString("createUserName") + "|" + operation.getString("tContent"));
        creator.closeBlocking();
    }
}
