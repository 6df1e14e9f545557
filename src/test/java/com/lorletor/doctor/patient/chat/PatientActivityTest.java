/*
 * Opens a patient's overview screen for the logged-in doctor and follows two paths from it: the
 * basic profile and the follow button. The basic tab starts a ContentActivity, which the test
 * builds from that intent. The test then waits for the profile fields and taps the phone number to
 * check the dial intent. The follow test changes patient 3001's followers for this test only and
 * loads the patient filter cache. It then unfollows through the overview and checks the server
 * record, the button and the cache entry. Patient 3004 shows the screen for a patient who cannot
 * be followed.
 */
package com.lorletor.doctor.patient.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.patient.PatientTestBase;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.record.ContentActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PatientActivityTest extends PatientTestBase {

    private static PatientActivity open(String patientId) {
        // The patient id is the only extra, so the overview is opened without going through the
        // patient list.
        return Robolectric.buildActivity(PatientActivity.class, new Intent().putExtra("patientId", patientId)).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void basicProfileShowsTheAdmissionRecordAndCallsThePatient() throws Exception {
        loginAs("100001");
        PatientActivity overview = open("3001");
        Touch.tap(overview.findViewById(R.id.rb_basic));
        Intent next = nextStarted(overview);
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        final ContentActivity content = Robolectric.buildActivity(ContentActivity.class, next).setup().get();
        // The profile loads asynchronously; a non-empty name marks it as filled in before the
        // other fields are read.
        settle(() -> text(content, R.id.fragmentPatientInfo_tv_name).length() > 0);
        // once loaded the page scrolls to its top (PatientInfoFragment.showPatientInfo: smoothScrollTo, 250 ms); a finger that lands
        // while it scrolls only stops the scroll, so the user taps the page at rest
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        assertEquals("男|62岁", text(content, R.id.fragmentPatientInfo_tv_sex_age));
        assertEquals("主要诊断：2型糖尿病", text(content, R.id.fragmentPatientInfo_tv_main_diagnose));
        assertEquals("次要诊断：高脂血症;脂肪肝", text(content, R.id.fragmentPatientInfo_tv_diagnose));
        assertEquals("紧急联系人：陈晓东", text(content, R.id.fragmentPatientInfo_tv_contacts_name));
        assertEquals("服务团队：糖尿病管理团队", text(content, R.id.fragmentPatientInfo_tv_team));

        Touch.tap(content.findViewById(R.id.fragmentPatientInfo_tv_phone));
        Intent call = nextStarted(content);
        // ACTION_CALL with a tel: URI asks to dial the number directly rather than opening the
        // dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13600136001", call.getDataString());
    }

    @Test
    public void overviewUnfollowsAndNeedsAPresentServiceToFollow() throws Exception {
        // With two followers, unfollowing must leave exactly one, here 2002, which shows that only
        // one id is removed.
        change(3001, "attentionStaffIds", new JSONArray("[\"2001\",\"2002\"]"));
        loginAs("100001");
        // The cache is loaded and awaited first, so the overview finds 3001 there and the unfollow
        // can update that entry.
        PatientFilterCache.getInstance().getPatients();
        settle(() -> PatientFilterCache.getInstance().findByUserId("3001") != null);
        final PatientActivity followed = open("3001");
        // An attached adapter marks the overview as loaded before the follow button is tapped.
        settle(() -> ((RecyclerView) followed.findViewById(R.id.recyclerview)).getAdapter() != null);
        Touch.tap(followed.findViewById(R.id.iv_attention));
        settle(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"2002\"]", patient(3001).getJSONArray("attentionStaffIds").toString());
        assertFalse(followed.findViewById(R.id.iv_attention).isSelected());
        // The cache entry changes in place; no reload of the patient list is needed for the new
        // status to show.
        assertEquals(2, PatientFilterCache.getInstance().findByUserId("3001").attentionStatus);

        final PatientActivity notMine = open("3004");
        // Half alpha marks that the overview has finished setting up the follow button for 3004,
        // so the listener and tab checks below run on the final state.
        settle(() -> notMine.findViewById(R.id.iv_attention).getAlpha() == 0.5f);
        assertFalse(notMine.findViewById(R.id.iv_attention).hasOnClickListeners());
        assertEquals(View.GONE, notMine.findViewById(R.id.rb_healthplan).getVisibility());
    }
}
