/*
 * Drives the health-class screens end to end under Robolectric: the course list reached from the
 * main screen's tool tab, its search screen and its featured screen. Each screen is built from the
 * intent the previous one started. Every test runs after a staff sign-in. A test either taps a
 * course row and checks that the detail screen's web view loaded the course page for the signed-in
 * user and the chosen class id, or checks what a screen shows when nothing is found or nothing may
 * be sent.
 */
package com.lorletor.doctor.healthclass.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.fragment.EmptyDataFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HealthClassListActivityTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        // Runs before each test so the screens load with account 100001 signed in; the detail URL
        // check expects its user id 1001.
        StaffSession.signIn(server.store, "100001");
    }

    private static ListView list(Activity activity, int id) {
        // The id names a pull-to-refresh wrapper; the rows, adapter and footer views belong to the
        // list it wraps.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** the course list, opened from the tool tab's 健康课堂 */
    static HealthClassListActivity classes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Touch.tap(main.findViewById(R.id.main_tab_tool));
        // The course list is the entry at index 5 of the tool tab's service grid; the list
        // activity is then built from the intent that tap started.
        Touch.tapRow((RecyclerView) main.findViewById(R.id.rv_jujk_service), 5);
        return Robolectric.buildActivity(HealthClassListActivity.class, nextStarted(main)).setup().get();
    }

    /** the screen that the head bar's right entry of the course list opens */
    private static HealthClassSearchActivity search() {
        HealthClassListActivity classes = classes();
        Touch.tap(((ViewHeadBar) classes.findViewById(R.id.ActivityBaseHead_viewHeadBar)).rightView);
        // Reaches search the way a user does, through the course list, so the search screen gets
        // the intent the list itself builds.
        return Robolectric.buildActivity(HealthClassSearchActivity.class, nextStarted(classes)).setup().get();
    }

    /** Taps row position of a list that has shown count rows, and returns the course page that opens. */
    private static String openRow(Activity activity, ListView list, int count, int position) throws Exception {
        // Waits until the adapter holds the expected rows plus any footer views, e.g. three
        // courses with one footer gives a count of four, so the tap lands on a loaded row and not
        // on an empty or stale list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + list.getFooterViewsCount());
        Touch.tapRow(list, position);
        Intent started = nextStarted(activity);
        // Fails at once with a clear mismatch if the row opened some other screen.
        assertEquals(HealthClassDetailActivity.class.getName(), started.getComponent().getClassName());
        HealthClassDetailActivity detail = Robolectric.buildActivity(HealthClassDetailActivity.class, started).setup().get();
        // The course page is the URL the detail screen's web view loaded last, read from its
        // shadow.
        return shadowOf((WebView) detail.findViewById(R.id.activityHealthClassDetail_webview)).getLastLoadedUrl();
    }

    @Test
    public void browseTheFirstTypeAndOpenACourse() throws Exception {
        HealthClassListActivity activity = classes();
        String page = openRow(activity, list(activity, R.id.plv_healthclass), 3, 1);
        // The type tabs are built from the server's types; four are expected.
        assertEquals(4, ((RadioGroup) activity.findViewById(R.id.rg_healthclass)).getChildCount());
        // Row 1 of the first type is class 102, and the URL carries the signed-in user's id 1001.
        assertEquals(ApiConfig.HEALTH_CLASS_DETAIL_URL + "userId=1001&classId=102", page);
    }

    @Test
    public void aTypeWithoutCoursesShowsTheEmptyPage() throws Exception {
        HealthClassListActivity activity = classes();
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_healthclass);
        waitFor(() -> tabs.getChildCount() == 4);
        // the first tab's courses have come, as a user sees them before picking another type
        waitFor(() -> requestsInFlight() == 0);
        idle();
        // Index 3 is the fourth and last type, the one without courses.
        Touch.tap(tabs.getChildAt(3));
        // Empty means both parts hold: the empty-data fragment sits in its container and the
        // course list has been collapsed to zero height.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activityHealthClassList_fl_empty) instanceof EmptyDataFragment
                && activity.findViewById(R.id.plv_healthclass).getLayoutParams().height == 0);
    }

    @Test
    public void searchFindsCoursesByTitleOrSummary() throws Exception {
        HealthClassSearchActivity search = search();
        ((EditText) search.findViewById(R.id.ActivityHealthClassSearch_et_searchText)).setText("糖尿病");
        Touch.tap(search.findViewById(R.id.ActivityHealthClassSearch_bt_search));
        // Three courses match the keyword; row 2 is the third, class 301.
        String page = openRow(search, list(search, R.id.ActivityHealthClassSearch_plv_result), 3, 2);
        // The result label is built from the number of matches.
        assertEquals("共搜索到3个结果", ((TextView) search.findViewById(R.id.ActivityHealthClassSearch_tv_resultNum)).getText().toString());
        assertTrue(page.endsWith("classId=301"));
    }

    @Test
    public void anEmptySearchIsRefusedBeforeAnyRequest() {
        HealthClassSearchActivity search = search();
        ((EditText) search.findViewById(R.id.ActivityHealthClassSearch_et_searchText)).setText("  ");
        Touch.tap(search.findViewById(R.id.ActivityHealthClassSearch_bt_search));
        // Input of only spaces counts as empty and is refused with a toast.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        // No adapter on the result list shows that no result was ever loaded.
        assertNull(list(search, R.id.ActivityHealthClassSearch_plv_result).getAdapter());
    }

    @Test
    public void featuredCoursesAreTheFineOnes() throws Exception {
        HealthClassListActivity activity = classes();
        // The featured entry is a separate view on the list screen, not one of the type tabs.
        Touch.tap(activity.findViewById(R.id.activityHealthClassList_ll_jingpin));
        Intent started = nextStarted(activity);
        HealthClassJingpinActivity featured = Robolectric.buildActivity(HealthClassJingpinActivity.class, started).setup().get();
        // The featured screen reuses the course list's list id; it shows two courses and row 1 is
        // class 201.
        assertTrue(openRow(featured, list(featured, R.id.plv_healthclass), 2, 1).endsWith("classId=201"));
    }
}
