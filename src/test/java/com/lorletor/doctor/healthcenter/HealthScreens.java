package com.lorletor.doctor.healthcenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.bean.TaskRemind;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the health centre's screen tests do as a user: log in, open the task lists, read and click rows, pass results back. */
public class HealthScreens {

    /** Logs a seeded doctor in: the session holds what a login answers (info and permissions). */
    public static UserInfo logIn(Store store, String logonAcct) throws Exception {
        JSONObject account = store.account("logonAcct", logonAcct);
        JSONArray permissions = new JSONArray();
        for (Iterator<String> keys = account.getJSONObject("permissions").keys(); keys.hasNext(); ) {
            String key = keys.next();
            permissions.put(new JSONObject().put("key", key).put("value", account.getJSONObject("permissions").getString(key)));
        }
        JSONObject info = new JSONObject(account.getJSONObject("info").toString())
                .put("userPermission", new JSONObject().put("list", permissions));
        UserInfo userInfo = JsonUtils.fromJson(info.toString(), UserInfo.class);
        UserSession.setUserInfo(userInfo);
        return userInfo;
    }

    /** the workbench's task screen of one type, opened from the main screen's to-do summary */
    public static TaskActivity openTasks(String type) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView todo = (ListView) main.findViewById(R.id.lv_list);
        final int[] row = {-1};
        AppTestBase.waitFor(() -> {
            for (int i = 0; todo.getAdapter() != null && i < todo.getCount(); i++) {
                row[0] = type.equals(((TaskRemind) todo.getItemAtPosition(i)).functionCode) ? i : row[0];
            }
            return row[0] >= 0;
        });
        Touch.tapRow(todo, row[0]);
        return Robolectric.buildActivity(TaskActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** the pull list under root, once it shows this many rows (the loading footer not counted; -1: some rows) */
    public static ListView loadedList(View root, final int rows) throws Exception {
        return loadedList((PullToRefreshListView) root.findViewById(R.id.plv_pulllist), rows);
    }

    public static ListView loadedList(PullToRefreshListView pullList, final int rows) throws Exception {
        final ListView list = pullList.getRefreshableView();
        AppTestBase.waitFor(() -> list.getAdapter() != null && (rows < 0 ? list.getAdapter().getCount() > list.getFooterViewsCount()
                : list.getAdapter().getCount() - list.getFooterViewsCount() == rows));
        return list;
    }

    /** row position of the list, as the list shows it (scrolled into view) */
    public static View row(ListView list, int position) {
        return Touch.row(list, position);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** the views under root that show text, depth first */
    public static List<View> withText(View root, String text) {
        List<View> found = new ArrayList<>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
        }
        return found;
    }

    /** the screen that from started last for a result, started */
    public static <T extends Activity> T startedForResult(Activity from, Class<T> type) {
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** hands the result that done finished with back to the screen that started it */
    public static void returnResult(Activity to, Activity done) {
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** in the doctor popup that opens, picks the first doctor and confirms; gives the doctor's name */
    public static String chooseFirstDoctor() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AppTestBase.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_pop_choice) != null);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        final ViewGroup doctors = (ViewGroup) popup.findViewById(R.id.rv_pop_choice);
        AppTestBase.waitFor(() -> doctors.getChildCount() > 0);
        View doctor = doctors.getChildAt(0);
        Touch.tap(doctor);
        Touch.tap(popup.findViewById(R.id.iv_pop_sure));
        return text(doctor, R.id.ListItemChooseDoctor_tv_doctorName);
    }
}
