/*
 * Tests the health class favourites for doctor 100001. A course is bookmarked from its detail page
 * and appears in the favourites list, a bookmarked course is unbookmarked from its detail page,
 * and a favourite is deleted from the list after a left drag. Before each test, the stored
 * favourites of user 1001 are reset to hold only 201. The same set is read afterwards to see what
 * the app's requests changed.
 */
package com.lorletor.doctor.healthclass.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;

import standin.HealthClassService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HealthClassCollectActivityTest extends AppTestBase {
    /**
     * This is the store's favourites set for user 1001, kept so assertions can read what the app's
     * requests did to it.
     */
    private Set<String> favourites;

    @Before
    public void signIn() throws Exception {
        StaffSession.signIn(server.store, "100001");
        favourites = HealthClassService.of(server.store).favourites("1001");
        favourites.clear();
        favourites.add("201");
    }

    /** the course page that a tap on this row of a course list opens */
    private static HealthClassDetailActivity course(ListView list, int position) throws Exception {
        Touch.tapRow(list, position);
        // The list's context is the activity that holds it, so the intent that the row tap started
        // is read from there.
        Intent started = nextStarted((android.app.Activity) list.getContext());
        HealthClassDetailActivity detail = Robolectric.buildActivity(HealthClassDetailActivity.class, started).setup().get();
        // the mark shows 未收藏 until the page's check answers
        waitFor(() -> requestsInFlight() == 0);
        // idle then runs the queued main-thread work, so the mark reflects the check's answer.
        idle();
        return detail;
    }

    private static int favourIcon(HealthClassDetailActivity detail) {
        // The mark is identified by the drawable resource it was created from, which the tests
        // compare with the two favourite drawables.
        return shadowOf(((ImageView) detail.findViewById(R.id.activityHealthClassDetail_iv_favor)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The favourites screen is built from the intent that the course list's collect entry started,
     * and it is returned once its adapter holds count rows.
     */
    private static ListView favouritesList(int count) throws Exception {
        HealthClassListActivity classes = HealthClassListActivityTest.classes();
        Touch.tap(classes.findViewById(R.id.activityHealthClassList_ll_collect));
        HealthClassCollectActivity collect = Robolectric.buildActivity(HealthClassCollectActivity.class, nextStarted(classes)).setup().get();
        ListView list = (ListView) collect.findViewById(R.id.ActivityHealthCollect_lv_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void aBookmarkedCourseIsAmongMyFavourites() throws Exception {
        HealthClassListActivity classes = HealthClassListActivityTest.classes();
        ListView courses = ((PullToRefreshListView) classes.findViewById(R.id.plv_healthclass)).getRefreshableView();
        // The adapter count includes footer views, so three courses means three plus the footers.
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 3 + courses.getFooterViewsCount());
        HealthClassDetailActivity detail = course(courses, 0);
        Touch.tap(detail.findViewById(R.id.activityHealthClassDetail_iv_favor));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list comparison relies on the set's iteration order, with the seeded 201 first and
        // the new 101 after it.
        assertEquals(Arrays.asList("201", "101"), Arrays.asList(favourites.toArray()));
        assertEquals(R.drawable.ic_shoucang2_down, favourIcon(detail));

        // Two favourites now, and row 1 is the course just bookmarked, 101.
        ListView list = favouritesList(2);
        Touch.tapRow(list, 1);
        assertEquals("101", nextStarted((android.app.Activity) list.getContext()).getStringExtra("classId"));
    }

    @Test
    public void aBookmarkedCourseShowsSoAndATapRemovesIt() throws Exception {
        // Only 201 is a favourite, so row 0 opens it with the bookmarked mark already set.
        HealthClassDetailActivity detail = course(favouritesList(1), 0);
        assertEquals(R.drawable.ic_shoucang2_down, favourIcon(detail));
        Touch.tap(detail.findViewById(R.id.activityHealthClassDetail_iv_favor));
        waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(favourites.contains("201"));
        assertEquals(R.drawable.ic_shoucang2_up, favourIcon(detail));
    }

    @Test
    public void deletingAFavouriteRemovesItThere() throws Exception {
        // With 102 added, the list shows two rows, and the delete on row 0 takes 201 out, leaving
        // only 102.
        favourites.add("102");
        ListView list = favouritesList(2);
        // a drag to the left shows the row's 取消收藏, and opens no course
        Touch.drag(Touch.row(list, 0), -300, 0);
        assertNull(nextStarted((android.app.Activity) list.getContext()));
        Touch.tap(Touch.row(list, 0).findViewById(R.id.listItemHealthclass_ll_delete));
        // The row disappears only after the delete request answers, so the count is polled.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("102"), Arrays.asList(favourites.toArray()));
    }
}
