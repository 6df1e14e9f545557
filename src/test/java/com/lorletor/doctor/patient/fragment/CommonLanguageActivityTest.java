/*
 * Tests the common-phrase screen, which holds a list fragment and an editing fragment. It covers
 * adding a phrase, returning one as the result, sticking, editing and deleting through the swipe
 * menu, and paging. Each test logs an account in and opens the screen once the list shows rows.
 * The phrases of accounts 100001 and 100002 are copied as text before each test and written back
 * after it, because the tests change them on the server.
 */
package com.lorletor.doctor.patient.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.patient.PatientTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommonLanguageActivityTest extends PatientTestBase {

    /**
     * Slot 0 holds account 100001's phrases and slot 1 account 100002's, as JSON text.
     */
    private final String[] seeded = new String[2];

    /** Each test starts from the seeded phrases. */
    @Before
    public void keepPhrases() throws Exception {
        // The copy is saved as text, so later changes to the server's array cannot alter it.
        seeded[0] = held("100001").toString();
        seeded[1] = held("100002").toString();
    }

    @After
    public void restorePhrases() throws Exception {
        server.store.account("logonAcct", "100001").put("commonLanguages", new JSONArray(seeded[0]));
        server.store.account("logonAcct", "100002").put("commonLanguages", new JSONArray(seeded[1]));
    }

    private static JSONArray held(String account) throws Exception {
        return server.store.account("logonAcct", account).getJSONArray("commonLanguages");
    }

    private CommonLanguageActivity open(String account) throws Exception {
        loginAs(account);
        final CommonLanguageActivity activity = Robolectric.buildActivity(CommonLanguageActivity.class).setup().get();
        // Waits for the first page, so every test starts from a loaded list.
        settle(() -> list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView list(CommonLanguageActivity activity) {
        // The list lives in commonLanguageFragment's view, not in the activity's own layout.
        return (RecyclerView) activity.commonLanguageFragment.getView().findViewById(R.id.rv_list);
    }

    private static void headRight(android.support.v4.app.Fragment fragment) {
        // The head bar's right side acts per fragment: in the list it opens the editor, in the
        // editor it saves, as the tests use it.
        Touch.tap(((ViewHeadBar) fragment.getView().findViewById(R.id.ActivityBaseHead_viewHeadBar)).getRightLayout());
    }

    @Test
    public void newPhraseIsSavedOnTopAndInsertedWhenTapped() throws Exception {
        final CommonLanguageActivity activity = open("100002");
        assertEquals(Arrays.asList("请记得明天上午来院复诊。"), texts(list(activity), R.id.tv_content));

        headRight(activity.commonLanguageFragment);
        // idle lets the switch to newLanguageFragment finish before its edit box is read.
        idle();
        ((EditText) activity.newLanguageFragment.getView().findViewById(R.id.edit_content)).setText("检查结果已出，请查看。");
        headRight(activity.newLanguageFragment);
        settle(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("检查结果已出，请查看。", "请记得明天上午来院复诊。"), texts(list(activity), R.id.tv_content));
        // The new phrase is also stored first on the server, matching the list's order.
        assertEquals("检查结果已出，请查看。", held("100002").getJSONObject(0).getString("content"));

        Touch.tapRow(list(activity), 0);
        // Tapping a row returns that phrase with RESULT_OK and finishes the screen.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("检查结果已出，请查看。", shadowOf(activity).getResultIntent().getStringExtra(""));
    }

    /** Swipes the row at position open and taps its menu item. */
    private static void menu(CommonLanguageActivity activity, int position, int item) throws Exception {
        // swipeLeft leaves the menu fully open after its looper time, so the item in the row at
        // position can then be tapped.
        swipeLeft(list(activity), position);
        tap(list(activity), row(list(activity), position).findViewById(item));
    }

    @Test
    public void swipeMenuSticksEditsAndDeletesPhrasesOnTheServer() throws Exception {
        final CommonLanguageActivity activity = open("100001");
        // Sticking the third row moves it to the top, both in the list and at index 0 on the
        // server.
        menu(activity, 2, R.id.tv_up);
        settle(() -> texts(list(activity), R.id.tv_content).get(0).startsWith("饮食"));
        assertEquals("饮食注意少油少盐，适量运动。", held("100001").getJSONObject(0).getString("content"));

        menu(activity, 1, R.id.tv_edit);
        idle();
        EditText edit = (EditText) activity.newLanguageFragment.getView().findViewById(R.id.edit_content);
        // The editor opens with the chosen phrase filled in, here the row at position 1.
        assertEquals("请按时服药，每天监测空腹血糖。", edit.getText().toString());
        edit.setText("请按时服药。");
        headRight(activity.newLanguageFragment);
        settle(() -> "请按时服药。".equals(texts(list(activity), R.id.tv_content).get(1)));
        assertEquals("请按时服药。", held("100001").getJSONObject(1).getString("content"));

        // Deleting row 0 removes the stuck phrase and leaves the edited phrase and the remaining
        // seeded one in that order.
        menu(activity, 0, R.id.tv_del);
        settle(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals(2, held("100001").length());
        assertEquals(Arrays.asList("请按时服药。", "您好，请上传最近一周的血糖记录。"), texts(list(activity), R.id.tv_content));
    }

    @Test
    public void phrasesComeInPagesOfTwentyWhileScrolling() throws Exception {
        // 24 phrases on top of the one seeded for 100002 make 25, more than one page of 20.
        for (int i = 1; i <= 24; i++) {
            held("100002").put(new JSONObject().put("userCommonLanguageId", "p" + i).put("content", "常用语" + i));
        }
        final CommonLanguageActivity activity = open("100002");
        // Only the first page of 20 is loaded when the screen opens.
        assertEquals(20, list(activity).getAdapter().getItemCount());
        // the user scrolls the list up with a finger
        Touch.drag(list(activity), 0, -list(activity).getHeight() / 2f);
        // The second page adds the last 5, for 25 rows, and the last one is 常用语24.
        settle(() -> list(activity).getAdapter().getItemCount() == 25);
        assertEquals("常用语24", texts(list(activity), R.id.tv_content).get(24));
    }
}
