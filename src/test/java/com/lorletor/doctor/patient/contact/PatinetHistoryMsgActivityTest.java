package com.lorletor.doctor.patient.contact;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Rows;
import com.lorletor.doctor.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.lorletor.doctor.Screens.text;
import static com.lorletor.doctor.chat.ChatActivityTest.patientChat;
import static org.junit.Assert.assertEquals;

public class PatinetHistoryMsgActivityTest extends IMTestBase {

    @Test
    public void theChatsHistoryListsTheGroupsMembersAndOpensOnesMessages() throws Exception {
        ChatActivity chat = patientChat("3001", "血糖又高了");
        waitFor(() -> "3001".equals(chat.getPatientId()));
        chat.findViewById(R.id.iv_history).performClick();
        Intent started = started();
        assertEquals(PatinetHistoryMsgActivity.class.getName(), started.getComponent().getClassName());

        PatinetHistoryMsgActivity history = Robolectric.buildActivity(PatinetHistoryMsgActivity.class, started).setup().get();
        waitWithServices(() -> text(history, "医生团队(2)") != null);
        RecyclerView members = (RecyclerView) history.findViewById(R.id.rv_list);
        Rows.layout(members);
        TextView name = members.findViewHolderForAdapterPosition(members.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.tv_name);
        assertEquals("李华", name.getText().toString());
        Rows.tap(members, members.getAdapter().getItemCount() - 1);
        Intent memberHistory = started();
        assertEquals(MebHistoryMsgActivity.class.getName(), memberHistory.getComponent().getClassName());
        assertEquals("1002", memberHistory.getStringExtra("memberId"));
    }
}
