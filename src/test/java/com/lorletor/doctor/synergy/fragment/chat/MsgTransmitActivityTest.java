package com.lorletor.doctor.synergy.fragment.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ImClient;

import static com.lorletor.doctor.Screens.text;
import static com.lorletor.doctor.chat.ChatActivityTest.received;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MsgTransmitActivityTest extends IMTestBase {

    @Test
    public void aMessageIsForwardedToTheColleaguesPickedFromTheContacts() throws Exception {
        server.im.send("3001", "G3001@SuperGroup", "Text", "餐后血糖11.2");
        connect();
        waitWithServices(() -> SessionItem.creatSessionItem("G3001@SuperGroup").getLastMsg() != null);
        MessageItem message = SessionItem.creatSessionItem("G3001@SuperGroup").getLastMsg();
        MsgTransmitActivity transmit = Robolectric.buildActivity(MsgTransmitActivity.class,
                new Intent(app(), MsgTransmitActivity.class).putExtra("MessageItem", message)).setup().get();

        transmit.findViewById(R.id.tv_contacts).performClick();
        Intent contacts = shadowOf(transmit).getNextStartedActivityForResult().intent;
        MsgTransmitSeconedActivity second = Robolectric.buildActivity(MsgTransmitSeconedActivity.class, contacts).setup().get();
        waitWithServices(() -> text(second, "我的同事") != null);
        ((View) text(second, "我的同事").getParent()).findViewById(R.id.ListViewSelectPersonGroup_cbSelect).performClick();
        second.onBackPressed();
        shadowOf(transmit).receiveResult(contacts, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());

        ImClient colleague = ImClient.login(server.im, "1002");
        transmit.findViewById(R.id.tv_creat).performClick();
        assertEquals("餐后血糖11.2", received(colleague, "Text").getString("content"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        colleague.closeBlocking();
    }
}
