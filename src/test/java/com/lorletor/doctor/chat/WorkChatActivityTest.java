/*
 * Checks a mention in a group chat. Typing "@" starts AtPersonActivity, and the person it returns
 * is written into the input as "@nickname ". The sent text then reaches a colleague's client with
 * the mention in its info field. A picture follows, and the colleague's reply must show in the
 * chat.
 */
package com.lorletor.doctor.chat;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.fragment.chat.AtPersonActivity;

import org.json.JSONObject;
import org.junit.Test;

import standin.ImClient;

import static com.lorletor.doctor.chat.ChatActivityTest.workChat;
import static com.lorletor.doctor.chat.ChatActivityTest.received;
import static com.lorletor.doctor.chat.ChatActivityTest.send;
import static com.lorletor.doctor.chat.ChatActivityTest.sendPicture;
import static com.lorletor.doctor.chat.ChatActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkChatActivityTest extends IMTestBase {

    @Test
    public void aMentionTextAndPictureReachTheGroupAndTheAnswerShows() throws Exception {
        // The colleague's message in group 501@SuperGroup is what opens the chat from the session
        // list.
        WorkChatActivity chat = workChat("1002", "501@SuperGroup", "今天的病例看了吗");
        ImClient colleague = ImClient.login(server.im, "1002");

        EditText input = (EditText) chat.findViewById(R.id.edt_chat_input);
        input.setText("@");
        // The caret is set after the "@", and idle() then runs pending main-thread work, after
        // which the person picker should be among the started activities.
        input.setSelection(1);
        idle();
        Intent at = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(AtPersonActivity.class.getName(), at.getComponent().getClassName());
        shadowOf(chat).receiveResult(at, Activity.RESULT_OK,
                new Intent().putExtra("choose_person", new JSONObject().put("userName", "1002").put("nickName", "李华").toString()));
        assertEquals("@李华 ", input.getText().toString());
        // The input already holds "@李华 ", so the text sent is the mention followed by the message.
        send(chat, input.getText() + "明天查房");
        JSONObject text = received(colleague, "Text");
        assertEquals("@李华 明天查房", text.getString("content"));
        assertEquals("501@SuperGroup", text.getString("fromLoginName"));
        // info holds the mention as login name and nickname joined by "@", here 1002@李华.
        assertTrue(text.getString("info").contains("1002@李华"));

        sendPicture(chat);
        // Only the Image frame's arrival is checked, not its content.
        received(colleague, "Image");
        colleague.send("501@SuperGroup", "Text", "收到");
        shows(chat, "收到");
        colleague.closeBlocking();
    }
}
