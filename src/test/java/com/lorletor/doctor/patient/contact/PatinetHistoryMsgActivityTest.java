package com.lorletor.doctor.patient.contact;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrelor.imkit.db.dao.MessageDao;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Rows;
import com.lorletor.doctor.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.lorletor.doctor.Screens.text;
import static com.lorletor.doctor.chat.ChatActivityTest.open;
import static org.junit.Assert.assertEquals;

public class PatinetHistoryMsgActivityTest extends IMTestBase {

    @Test
    public void theChatsHistoryListsTheGroupsMembersAndOpensOnesMessages() throws Exception {
        ChatActivity chat = open(ChatActivity.class, "G3001@SuperGroup");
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

        // a picture the server sends is dated by its clientMsgId: sent now, it shows today's time
        long msgId = server.im.send("1002", "G3001@SuperGroup", "Image", "{\"fileUrl\":\"/files/ward.jpg\",\"thumbnail\":\"/files/ward.jpg\"}");
        waitWithServices(() -> MessageDao.getInstance().getMessageItem(msgId) != null);
        history.findViewById(R.id.ActivityMessageHistory_rbPic).performClick();
        idle();
        GridView pictures = (GridView) history.findViewById(R.id.gv_message_record_pic);
        View picture = pictures.getAdapter().getView(0, null, pictures);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(msgId)),
                ((TextView) picture.findViewById(R.id.tv_message_record_pic_time)).getText().toString());
    }
}
