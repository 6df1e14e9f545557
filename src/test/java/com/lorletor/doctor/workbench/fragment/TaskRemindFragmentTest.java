/*
 * Checks the task summary list on the main screen. It must show ten rows and the counts on the
 * appointment, alert and archive rows. The follow-up and rounds rows must open the task screen
 * with the same count in its pending tab, and the appointment row must open the appointment
 * screen.
 */
package com.lorletor.doctor.workbench.fragment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.appoint.AppointmentActivity;
import com.lorletor.doctor.workbench.TaskActivity;
import com.lorletor.doctor.workbench.WorkbenchTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class TaskRemindFragmentTest extends WorkbenchTestBase {

    @Test
    public void summaryListsWhatWaitsAndOpensIt() throws Exception {
        login("100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = main.findViewById(R.id.lv_list);
        // The rows fill after the summary loads, so the wait covers both the adapter and the full
        // count of ten.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        TextView appoint = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_itemStatus);
        assertEquals("1", appoint.getText().toString());
        TextView alerts = list.getAdapter().getView(4, null, list).findViewById(R.id.tv_itemStatus);
        assertEquals("2", alerts.getText().toString());
        // archives: AR3001-AR3003 (statuses 1-3) of his patients
        assertEquals("3", ((TextView) list.getAdapter().getView(8, null, list).findViewById(R.id.tv_itemStatus)).getText().toString());
        // 随访 and 查房: as many as the 待处理 tab of the list each opens shows
        for (int row : new int[]{3, 5}) {
            // The count is read before tapping, since each tap builds a new task screen from the
            // intent the main screen started.
            String count = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_itemStatus)).getText().toString();
            Touch.tapRow(list, row);
            RadioButton pending = Robolectric.buildActivity(TaskActivity.class, nextStarted(main)).setup().get().findViewById(R.id.rb_part);
            // The pending tab's label is set after its list loads, hence the wait; it uses
            // full-width parentheses, as in "待处理（1）".
            waitFor(() -> pending.getText().toString().equals("待处理（" + count + "）"));
        }
        // Row 1 is the appointment row whose count was checked above.
        Touch.tapRow(list, 1);
        Intent next = nextStarted(main);
        assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
    }
}
