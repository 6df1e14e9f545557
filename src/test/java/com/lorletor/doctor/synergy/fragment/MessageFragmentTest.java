package com.lorletor.doctor.synergy.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.chat.WorkChatActivity;
import com.lorletor.doctor.synergy.task.activity.TaskMessageActivity;

import org.junit.Test;

import static com.lorletor.doctor.Rows.layout;
import static com.lorletor.doctor.Rows.option;
import static com.lorletor.doctor.Rows.tap;
import static com.lorletor.doctor.patient.fragment.SessionFragmentTest.sessions;
import static org.junit.Assert.assertEquals;

public class MessageFragmentTest extends IMTestBase {

    @Test
    public void colleagueConversationsAreMutedDeletedAndOpenTheChat() throws Exception {
        server.im.send("1002", "1001", "Text", "病历已看");
        server.im.send("1002", "501@SuperGroup", "Text", "明天查房");
        server.im.send("3001", "G3001@SuperGroup", "Text", "患者群的消息");
        // the work-task entry first, then the group and the colleague; no patient group
        RecyclerView list = sessions(2, 3);
        layout(list);
        // only a group can be muted
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_notify).getVisibility());

        option(list, 1, R.id.tv_notify);
        waitFor(() -> server.im.session("1001", "501@SuperGroup").getInt("muteNotification") == 1);
        option(list, 2, R.id.tv_del);
        waitFor(() -> server.im.session("1001", "1002") == null);
        waitWithServices(() -> list.getAdapter().getItemCount() == 2);

        tap(list, 1);
        Intent chat = started();
        assertEquals(WorkChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("501@SuperGroup", chat.getStringExtra("oppositeName"));
        tap(list, 0);
        assertEquals(TaskMessageActivity.class.getName(), started().getComponent().getClassName());
    }
}
