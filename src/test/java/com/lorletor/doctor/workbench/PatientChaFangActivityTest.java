/*
 * Opens one patient's rounds records through the navigator and waits for three rows. It then
 * checks that a pending row shows its unfilled time and feedback icon, and that tapping a row
 * starts the detail page with a URL built from the record and staff ids.
 */
package com.lorletor.doctor.workbench;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PatientChaFangActivityTest extends AppTestBase {

    @Test
    public void aPatientsRoundsShowTheirStateAndOpen() throws Exception {
        StaffSession.signIn(server.store, "100001");
        // The search screen is only built, not set up, because it serves just as the context whose
        // started intent the rounds screen is built from.
        SearchPatientActivity search = Robolectric.buildActivity(SearchPatientActivity.class).get();
        Navigator.startPatientChaFang(search, "3001", "陈建国");
        PatientChaFangActivity rounds = Robolectric.buildActivity(PatientChaFangActivity.class, nextStarted(search)).setup().get();
        // The rows arrive from the server asynchronously, hence the wait for all three.
        waitFor(() -> rounds.adapter.getItemCount() == 3);

        android.view.View pending = Touch.row(rounds.recyclerView, 1);
        assertEquals("填写时间：暂未填写", ((TextView) pending.findViewById(R.id.tv_time)).getText().toString());
        // The icon is compared by the resource it was created from, as Robolectric records it.
        assertEquals(R.drawable.ic_feedback, shadowOf(((ImageView) pending.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());

        Touch.tapRow(rounds.recyclerView, 2);
        Intent detail = nextStarted(rounds);
        // The URL is the detail base with recordId and the doctor's staffUserId 1001 appended.
        assertEquals(ApiConfig.RECORD_DETAIL_URL + "recordId=5005&staffUserId=1001", detail.getStringExtra("url"));
        assertEquals("3001", detail.getStringExtra("userId"));
    }
}
