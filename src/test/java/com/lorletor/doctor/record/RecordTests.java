package com.lorletor.doctor.record;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.patient.chat.PatientActivity;
import com.lorletor.doctor.record.view.PickValueView;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import standin.RecordService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the record tests share: the seeded doctor logged in, screens started and waited on, wheels turned.
 */
public abstract class RecordTests extends AppTestBase {

    /** the doctor 100001 logged in: the session that the app's login call leaves (as LoginActivity keeps it) */
    public static void loggedIn() throws Exception {
        final String[] info = new String[1];
        UserApi.staffLogin(new LoadingCallback() {
            @Override
            public void onResult(String data, String code, String message) {
                info[0] = data;
            }
        }, "100001", "abc123");
        waitFor(() -> info[0] != null);
        UserSession.setUserInfo(JsonUtils.fromJson(info[0], UserInfo.class));
    }

    public static RecordService records() {
        return RecordService.of(server.store);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** the patient's overview with the Intent that the patient list's Navigator.startPatientActivity builds */
    public static PatientActivity overview(String patient) {
        final Intent[] opened = new Intent[1];
        Navigator.startPatientActivity(new android.content.ContextWrapper(app()) {
            @Override
            public void startActivity(Intent intent) {
                opened[0] = intent;
            }
        }, patient);
        return start(PatientActivity.class, opened[0]);
    }

    /** the patient's record (健康档案 on the overview), on the tab it opens first */
    public static ContentActivity record(String patient) throws Exception {
        PatientActivity overview = overview(patient);
        Touch.tap(overview.findViewById(R.id.rb_healthrecord));
        ContentActivity record = startNext(overview, ContentActivity.class);
        // no tab is open until the record's titles have come (MedicalRecordsFragment.loadRecordTitles): the user waits for the first page
        waitFor(() -> ((android.widget.RadioGroup) record.findViewById(R.id.rg_record)).getCheckedRadioButtonId() != View.NO_ID);
        return record;
    }

    /** the add-record list from the record's data tab (监测, its 添加记录) */
    public static AddRecordActivity addRecord(String patient) throws Exception {
        ContentActivity record = record(patient);
        click(record, R.id.rb_data);
        waitFor(() -> record.findViewById(R.id.iv_add_record) != null);
        Touch.tap(record.findViewById(R.id.iv_add_record));
        return startNext(record, AddRecordActivity.class);
    }

    /** an indicator's measure screen as the patient's add-record list opens it from its row 测<name> */
    public static MeasureActivity measureFromList(String patient, String name) throws Exception {
        AddRecordActivity add = addRecord(patient);
        tapRow((ListView) add.findViewById(R.id.lv_add_record), "测" + name);
        return startNext(add, MeasureActivity.class);
    }

    /** taps the first row of the list that shows text */
    public static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (findText(Touch.row(list, i), text) != null) {
                Touch.tap(Touch.row(list, i));
                return;
            }
        }
        org.junit.Assert.fail("no row " + text);
    }

    /** starts the screen that the given one started last */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        org.junit.Assert.assertEquals(type.getName(), next[0].getComponent().getClassName());
        return start(type, next[0]);
    }

    /** the first shown TextView in view whose text contains text, or null */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
    }

    /** turns the wheel of a column (0 left, 1 middle, 2 right) of a value picker to value (shown as is or with a leading zero), as a user's swipe does */
    public static void turn(PickValueView view, int column, Object value) {
        NumberPicker picker = (NumberPicker) ((ViewGroup) view.getChildAt(2 * column)).getChildAt(1);
        int old = picker.getValue();
        List<String> shown = Arrays.asList(picker.getDisplayedValues());
        int index = shown.indexOf(String.valueOf(value));
        picker.setValue(index < 0 ? shown.indexOf("0" + value) : index);
        view.onValueChange(picker, old, picker.getValue());
    }

    /** the box with this id that holds the view: the entry a user taps around a row's text */
    public static View box(View view, int id) {
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static void click(Activity activity, int id) {
        Touch.tap(inView(activity.findViewById(id)));
    }

    /** the view, the strip or page that scrolls it first dragged by a finger until its centre shows (Touch.inView) */
    public static View inView(View view) {
        return Touch.inView(view);
    }
}
