/*
 * Walks the former-patient screens. A category screen's old-patient button opens the list of
 * former patients, a patient's row opens their past consultations, and a consultation's row opens
 * its messages, which are read from that consultation's IM group. history() builds the category
 * activity, taps its old-patient button and builds HistoryPatientActivity from the intent that tap
 * starts. The first test connects IM first and clears all IM state at its end. The second test
 * checks the package and single tabs, and the empty page a group screen shows when it has no
 * former patients.
 */
package com.lorletor.doctor.patient.patient;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;
import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StartedServices;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.patient.PatientTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.lorletor.doctor.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HistoryPatientActivityTest extends PatientTestBase {

    /**
     * All three history screens use the same recyclerview id, so one helper serves each of them.
     */
    private static RecyclerView list(android.app.Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    @Test
    public void formerPackagePatientsLeadToTheirPastConsultations() throws Exception {
        // IM is restarted and connected first, because the final screen reads the consultation's
        // messages through IM.
        IMMessageManager.getInstance().endIM();
        loginAs("100001");
        Robolectric.buildActivity(MainActivity.class).setup();
        IMTestBase.waitUntilConnected();
        final HistoryPatientActivity history = history(ChargePatientActivity.class);
        settle(() -> list(history).getAdapter() != null);
        assertEquals(Arrays.asList("赵敏"), texts(list(history), R.id.tv_patient));

        Touch.tapRow(list(history), 0);
        Intent next = nextStarted(history);
        assertEquals(HistorySessionActivity.class.getName(), next.getComponent().getClassName());
        final HistorySessionActivity sessions = Robolectric.buildActivity(HistorySessionActivity.class, next).setup().get();
        settle(() -> list(sessions).getAdapter() != null);
        assertEquals(Arrays.asList("糖尿病管理团队"), texts(list(sessions), R.id.tv_name));

        // a row at a finger's height (48dp)
        assertTrue(Touch.row(list(sessions), 0).getHeight() >= 48 * sessions.getResources().getDisplayMetrics().density);
        Touch.tapRow(list(sessions), 0);
        next = nextStarted(sessions);
        assertEquals(HistoryMessageActivity.class.getName(), next.getComponent().getClassName());
        // The consultation's row passes its IM group name as the oppositeName extra.
        assertEquals("H3004A@SuperGroup", next.getStringExtra("oppositeName"));
        // the consultation's messages come from its IM group
        HistoryMessageActivity messages = Robolectric.buildActivity(HistoryMessageActivity.class, next).setup().get();
        // Polls with services running until both messages of the consultation have been loaded and
        // shown.
        IMTestBase.waitWithServices(() -> text(messages, "晚饭减少主食，一周后再测") != null && text(messages, "张医生，我这周空腹血糖在7左右") != null);
        // Stops services and clears the IM session and files, so later tests start without this
        // connection.
        StartedServices.stopAll();
        IMMessageManager.getInstance().endIM();
        IMUtil.getInstance().deleteFile();
        IMUtil.getInstance().resert();
    }

    /** the former patients of a category screen (paid, group), through its 历史用户 */
    private static HistoryPatientActivity history(Class<? extends Activity> category) throws Exception {
        Activity screen = Robolectric.buildActivity(category).setup().get();
        Touch.tap(screen.findViewById(R.id.iv_old_patient));
        // The history screen is built from the intent the tap started, so it gets the category
        // screen's extras.
        final HistoryPatientActivity history = Robolectric.buildActivity(HistoryPatientActivity.class, nextStarted(screen)).setup().get();
        loaded();
        return history;
    }

    @Test
    public void historyTabsSwitchBetweenPackageAndSingleAndShowWhenThereIsNone() throws Exception {
        loginAs("100002");
        final HistoryPatientActivity paid = history(ChargePatientActivity.class);
        assertEquals(Arrays.asList("刘秀英"), texts(list(paid), R.id.tv_patient));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) paid.findViewById(R.id.tablayout)).getChildAt(0);
        // Child 1 of the tab strip is the second tab; the list switches from one former patient to
        // another.
        Touch.tap(tabs.getChildAt(1));
        settle(() -> texts(list(paid), R.id.tv_patient).equals(Arrays.asList("王磊")));

        HistoryPatientActivity group = history(GroupPatientActivity.class);
        // With no former group patients, the empty page shows and the tab bar is hidden.
        assertEquals(View.VISIBLE, group.findViewById(R.id.defaultPageView).getVisibility());
        assertEquals(View.GONE, group.findViewById(R.id.tablayout).getVisibility());
    }
}
