/*
 * Checks the chat with the adviser opened from the workbench. A second IM client, logged in as
 * account 1002, receives the doctor's text and picture, and its reply must appear on the doctor's
 * screen. Finally the layout must keep the message list above the sender bar.
 */
package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import standin.ImClient;

import static com.lorletor.doctor.Screens.photo;
import static com.lorletor.doctor.chat.ChatActivityTest.received;
import static com.lorletor.doctor.chat.ChatActivityTest.send;
import static com.lorletor.doctor.chat.ChatActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelperChatActivityTest extends IMTestBase {

    @Test
    public void theAdviserGetsTextAndPictureAndTheAnswerShows() throws Exception {
        // The doctor's account is signed in before connect(), so the IM connection is made for
        // that account.
        StaffSession.signIn(server.store, "100001");
        MainActivity main = connect();
        Touch.tap(main.findViewById(R.id.WorkFragment_ivAdviser));
        Intent started = started();
        assertEquals(HelperChatActivity.class.getName(), started.getComponent().getClassName());
        HelperChatActivity chat = Robolectric.buildActivity(HelperChatActivity.class, started).setup().get();
        // Logs in as the adviser on the same IM server, so it can receive what the doctor sends
        // from this chat.
        ImClient adviser = ImClient.login(server.im, "1002");

        send(chat, "3床患者请随访");
        assertEquals("3床患者请随访", received(adviser, "Text").getString("content"));

        Touch.tap(chat.findViewById(R.id.btn_chat_more));
        // the panel shows once the keyboard is down, a moment later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Touch.tap(chat.findViewById(R.id.chat_photo));
        // The photo entry starts the album for a result; the test answers that request itself.
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageItem item = new ImageItem();
        item.path = photo("ward.jpg");
        // The screen takes the chosen picture from the static selection list, so the list is
        // cleared first, dropping images left by earlier tests in the same process, and then given
        // exactly one item.
        ImageSelection.selectedImages.clear();
        ImageSelection.selectedImages.add(item);
        // The result intent is empty because the picture comes through the selection list.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent());
        received(adviser, "Image");

        // The reply is addressed to 1001, the doctor's IM login.
        adviser.send("1001", "Text", "好的，今天下午随访");
        shows(chat, "好的，今天下午随访");
        // the messages come first, the sender bar under them
        View messages = chat.findViewById(R.id.rv_chat);
        View bar = chat.findViewById(R.id.msgSenderView);
        int[] messagesAt = new int[2];
        int[] barAt = new int[2];
        messages.getLocationInWindow(messagesAt);
        bar.getLocationInWindow(barAt);
        // The list's bottom edge, its top y plus its height, must not pass the bar's top y; any
        // overlap fails.
        assertTrue(messagesAt[1] + messages.getHeight() <= barAt[1]);
        // Closes the adviser's connection so it does not carry over into the next test.
        adviser.closeBlocking();
    }
}
