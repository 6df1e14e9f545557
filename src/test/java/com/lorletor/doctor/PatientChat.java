package com.lorletor.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.chat.ChatActivity;
import com.lorletor.doctor.patient.chat.PatientActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

import static com.lorletor.doctor.IMTestBase.started;
import static com.lorletor.doctor.IMTestBase.waitWithServices;
import static org.robolectric.Shadows.shadowOf;

/**
 * A patient's chat as a doctor opens it from the main screen (an IMTestBase test): the patient's
 * message in the patients tab's conversations, the patient's overview, the service's session.
 */
public final class PatientChat {

    private PatientChat() {
    }

    public static ChatActivity open(String patientId) throws Exception {
        return open(patientId, "医生您好");
    }

    /** the patient writes this text first */
    public static ChatActivity open(String patientId, String text) throws Exception {
        AppTestBase.server.im.send(patientId, "G" + patientId + "@SuperGroup", "Text", text);
        return fromConversations();
    }

    /** the latest conversation of the patients tab, the patient's overview, the first service's chat */
    public static ChatActivity fromConversations() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(AppTestBase.app(), MainActivity.class).putExtra("page", 1)).setup().get();
        IMTestBase.waitUntilConnected();
        RecyclerView conversations = (RecyclerView) main.findViewById(R.id.lv_session);
        waitWithServices(() -> conversations.getAdapter().getItemCount() > 0);
        Touch.tapRow(conversations, 0);
        PatientActivity overview = Robolectric.buildActivity(PatientActivity.class, started()).setup().get();
        RecyclerView services = (RecyclerView) overview.findViewById(R.id.recyclerview);
        waitWithServices(() -> services.getAdapter() != null && services.getAdapter().getItemCount() > 0);
        Touch.tapRow(services, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started()).setup().get();
        waitWithServices(() -> chat.getPatientId() != null);
        return chat;
    }

    /** taps an entry of the chat's more panel, swiping to the panel's second page (常用语 and what follows) when it lies there */
    public static void tapMore(android.app.Activity chat, String title) {
        Touch.tap(chat.findViewById(R.id.btn_chat_more));
        // the panel opens in an animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View entry = (View) Screens.text(chat, title).getParent();
        int[] at = new int[2];
        entry.getLocationInWindow(at);
        if (at[0] >= entry.getRootView().getWidth()) {
            View panel = chat.findViewById(R.id.view_chatmore);
            Touch.drag(panel, -panel.getWidth() / 2f, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // the pager ends its page turn as it draws (computeScroll), which the host does not do by itself
            View root = panel.getRootView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        Touch.tap(entry);
    }
}
