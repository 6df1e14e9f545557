package com.lorletor.doctor.workbench;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lorletor.doctor.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FlupActivityTest extends WorkbenchTestBase {

    @Before
    public void loggedIn() throws Exception {
        login("100001");
    }

    /** FlupActivity as the patient's chat starts it (Navigator.startFlupWithUsers): the patient given, the templates of surveyType to choose */
    private static FlupActivity fromChat(String surveyType) throws Exception {
        Intent intent = new Intent(app(), FlupActivity.class).putExtra("isShowPatientSelectFragment", false)
                .putExtra("surveyType", surveyType).putStringArrayListExtra("userIds", new ArrayList<>(Arrays.asList("3001")));
        FlupActivity flup = Robolectric.buildActivity(FlupActivity.class, intent).setup().get();
        ExpandableListView templates = flup.findViewById(R.id.elv_moudles);
        waitFor(() -> templates.getExpandableListAdapter() != null);
        return flup;
    }

    /** the message of the dialog shown last (the sending shows a loading dialog first) */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static int sentRecords(String surveyMoudleId) {
        int count = 0;
        for (JSONObject record : held().surveyRecords) {
            count += "3001".equals(record.optString("userId")) && surveyMoudleId.equals(record.optString("surveyMoudleId"))
                    && "0".equals(record.optString("status")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void followUpFormIsSentToThePatient() throws Exception {
        FlupActivity flup = fromChat("1");
        ExpandableListView templates = flup.findViewById(R.id.elv_moudles);
        ExpandableListAdapter adapter = templates.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        templates.expandGroup(0);
        adapter.getChildView(0, 0, true, null, templates).performClick();
        flup.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "随访表发送成功".equals(latestMessage()));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(true, flup.isFinishing());
        assertEquals(1, sentRecords("401"));
    }

    @Test
    public void inquiryOffersInquiryFormsAndNeedsOneChosen() throws Exception {
        FlupActivity flup = fromChat("4");
        ExpandableListView templates = flup.findViewById(R.id.elv_moudles);
        ExpandableListAdapter adapter = templates.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        flup.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择随访模板", ShadowToast.getTextOfLatestToast());
        adapter.getChildView(0, 0, true, null, templates).performClick();
        flup.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "问诊表发送成功".equals(latestMessage()));
        assertEquals(1, sentRecords("403"));
    }
}
