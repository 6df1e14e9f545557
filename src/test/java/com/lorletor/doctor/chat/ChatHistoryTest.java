package com.lorletor.doctor.chat;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.PatientChat;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.patient.PatientTestBase;
import com.talbetix.imchat.chatview.ChatListView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import standin.ImClient;

import static com.lorletor.doctor.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The consultation's older messages page in, and a message is withdrawn (撤回). */
public class ChatHistoryTest extends IMTestBase {

    /** the patient's consultation as the app opens it: the message tab's row, the patient's page, its service */
    private static ChatActivity chat() throws Exception {
        PatientTestBase.loginAs("100001");
        return PatientChat.fromConversations();
    }

    @Test
    public void olderMessagesPageInWithNoneLost() throws Exception {
        // one page (20) and one more, with msgIds one apart (the server's msgId clock set ahead of the time):
        // the page before the oldest shown asks from its msgId - 1
        java.lang.reflect.Field clock = standin.ImService.class.getDeclaredField("lastMsgId");
        clock.setAccessible(true);
        clock.setLong(server.im, clock.getLong(server.im) + 2000);
        // what the consultation already holds (the server lives through the class: the other test's messages)
        long older = server.im.messages.stream().filter(m -> "G3001@SuperGroup".equals(m.optString("toLoginName"))).count();
        long first = server.im.send("3001", "G3001@SuperGroup", "Text", "消息1");
        for (int i = 2; i <= 21; i++) {
            server.im.send("3001", "G3001@SuperGroup", "Text", "消息" + i);
        }
        assertEquals(first + 1, server.im.messages.get(server.im.messages.size() - 20).getLong("msgId"));
        ChatActivity chat = chat();
        RecyclerView rows = (RecyclerView) chat.findViewById(R.id.rv_chat);
        waitWithServices(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
        ChatListView messages = (ChatListView) chat.findViewById(R.id.chatListView);
        // a pull on the list: the host can't play the pull's finished animation that calls this
        messages.onRefresh();
        waitWithServices(() -> rows.getAdapter().getItemCount() == older + 21);
        // the user scrolls up to the page that came in
        rows.scrollToPosition((int) older);
        ChatActivityTest.shows(chat, "消息1");
    }

    @Test
    public void aWithdrawnMessageIsReplacedOnBothSides() throws Exception {
        server.im.send("3001", "G3001@SuperGroup", "Text", "血糖又高了");
        ChatActivity chat = chat();
        ImClient patient = ImClient.login(server.im, "3001");
        ChatActivityTest.send(chat, "空腹多少？");
        long msgId = ChatActivityTest.received(patient, "Text").getLong("msgId");
        waitWithServices(() -> com.ixrelor.imkit.db.dao.MessageDao.getInstance().getMessageItem(msgId) != null);

        Touch.longPress(text(chat, "空腹多少？"));
        Touch.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.PopupWindowListViewMenu_tvMsgWithdraw));
        JSONObject resend = new JSONObject(ChatActivityTest.received(patient, "ReSend").getString("content"));
        assertEquals(msgId, resend.getLong("msgId"));
        assertEquals("张明撤回了一条消息", resend.getString("content"));
        // the user waits: the chat redraws a changed row half a second later
        waitWithServices(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return text(chat, "张明撤回了一条消息") != null;
        });
        patient.closeBlocking();
    }
}
