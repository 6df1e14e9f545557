package com.lorletor.doctor.workbench.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.workbench.WorkbenchTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class WorkFragment2Test extends WorkbenchTestBase {

    @Before
    public void loggedIn() throws Exception {
        login("100001");
    }

    @Test
    public void dashboardShowsTheDoctorsCountsAndFunctions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = main.findViewById(R.id.WorkFragment_gvFunctions);
        final View counts = main.findViewById(R.id.layout_type1);
        waitFor(() -> grid.getCount() > 1 && "420".equals(((TextView) counts.findViewById(R.id.WorkFragment_tvInCome)).getText().toString()));
        assertEquals("张明", ((TextView) main.findViewById(R.id.WorkFragment_tvUserName)).getText().toString());
        assertEquals("首席专家", ((TextView) main.findViewById(R.id.WorkFragment_tvStaffType)).getText().toString());
        assertEquals("2", ((TextView) counts.findViewById(R.id.WorkFragment_tvChargeCount)).getText().toString());
        assertEquals("1", ((TextView) counts.findViewById(R.id.WorkFragment_tvFreeCount)).getText().toString());
        assertEquals(7, grid.getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("预警", ((TextView) first.findViewById(R.id.FunctionItem_tvFunctionName)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.FunctionItem_tvUnRead)).getText().toString());
    }
}
