/*
 * Drives the doctor's care screens end to end on Robolectric after logging in as user 100001. It
 * covers the care list opened from the workbench, composing person and group cares, a voice care
 * started from a patient chat, and a health course forwarded as care. Each test taps real views
 * and builds the next activity from the intent the last one started. Pick and camera results are
 * handed back with receiveResult, so the composer sees what a picker or the camera would return.
 * Outcomes are checked on screen and in the server's held cares, which hold one care before any
 * send.
 */
package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.lorletor.doctor.PatientChat;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.contact.PatientContactSelectActivity;
import com.lorletor.doctor.patient.model.PatientWithFilte;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CareListActivityTest extends WorkbenchTestBase {

    @Before
    public void loggedIn() throws Exception {
        login("100001");
    }

    private static JSONObject newestCare() {
        // The last stored care is the one just sent; with no cares the index would be -1 and get
        // would fail.
        return held().cares.get(held().cares.size() - 1);
    }

    private static int cards(RecyclerView list) {
        // Gives 0 while the list has no adapter yet, so a wait on the card count can start before
        // the first load without a null dereference.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** stands in for the camera: writes a photo where the camera was asked to, and returns OK */
    private static void takePhoto(Activity activity) throws Exception {
        // Takes the composer's pending request; the assert fails if the next activity started for
        // a result is anything but image capture.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo must land at the EXTRA_OUTPUT path the composer chose, because the result
        // below carries no data intent.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A blank 40 by 30 RGB image is enough to make a real JPEG file for the upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** the doctor's cares, opened from the workbench's 医生关怀 after the 患者 tab's 联系人 has loaded the patients */
    private static ActivityController<CareListActivity> careList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView workbench = main.findViewById(R.id.WorkFragment_gvFunctions);
        // The workbench grid must show all 7 functions before cell 5, the sixth, is tapped.
        waitFor(() -> workbench.getCount() == 7);
        tapText(main, "患者");
        tapText(main, "联系人");
        // The contacts tab saves the patients to the LitePal store; the test waits until all 3 are
        // saved and the filter cache has stopped loading, so no load is still running when the
        // care screens open.
        waitFor(() -> DataSupport.findAll(PatientWithFilte.class).size() == 3 && !PatientFilterCache.getInstance().isLoading());
        tapText(main, "工作台");
        Touch.tapRow(workbench, 5);
        ActivityController<CareListActivity> careList = Robolectric.buildActivity(CareListActivity.class, nextStarted(main)).setup();
        RecyclerView list = careList.get().findViewById(R.id.recyclerview);
        // With only the seeded care, exactly 1 card appears once the list has loaded.
        waitFor(() -> cards(list) == 1);
        return careList;
    }

    /** 新建 and one of its two kinds: 个人关怀 (tv_person) or 群组关怀 (tv_group) */
    private static SetCareMessageActivity compose(CareListActivity careList, int kind) throws Exception {
        // The head bar's right button opens the new-care popup; kind is the view id of its person
        // or group item.
        tapHeadRight(careList);
        Touch.tap(latestPopup().getContentView().findViewById(kind));
        return Robolectric.buildActivity(SetCareMessageActivity.class, nextStarted(careList)).setup().get();
    }

    @Test
    public void careWithTextAndAPhotoIsSentToAPatientFromTheWorkbench() throws Exception {
        ActivityController<CareListActivity> careList = careList();
        RecyclerView list = careList.get().findViewById(R.id.recyclerview);
        SetCareMessageActivity compose = compose(careList.get(), R.id.tv_person);
        Touch.tap(compose.findViewById(R.id.iv_add_care));
        // The add button starts the patient picker for a result, and that same intent builds the
        // picker here.
        ShadowActivity.IntentForResult forPatients = shadowOf(compose).getNextStartedActivityForResult();
        PatientContactSelectActivity picker = Robolectric.buildActivity(PatientContactSelectActivity.class, forPatients.intent).setup().get();
        pickPatient(picker, "陈建国");
        Touch.tap(picker.findViewById(R.id.tv_finish));
        // Hands the picker's own result code and result intent to the composer, as the system does
        // when the picker returns.
        shadowOf(compose).receiveResult(forPatients.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked patient's name fills the recipient field.
        assertEquals("陈建国", ((EditText) compose.findViewById(R.id.tv_patient)).getText().toString());
        ((EditText) compose.findViewById(R.id.edt_care_content)).setText("最近血糖偏高，注意饮食，按时复查。");
        Touch.tap(compose.findViewById(R.id.img_add));
        // This item of the image popup leads to the camera request that takePhoto answers.
        Touch.tap(latestPopup().getContentView().findViewById(R.id.tv_popwindow_add_meeting));
        takePhoto(compose);
        // The head bar's right button sends; the test then waits for the composer to finish before
        // reading the server's state.
        tapHeadRight(compose);
        waitFor(compose::isFinishing);

        JSONObject care = newestCare();
        assertEquals("最近血糖偏高，注意饮食，按时复查。", care.getString("careCon"));
        // Patient 3001 is the one picked by name above.
        assertEquals("3001", care.getJSONArray("userIds").getString(0));
        String photo = care.getJSONArray("careImg").getString(0);
        // The text after the last slash is the stored file's name; a URL ending in /a.jpg gives
        // a.jpg.
        String name = photo.substring(photo.lastIndexOf('/') + 1);
        assertTrue(server.store.files.containsKey(name));
        // The most recent upload must be tagged usercare.
        assertEquals("usercare", server.store.uploads.get(server.store.uploads.size() - 1).getString("type"));

        // Pausing and resuming the list is expected to reload it, now with 2 cards.
        careList.pause().resume();
        waitFor(() -> cards(list) == 2);
        // the new card, at the foot, shows the sent photo
        ImageView shown = Touch.row(list, 1).findViewById(R.id.previewImg1).findViewById(R.id.iv_img);
        // Glide sets its drawable on the view only when the load completes, so the test waits for
        // that type.
        waitFor(() -> shown.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void voiceCareIsRecordedUploadedAndSentToThePatientOfAChat() throws Exception {
        // Opens the chat of patient 3002 and taps the care item of its more panel, which starts
        // the voice care screen.
        PatientChat.tapMore(PatientChat.open("3002"), "关怀");
        CareVoiceActivity care = Robolectric.buildActivity(CareVoiceActivity.class, started()).setup().get();
        // the title: the patient of the chat's group, with sex and age
        assertTrue(com.lorletor.doctor.Screens.text(care, "刘秀英（女，55）") != null);
                // With nothing recorded, send must refuse with a toast and not finish.
                Touch.tap(care.findViewById(R.id.btn_send));
        assertEquals("请至少选择一种关怀方式", ShadowToast.getTextOfLatestToast());

        View record = care.findViewById(R.id.btn_record);
        // the recorder times the press by the wall clock, which Touch's held press (the looper's clock) does not move
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone: the recorder's file holds what was said
        Files.write(new File(AudioRecordPlayUtil.getInstance().getOutputFileName()).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        // A real 1.2 s pause, so the recorder's wall-clock duration agrees with the up event
        // stamped at down plus 1200.
        Thread.sleep(1200);
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> "语音保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The 1200 ms recording is expected to show as 1″.
        assertEquals("1″", ((TextView) care.findViewById(R.id.tv_msg)).getText().toString());
        Touch.tap(care.findViewById(R.id.btn_send));
        waitFor(care::isFinishing);
        assertEquals("关怀发送成功", ShadowToast.getTextOfLatestToast());

        JSONObject sent = newestCare();
        // The voice care goes to the patient of the chat that was opened.
        assertEquals("3002", sent.getJSONArray("userIds").getString(0));
        String voice = sent.getString("voice");
        // The file named by the voice URL must be in the server's store.
        assertTrue(server.store.files.containsKey(voice.substring(voice.lastIndexOf('/') + 1)));
        // The most recent upload must be tagged recordSound.
        assertEquals("recordSound", server.store.uploads.get(server.store.uploads.size() - 1).getString("type"));
    }

    @Test
    public void groupCareNeedsARecipientBeforeItIsSent() throws Exception {
        // A group care opened from the list, with text but no recipient yet.
        SetCareMessageActivity compose = compose(careList().get(), R.id.tv_group);
        ((EditText) compose.findViewById(R.id.edt_care_content)).setText("年底门诊时间调整通知");
        tapHeadRight(compose);
        // Pending work is run first, so a send that had started would show by now.
        idle();
        assertEquals(false, compose.isFinishing());
        // Still only the seeded care, so nothing was sent.
        assertEquals(1, held().cares.size());

        Touch.tap(compose.findViewById(R.id.iv_add_care));
        ShadowActivity.IntentForResult forGroups = shadowOf(compose).getNextStartedActivityForResult();
        SelectCareGroupActivity groups = Robolectric.buildActivity(SelectCareGroupActivity.class, forGroups.intent).setup().get();
        RecyclerView groupList = groups.findViewById(R.id.recyclerview);
        // The group selector lists 2 groups once loaded.
        waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getItemCount() == 2);
        // each group ticked at its box
        Touch.tap(Touch.row(groupList, 0).findViewById(R.id.cb_select));
        Touch.tap(Touch.row(groupList, 1).findViewById(R.id.cb_select));
        Touch.tap(groups.findViewById(R.id.tv_finish));
        shadowOf(compose).receiveResult(forGroups.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        tapHeadRight(compose);
        waitFor(compose::isFinishing);
        JSONObject care = newestCare();
        // Both ticked groups are sent as teams.
        assertEquals(2, care.getJSONArray("teams").length());
        // The two teams hold 3 members between them.
        assertEquals(3, care.getJSONArray("members").length());
        // A group care carries no userIds; optJSONArray gives null when the key is absent.
        assertNull(care.optJSONArray("userIds"));
    }

    @Test
    public void aCourseIsComposedAsCareWithItsTitleAndText() throws Exception {
        // Health course 202 is forwarded through its share popup's care item and the first entry
        // of the list that item shows.
        Intent intent = new Intent(app(), com.lorletor.doctor.healthclass.activity.HealthClassDetailActivity.class).putExtra("classId", "202");
        Activity course = Robolectric.buildActivity(com.lorletor.doctor.healthclass.activity.HealthClassDetailActivity.class, intent).setup().get();
        Touch.tap(course.findViewById(R.id.activityHealthClassDetail_iv_forward));
        Touch.tap(latestPopup().getContentView().findViewById(R.id.ll_guanhuai));
        Touch.tapRow((android.widget.ListView) latestPopup().getContentView().findViewById(R.id.lv_select), 0);
        SetCareMessageActivity compose = Robolectric.buildActivity(SetCareMessageActivity.class, nextStarted(course)).setup().get();
        TextView title = compose.findViewById(R.id.tv_title);
        // The course title fills in after setup, so the test waits for it.
        waitFor(() -> "家庭血压测量要点".equals(title.getText().toString()));
        assertTrue(((TextView) compose.findViewById(R.id.tv_content)).getText().toString().startsWith("每天固定时间、坐位休息5分钟后测量"));
        // For a course care the rel_xuanjiao block must be visible.
        assertEquals(View.VISIBLE, compose.findViewById(R.id.rel_xuanjiao).getVisibility());
    }
}
