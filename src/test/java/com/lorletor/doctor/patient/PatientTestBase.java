package com.lorletor.doctor.patient;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.patient.filteView.FilterState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patients tab's tests: a seeded doctor logged in, as the login reply makes it, and a wait that
 * also lets the main looper's clock run (the patient lists arrive through RxBus.postDelayed2).
 */
public abstract class PatientTestBase extends AppTestBase {

    /** The filters are the app's process-wide state: each test starts as the app does. */
    @Before
    public void clearFilters() {
        FilterState.getInstance().reset();
    }

    /** Logs the seeded account in (its login reply: user, staff, permissions) and returns it. */
    public static UserInfo loginAs(String account) throws Exception {
        JSONObject seeded = server.store.account("logonAcct", account);
        JSONObject info = new JSONObject(seeded.getJSONObject("info").toString());
        JSONArray permissions = new JSONArray();
        for (Iterator<String> keys = seeded.getJSONObject("permissions").keys(); keys.hasNext(); ) {
            String key = keys.next();
            permissions.put(new JSONObject().put("key", key).put("value", seeded.getJSONObject("permissions").getString(key)));
        }
        info.put("userPermission", new JSONObject().put("list", permissions));
        UserSession.setUserInfo(JsonUtils.fromJson(info.toString(), UserInfo.class));
        return UserSession.getUserInfo();
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Waits, as the user does, until the progress dialog the app shows while loading is gone. */
    public static void loaded() throws Exception {
        settle(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The row at position of a list, scrolled into view and laid out. */
    public static View row(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        settle(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text each row of the list shows in its view textId, or (0) its first text (rows without it left out). */
    public static List<String> texts(RecyclerView list, int textId) throws Exception {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = textId == 0 ? firstText(row(list, i)) : (TextView) row(list, i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** A finger's tap on target, a view inside a row of the list, at its centre through the window. */
    public static void tap(RecyclerView list, View target) throws Exception {
        Touch.tap(target);
        settle(() -> true);
    }

    /** A finger's swipe to the left across the row at position, which uncovers its swipe menu. */
    public static void swipeLeft(RecyclerView list, int position) throws Exception {
        View row = Touch.row(list, position);
        Touch.drag(row, -row.getWidth() / 2f + 1, 0);
        // the row slides the rest of the way open in 150 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private final List<Object[]> changed = new ArrayList<>();

    /** Changes a field of the seeded patient userId as the stand-in holds it, for this test only. */
    public void change(int userId, String field, Object value) throws Exception {
        JSONObject patient = patient(userId);
        changed.add(new Object[]{patient, field, patient.opt(field)});
        patient.put(field, value);
    }

    @After
    public void restorePatients() throws Exception {
        for (int i = changed.size() - 1; i >= 0; i--) {
            ((JSONObject) changed.get(i)[0]).put((String) changed.get(i)[1], changed.get(i)[2]);
        }
    }

    /** The seeded patient userId as the stand-in holds it. */
    public static JSONObject patient(int userId) {
        return server.store.patient(String.valueOf(userId));
    }
}
