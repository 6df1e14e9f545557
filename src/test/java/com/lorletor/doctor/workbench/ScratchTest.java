package com.lorletor.doctor.workbench;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScratchTest extends WorkbenchTestBase {
    @Test
    public void scratch() throws Exception {
        login("100001");
        Intent intent = new Intent(app(), DealWarnWayActivity.class).putExtra("testResulId", "7001");
        DealWarnWayActivity deal = Robolectric.buildActivity(DealWarnWayActivity.class, intent).setup().get();
        RecyclerView ways = deal.findViewById(R.id.DealWarnWayActivity_rv_ways);
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(50); }
        System.out.println("SCRATCH adapter=" + ways.getAdapter() + " children=" + ways.getChildCount() + " h=" + ways.getHeight() + " user=" + ((android.widget.TextView) deal.findViewById(R.id.tv_user_name)).getText());
        Intent t = new Intent(app(), TaskActivity.class).putExtra("titleName", "预警").putExtra("type", "testAlert");
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class, t).setup().get();
        ListView list = ((PullToRefreshListView) task.findViewById(R.id.plv_pulllist)).getRefreshableView();
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(50); }
        System.out.println("SCRATCH list=" + list.getAdapter() + " frag=" + task.getSupportFragmentManager().getFragments());
    }
}
