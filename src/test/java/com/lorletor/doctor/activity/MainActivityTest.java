/*
 * Checks that the tab bar switches between the work fragment and the mine list. The mine list
 * starts hidden; the mine tab shows it with seven items and hides the work view, and the work tab
 * reverses that. The session is filled from account 100001's info record on the server before the
 * main screen is built.
 */
package com.lorletor.doctor.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestBase {

    @Test
    public void theMineTabShowsTheMineScreensInPlaceOfTheOtherTabs() throws Exception {
        // The "info" object of the server's account record is parsed into the UserInfo that the
        // session holds.
        UserSession.setUserInfo(JsonUtils.fromJson(server.store.account("logonAcct", "100001").getJSONObject("info").toString(), UserInfo.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = main.findViewById(R.id.main_mine);
        // The first fragment in the manager is taken as the work screen; its view is what the mine
        // tab must hide.
        View work = main.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.GONE, mine.getVisibility());

        Touch.tap(main.findViewById(R.id.main_tab_mine));
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals(View.GONE, work.getVisibility());
        assertEquals(7, ((RecyclerView) mine).getAdapter().getItemCount());

        Touch.tap(main.findViewById(R.id.main_tab_work));
        assertEquals(View.GONE, mine.getVisibility());
        assertEquals(View.VISIBLE, work.getVisibility());
    }
}
