/*
 * Tests the doctor's chat screens against the server's IM service. Static helpers open a patient
 * or group chat, type and send text, and pick an album photo. Another helper waits until a message
 * of a given type reaches an ImClient logged in as the other side. The tests check that text,
 * album pictures and camera photos arrive with the group as sender, and that a pushed
 * questionnaire card opens its record page. A receipt message is echoed in the doctor's own chat,
 * and sending fails with a toast once the server is stopped. The group-chat and history tests
 * reuse these helpers.
 */
package com.lorletor.doctor.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.PatientChat;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.patient.fragment.SessionFragmentTest;
import com.lorletor.doctor.synergy.photo.activity.AlbumActivity;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.ImClient;
import standin.StandInServer;

import static com.lorletor.doctor.Screens.photo;
import static com.lorletor.doctor.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends IMTestBase {

    /** the patient's chat as the app opens it once the patient wrote: the patient tab's conversation, the patient's page, its service */
    public static ChatActivity patientChat(String patient, String text) throws Exception {
        // Signs staff account 100001 in on the server's store before PatientChat opens the chat
        // from the patient's message.
        StaffSession.signIn(server.store, "100001");
        return PatientChat.open(patient, text);
    }

    /** a group's chat as the app opens it once a colleague wrote there: the collaboration tab's conversation */
    public static WorkChatActivity workChat(String colleague, String group, String text) throws Exception {
        // The colleague's message puts the group into the session list before its row is tapped.
        server.im.send(colleague, group, "Text", text);
        // Taps row 1 of the list SessionFragmentTest.sessions returns, then builds
        // WorkChatActivity from the intent that tap started.
        Touch.tapRow(SessionFragmentTest.sessions(2, 2), 1);
        return Robolectric.buildActivity(WorkChatActivity.class, started()).setup().get();
    }

    /** types the text and taps send */
    public static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edt_chat_input)).setText(text);
        Touch.tap(chat.findViewById(R.id.iv_chat_text_send));
    }

    /** picks a photo from the album through the more panel's 图片 */
    public static void sendPicture(Activity chat) throws Exception {
        // The 图片 entry starts the album for a result, and the helper answers it as the album
        // would.
        PatientChat.tapMore(chat, "图片");
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = photo("ward.jpg");
        // selectedImages is static, so it is cleared first; an item left over from an earlier test
        // could otherwise be sent too.
        ImageSelection.selectedImages.clear();
        ImageSelection.selectedImages.add(item);
        // The result intent is empty, so the chosen photo travels only through
        // ImageSelection.selectedImages.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent());
    }

    /** the first message of this type the client gets, waited for while the app runs */
    public static JSONObject received(ImClient client, String type) throws Exception {
        // A one-slot array lets the lambda hand out the match, because a lambda can only capture
        // effectively final locals.
        JSONObject[] found = new JSONObject[1];
        waitWithServices(() -> {
            // The scan holds the client's lock, so frames added under that same lock cannot change
            // the list mid-loop.
            synchronized (client) {
                for (JSONObject frame : client.received) {
                    if (type.equals(frame.optString("type"))) {
                        found[0] = frame;
                        return true;
                    }
                }
            }
            return false;
        });
        // Returns the first frame of that type in arrival order, which can be an older frame if
        // the client already held one.
        return found[0];
    }

    /** waits until the chat shows this text */
    public static void shows(Activity chat, String text) throws Exception {
        waitWithServices(() -> text(chat, text) != null);
    }

    @Test
    public void textAndPictureReachThePatientAndTheAnswerShows() throws Exception {
        ChatActivity chat = patientChat("3001", "血糖又高了");
        // Waits until the title shows patient 3001's team before anything is sent.
        waitFor(() -> "陈建国-糖尿病管理团队".equals(((android.widget.TextView) chat.findViewById(R.id.title)).getText().toString()));
        ImClient patient = ImClient.login(server.im, "3001");

        send(chat, "今天血糖多少？");
        JSONObject text = received(patient, "Text");
        assertEquals("今天血糖多少？", text.getString("content"));
        // The patient receives the text from the group G3001@SuperGroup, not from the doctor's own
        // login.
        assertEquals("G3001@SuperGroup", text.getString("fromLoginName"));

        sendPicture(chat);
        JSONObject picture = received(patient, "Image");
        // The Image message's content is JSON, and its fileUrl must be a key in server.im.files,
        // meaning the picture was uploaded before the message was sent.
        assertNotNull(server.im.files.get(new JSONObject(picture.getString("content")).getString("fileUrl")));

        patient.send("G3001@SuperGroup", "Text", "空腹7.2");
        shows(chat, "空腹7.2");
        // closeBlocking ends this client's connection before the next test logs in again.
        patient.closeBlocking();
    }

    @Test
    public void aPhotoTakenInThePatientsChatIsSent() throws Exception {
        ChatActivity chat = patientChat("3001", "血糖又高了");
        // Waiting for getPatientId to be 3001 makes sure the chat has loaded its patient before
        // the camera is used.
        waitFor(() -> "3001".equals(chat.getPatientId()));
        ImClient patient = ImClient.login(server.im, "3001");
        PatientChat.tapMore(chat, "拍照");
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the photo into the file the app named
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // REPLACE_EXISTING lets the copy succeed even if the app has already created the output
        // file.
        java.nio.file.Files.copy(java.nio.file.Paths.get(photo("camera.jpg")), java.nio.file.Paths.get(output.getPath()),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The result carries no data; the app has to find the photo in the file it named.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        JSONObject picture = received(patient, "Image");
        assertNotNull(server.im.files.get(new JSONObject(picture.getString("content")).getString("fileUrl")));
        patient.closeBlocking();
    }

    @Test
    public void aQuestionnaireCardOpensItsFilledRecord() throws Exception {
        ChatActivity chat = patientChat("3001", "随访表填好了");
        // as the server sends a pushed form (FlupActivity) in the doctor's name: record 501 is filled (status 1)
        server.im.send("1001", "G3001@SuperGroup", "Event", new JSONObject().put("type", "surveyPush").put("msg", "糖尿病随访表")
                .put("recordId", 501).put("userId", 3001).toString());
        shows(chat, "糖尿病随访表");
        View card = text(chat, "糖尿病随访表");
        // The card's text view may not be clickable itself, so the loop climbs the parents until
        // one has a click listener.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        Touch.tap(card);
        Intent page = started();
        // The page opens titled 详情, and its url carries recordId 501 from the pushed event
        // together with staffId 2001.
        assertEquals("详情", page.getStringExtra("titleName"));
        assertTrue(page.getStringExtra("url").contains("survey_record.htm?&recordId=501&staffId=2001"));
    }

    @Test
    public void aReceiptMessageReachesThePatientThroughTheServer() throws Exception {
        ChatActivity chat = patientChat("3002", "血压有点高");
        waitFor(() -> "刘秀英-高血压管理团队".equals(((android.widget.TextView) chat.findViewById(R.id.title)).getText().toString()));
        ImClient patient = ImClient.login(server.im, "3002");
        // Choosing 回执消息 in the more panel makes the next send a receipt message.
        PatientChat.tapMore(chat, "回执消息");
        send(chat, "请回复今天的血压");
        JSONObject receipt = received(patient, "Text");
        assertEquals("请回复今天的血压", receipt.getString("content"));
        assertEquals("G3002@SuperGroup", receipt.getString("fromLoginName"));
        // the server sends it in the doctor's name: his own chat shows it too
        shows(chat, "请回复今天的血压");
        patient.closeBlocking();

        // with the server out of reach the doctor is told that the receipt was not sent
        server.stop();
        try {
            send(chat, "明天复诊");
            waitFor(() -> "消息发送失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = StandInServer.start(0);
        }
    }
}
