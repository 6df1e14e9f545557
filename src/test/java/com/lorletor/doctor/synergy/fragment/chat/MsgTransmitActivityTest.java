/*
 * Covers forwarding content to colleagues over the IM server. In the first test, a received text
 * is long-pressed in the workbench's adviser chat and forwarded through the contacts picker, and a
 * second client logged in as user 1002 checks what arrives. In the second, a work note's id is
 * handed in through the web bridge and shared to a picked work group, and the send button does
 * nothing until something is picked. Each activity is built by hand from the intent the previous
 * screen started, and picker results are handed back through the shadow's receiveResult.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.common.bridge.WebJsBridge;
import com.lorletor.doctor.workbench.HelperChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ImClient;

import static com.lorletor.doctor.Screens.text;
import static com.lorletor.doctor.chat.ChatActivityTest.received;
import static com.lorletor.doctor.chat.ChatActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MsgTransmitActivityTest extends IMTestBase {

    @Test
    public void aMessageIsForwardedToTheColleaguesPickedFromTheContacts() throws Exception {
        // the adviser's message, forwarded from the workbench's adviser chat
        StaffSession.signIn(server.store, "100001");
        server.im.send("1002", "1001", "Text", "餐后血糖11.2");
        Touch.tap(connect().findViewById(R.id.WorkFragment_ivAdviser));
        HelperChatActivity chat = Robolectric.buildActivity(HelperChatActivity.class, started()).setup().get();
        shows(chat, "餐后血糖11.2");
        View bubble = text(chat, "餐后血糖11.2");
        // The text view itself does not take long clicks, so the loop climbs to the nearest
        // ancestor that does, the bubble owning the long-press menu.
        while (!bubble.isLongClickable()) {
            bubble = (View) bubble.getParent();
        }
        Touch.longPress(bubble);
        // The long press shows a popup menu, and its resend item starts the forward screen.
        Touch.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.PopupWindowListViewMenu_tvMsgResend));
        MsgTransmitActivity transmit = Robolectric.buildActivity(MsgTransmitActivity.class, started()).setup().get();

        Touch.tap(transmit.findViewById(R.id.tv_contacts));
        // The contacts screen is started for a result, so its intent is taken from that queue; the
        // same intent is reused below to route the result back.
        Intent contacts = shadowOf(transmit).getNextStartedActivityForResult().intent;
        MsgTransmitSeconedActivity second = Robolectric.buildActivity(MsgTransmitSeconedActivity.class, contacts).setup().get();
        waitWithServices(() -> text(second, "我的同事") != null);
        Touch.tap(((View) text(second, "我的同事").getParent()).findViewById(R.id.ListViewSelectPersonGroup_cbSelect));
        // The back press ends the picker and sets its result, which holds the picked group;
        // receiveResult then hands that code and intent to the forward screen, as the system
        // would.
        second.onBackPressed();
        shadowOf(transmit).receiveResult(contacts, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());

        // The client logs in before the send so the forwarded message reaches it live.
        ImClient colleague = ImClient.login(server.im, "1002");
        Touch.tap(transmit.findViewById(R.id.tv_creat));
        assertEquals("餐后血糖11.2", received(colleague, "Text").getString("content"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        colleague.closeBlocking();
    }

    @Test
    public void aNoteGoesToTheWorkGroupsPickedAndNotWhileNoneIs() throws Exception {
        StaffSession.signIn(server.store, "100001");
        // a note's web page hands its id to the app (WebJsBridge.sendWorkNotesId)
        new WebJsBridge(connect()).sendWorkNotesId("802");
        MsgTransmitSeconedActivity share = Robolectric.buildActivity(MsgTransmitSeconedActivity.class, started()).setup().get();
        waitWithServices(() -> text(share, "专家组") != null);
        TextView send = ((ViewHeadBar) share.findViewById(R.id.ActivityBaseHead_viewHeadBar)).tvRight;
        // 发送 with nobody picked is off: the touch sends nothing and the screen stays
        Touch.tap(send);
        // Waiting until no requests are in flight rules out a send still under way before the test
        // asserts that the screen stayed open.
        waitFor(() -> requestsInFlight() == 0);
        assertFalse(share.isFinishing());

        ImClient colleague = ImClient.login(server.im, "1002");
        Touch.tap(((View) text(share, "专家组").getParent()).findViewById(R.id.ListViewSelectPersonGroup_cbSelect));
        // With one group picked, the button's label carries the count, 1.
        assertEquals("发送(1)", send.getText().toString());
        Touch.tap(send);
        // The note travels as a News message whose content is JSON; its title comes from the
        // server's record for note 802.
        assertEquals("低血糖的识别与处理", new JSONObject(received(colleague, "News").getString("content")).getString("title"));
        waitWithServices(share::isFinishing);
        colleague.closeBlocking();
    }
}
