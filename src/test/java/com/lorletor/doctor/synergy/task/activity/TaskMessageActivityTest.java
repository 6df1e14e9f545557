package com.lorletor.doctor.synergy.task.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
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
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ImClient;
import standin.StandInServer;
import standin.SynergyService;

import static org.junit.Assert.assertEquals;

public class TaskMessageActivityTest extends SynergyScreens {

    /** 张明's task stream holds only the cards of the test's own tasks */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        server = StandInServer.start(0);
    }

    /** 李华's app adds a task for 张明: the stand-in pushes its card to both; its showId */
    private static String addTask(String title) throws Exception {
        StaffSession.signIn(server.store, "100002");
        String[] showId = new String[1];
        TaskApi.addTask(new LoadingCallback() {
            @Override
            public void onResult(String data, String code, String message) {
                showId[0] = data;
            }
        }, 1, title, "1001", "3003|", "2026-12-20 09:00", "0", "2026-12-21 18:00", "0", "", "", 0, "501", 0, "1", 0);
        waitFor(() -> showId[0] != null);
        StaffSession.signIn(server.store, "100001");
        return showId[0];
    }

    /** 张明's task messages from the collaboration tab, once they show this many cards */
    private static RecyclerView cards(MainActivity main, int count) throws Exception {
        RecyclerView sessions = (RecyclerView) main.findViewById(R.id.lv_session);
        waitWithServices(() -> sessions.getAdapter().getItemCount() > 0);
        Touch.tapRow(sessions, 0);
        RecyclerView cards = (RecyclerView) open(TaskMessageActivity.class).findViewById(R.id.ActivityTaskMessage_recyclerView);
        waitWithServices(() -> cards.getAdapter().getItemCount() == count);
        return cards;
    }

    private static JSONObject task(String showId) throws Exception {
        JSONObject task = null;
        for (int i = 0; i < SynergyService.of(server.store).tasks.length(); i++) {
            if (SynergyService.of(server.store).tasks.getJSONObject(i).getString("showId").equals(showId)) {
                task = SynergyService.of(server.store).tasks.getJSONObject(i);
            }
        }
        return task;
    }

    @Test
    public void aNewTasksCardIsAcceptedFromTheNotificationsAndItsCreatorIsTold() throws Exception {
        // 张明's app is on (his card comes live, as on his phone) when 李华's app adds a task for him
        MainActivity main = synergyTab();
        String[] showId = {addTask("复查王磊肺功能")};
        ImClient creator = ImClient.login(server.im, "1002");
        // his own card, in the stream before he logs in
        long creatorsCard = 0;
        for (JSONObject message : server.im.messages) {
            creatorsCard = "1002".equals(message.optString("toLoginName")) && "WorkTask@APP".equals(message.optString("fromLoginName")) ? message.getLong("msgId") : creatorsCard;
        }

        RecyclerView cards = cards(main, 1);
        View row = Touch.row(cards, 0);
        assertEquals("复查王磊肺功能", ((TextView) row.findViewById(R.id.ListViewTaskMessage_tvTaskTitle)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ListViewTaskMessage_tvAccept).getVisibility());
        Touch.tap(row.findViewById(R.id.ListViewTaskMessage_tvAccept));
        waitWithServices(() -> SynergyService.of(server.store).taskMessages.stream().anyMatch(m -> m.optString("tShowId").equals(showId[0])));

        // his card is the same card with the new status: no more 接受|拒绝
        waitWithServices(() -> {
            // the screen redraws an updated card 100 ms later (TaskMessageActivity.onMessageCallBack)
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            return cards.getAdapter().getItemCount() == 1
                    && Touch.row(cards, 0).findViewById(R.id.ListViewTaskMessage_llAccept).getVisibility() == View.GONE;
        });
        // the creator's app gets his own card again, under its msgId, accepted by 张明
        JSONObject again = ChatActivityTest.received(creator, "Event");
        assertEquals(creatorsCard, again.getLong("msgId"));
        JSONObject card = new JSONObject(again.getString("content"));
        assertEquals("1|1|张明|复查王磊肺功能", card.getInt("eventMsgType") + "|" + card.getInt("status") + "|" + card.getString("senderName") + "|" + card.getString("title"));
        assertEquals(1, task(showId[0]).getInt("tStatus"));
        // the operation row names who accepted
        JSONObject operation = null;
        for (JSONObject message : SynergyService.of(server.store).taskMessages) {
            operation = message.getString("tShowId").equals(showId[0]) && message.getInt("tMessageType") == 0 ? message : operation;
        }
        assertEquals("张明|接受了任务", operation.getString("createUserName") + "|" + operation.getString("tContent"));
        creator.closeBlocking();
    }

    @Test
    public void twoCardsAreRefusedInTurnEachWithItsReason() throws Exception {
        MainActivity main = synergyTab();
        String[] showIds = {addTask("复查王磊肺功能"), addTask("王磊戒烟随访")};
        RecyclerView cards = cards(main, 2);
        String[] reasons = {"本周出差", "已转呼吸科"};
        for (int i = 0; i < 2; i++) {
            Touch.tap(Touch.row(cards, i).findViewById(R.id.ListViewTaskMessage_tvRefuse));
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.DialogRefuse_etMsg)).setText(reasons[i]);
            Touch.tap(dialog.findViewById(R.id.DialogRefuse_tvSubmit));
            String showId = showIds[i];
            waitWithServices(() -> task(showId).getInt("tStatus") == -1);
        }
        // each operation row names its own task's reason
        for (JSONObject message : SynergyService.of(server.store).taskMessages) {
            assertEquals("拒绝了任务：" + reasons[message.getString("tShowId").equals(showIds[0]) ? 0 : 1], message.getString("tContent"));
        }
    }
}
