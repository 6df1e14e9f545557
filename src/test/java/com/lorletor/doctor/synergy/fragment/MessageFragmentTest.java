package com.lorletor.doctor.synergy.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.chat.WorkChatActivity;
import com.lorletor.doctor.synergy.task.activity.TaskMessageActivity;

import org.junit.Test;

import static com.lorletor.doctor.patient.fragment.SessionFragmentTest.sessions;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageFragmentTest extends IMTestBase {

    /** swipes the row open to the left, then taps the option */
    private static void option(RecyclerView list, int row, int option) {
        View item = Touch.row(list, row);
        Touch.drag(item, -500, 0);
        // the row slides open in 150 ms
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Touch.tap(item.findViewById(option));
    }

    @Test
    public void colleagueConversationsAreMutedDeletedAndOpenTheChat() throws Exception {
        server.im.send("1002", "1001", "Text", "病历已看");
        // and a call of his that the app, still off, missed (the record an unanswered call leaves)
        server.im.send("1002", "1001", "Voip", "{\"fromUid\":\"1002\",\"toUid\":\"1001\",\"audioLength\":-2,\"videoLength\":0}");
        server.im.send("1002", "501@SuperGroup", "Text", "明天查房");
        server.im.send("3001", "G3001@SuperGroup", "Text", "患者群的消息");
        // the work-task entry first, then the group and the colleague; no patient group
        RecyclerView list = sessions(2, 3);
        Touch.relayout(list);
        assertEquals("对方取消", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_content)).getText().toString());
        // only a group can be muted; the work-task entry shows no mute icon nor dot
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_notify).getVisibility());
        View tasks = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(false, tasks.findViewById(R.id.ivMsgNotice).isShown() || tasks.findViewById(R.id.red_point).isShown());

        option(list, 1, R.id.tv_notify);
        waitFor(() -> server.im.session("1001", "501@SuperGroup").getInt("muteNotification") == 1);
        option(list, 2, R.id.tv_del);
        waitFor(() -> server.im.session("1001", "1002") == null);
        waitWithServices(() -> list.getAdapter().getItemCount() == 2);

        Touch.tapRow(list, 1);
        Intent chat = started();
        assertEquals(WorkChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("501@SuperGroup", chat.getStringExtra("oppositeName"));
        // back from the chat a while later (two taps close in time and place would be one double tap)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.tapRow(list, 0);
        assertEquals(TaskMessageActivity.class.getName(), started().getComponent().getClassName());
    }
}
