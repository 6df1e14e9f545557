/*
 * Tests the chat's history screen for a patient group: the member list, opening one member's
 * messages, the picture tab's time labels, and the at-me tab for a colleague's mention. Both tests
 * open patient 3001's chat, wait until it knows the patient id, and tap the history icon. The
 * second test first has a colleague send a mention over IM.
 */
package com.lorletor.doctor.patient.contact;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrelor.imkit.db.dao.MessageDao;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.lorletor.doctor.Screens.text;
import static com.lorletor.doctor.chat.ChatActivityTest.patientChat;
import static com.lorletor.doctor.chat.ChatActivityTest.shows;
import static org.junit.Assert.assertEquals;

public class PatinetHistoryMsgActivityTest extends IMTestBase {

    @Test
    public void theChatsHistoryListsTheGroupsMembersAndOpensOnesMessages() throws Exception {
        ChatActivity chat = patientChat("3001", "血糖又高了");
        // The history icon needs the chat to know its patient, so the tap waits for getPatientId.
        waitFor(() -> "3001".equals(chat.getPatientId()));
        Touch.tap(chat.findViewById(R.id.iv_history));
        Intent started = started();
        assertEquals(PatinetHistoryMsgActivity.class.getName(), started.getComponent().getClassName());

        PatinetHistoryMsgActivity history = Robolectric.buildActivity(PatinetHistoryMsgActivity.class, started).setup().get();
        // The header text 医生团队(2) appearing marks the members as loaded.
        waitWithServices(() -> text(history, "医生团队(2)") != null);
        RecyclerView members = (RecyclerView) history.findViewById(R.id.rv_list);
        // The last adapter position is used, so the test reads whichever member comes last, here
        // 李华 with id 1002.
        View last = Touch.row(members, members.getAdapter().getItemCount() - 1);
        assertEquals("李华", ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
        Touch.tap(last);
        Intent memberHistory = started();
        assertEquals(MebHistoryMsgActivity.class.getName(), memberHistory.getComponent().getClassName());
        assertEquals("1002", memberHistory.getStringExtra("memberId"));

        // a picture the server sends is dated by its clientMsgId: sent now, it shows today's time
        long msgId = server.im.send("1002", "G3001@SuperGroup", "Image", "{\"fileUrl\":\"/files/ward.jpg\",\"thumbnail\":\"/files/ward.jpg\"}");
        // The picture tab reads from the local message store, so the wait is for MessageDao to
        // hold the message first.
        waitWithServices(() -> MessageDao.getInstance().getMessageItem(msgId) != null);
        Touch.tap(history.findViewById(R.id.ActivityMessageHistory_rbPic));
        idle();
        GridView pictures = (GridView) history.findViewById(R.id.gv_message_record_pic);
        // The first cell is built straight from the grid's adapter, without waiting for layout.
        View picture = pictures.getAdapter().getView(0, null, pictures);
        // The expected label formats msgId with the same HH:mm pattern in the default time zone,
        // for example 14:05 for a message sent at 14:05.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(msgId)),
                ((TextView) picture.findViewById(R.id.tv_message_record_pic_time)).getText().toString());
    }

    @Test
    public void aColleaguesMentionInTheAppsFormShowsUnderAtMe() throws Exception {
        ChatActivity chat = patientChat("3001", "血糖又高了");
        waitFor(() -> "3001".equals(chat.getPatientId()));
        // 李华 mentions 张明 the way the app sends a mention: "uid@nickName"
        standin.ImClient colleague = standin.ImClient.login(server.im, "1002");
        // The atUsers entry 1001@张明 names the logged-in doctor, user 1001, so the message counts
        // as a mention of them.
        org.json.JSONObject info = new org.json.JSONObject().put("userName", "1002").put("nickName", "李华")
                .put("atUsers", new org.json.JSONArray().put("1001@张明"));
        // info goes inside the message as a JSON string, not as a nested object.
        colleague.send(new org.json.JSONObject().put("type", "Text").put("fromLoginName", "1002").put("toLoginName", "G3001@SuperGroup")
                .put("content", "@张明 请看今天的血糖").put("clientMsgId", System.currentTimeMillis())
                .put("createDate", System.currentTimeMillis()).put("info", info.toString()).toString());
        // Waiting until the chat shows the text means the app has stored the message before
        // history is opened.
        shows(chat, "@张明 请看今天的血糖");

        Touch.tap(chat.findViewById(R.id.iv_history));
        PatinetHistoryMsgActivity history = Robolectric.buildActivity(PatinetHistoryMsgActivity.class, started()).setup().get();
        Touch.tap(history.findViewById(R.id.ActivityMessageHistory_rbMe));
        // The mention appears only under the at-me tab tapped above, so finding its text shows the
        // tab's filter matched it.
        waitWithServices(() -> text(history, "@张明 请看今天的血糖") != null);
        colleague.closeBlocking();
    }
}
