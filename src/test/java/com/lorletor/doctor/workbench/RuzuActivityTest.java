/*
 * Sets join dates so that only patient 3001 joined this week. The test then opens the screen and
 * checks that the list holds only that patient and that the header shows a week range as two
 * month.day dates. Tapping the row must open the patient screen for 3001.
 */
package com.lorletor.doctor.workbench;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.patient.PatientTestBase;
import com.lorletor.doctor.patient.chat.PatientActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class RuzuActivityTest extends PatientTestBase {

    @Test
    public void patientsWhoJoinedThisWeekAreListedAndOpen() throws Exception {
        // Today's date always lies in the current week, while the other two dates are years old
        // and must be left out of the list.
        change(3001, "joinDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        change(3002, "joinDate", "2020-01-01");
        change(3003, "joinDate", "2020-01-02");
        loginAs("100001");
        final RuzuActivity ruzu = Robolectric.buildActivity(RuzuActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) ruzu.findViewById(R.id.recyclerview);
        settle(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("陈建国"), texts(list, R.id.tv_patient));
        // The pattern checks only the "MM.dd-MM.dd" form, not the actual days, so the test passes
        // on whatever day it runs.
        assertEquals(true, ((TextView) ruzu.findViewById(R.id.tv_time)).getText().toString().matches("本周入组：\\d\\d\\.\\d\\d-\\d\\d\\.\\d\\d"));

        Touch.tapRow(list, 0);
        Intent next = nextStarted(ruzu);
        assertEquals(PatientActivity.class.getName(), next.getComponent().getClassName());
        // The row passes the patient's id as a string extra.
        assertEquals("3001", next.getStringExtra("patientId"));
    }
}
