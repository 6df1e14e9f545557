package com.lorletor.doctor.healthclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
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
        StaffSession.signIn(server.store, "100001");
    }

    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** Taps row position of a list that has shown count rows, and returns the course page that opens. */
    private static String openRow(Activity activity, ListView list, int count, int position) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + list.getFooterViewsCount());
        shadowOf(list).performItemClick(position);
        Intent started = nextStarted(activity);
        assertEquals(HealthClassDetailActivity.class.getName(), started.getComponent().getClassName());
        HealthClassDetailActivity detail = Robolectric.buildActivity(HealthClassDetailActivity.class, started).setup().get();
        return shadowOf((WebView) detail.findViewById(R.id.activityHealthClassDetail_webview)).getLastLoadedUrl();
    }

    @Test
    public void browseTheFirstTypeAndOpenACourse() throws Exception {
        HealthClassListActivity activity = Robolectric.buildActivity(HealthClassListActivity.class).setup().get();
        String page = openRow(activity, list(activity, R.id.plv_healthclass), 3, 1);
        assertEquals(4, ((RadioGroup) activity.findViewById(R.id.rg_healthclass)).getChildCount());
        assertEquals(ApiConfig.HEALTH_CLASS_DETAIL_URL + "userId=1001&classId=102", page);
    }

    @Test
    public void aTypeWithoutCoursesShowsTheEmptyPage() throws Exception {
        HealthClassListActivity activity = Robolectric.buildActivity(HealthClassListActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_healthclass);
        waitFor(() -> tabs.getChildCount() == 4);
        tabs.check(3);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activityHealthClassList_fl_empty) instanceof EmptyDataFragment
                && activity.findViewById(R.id.plv_healthclass).getLayoutParams().height == 0);
    }

    @Test
    public void searchFindsCoursesByTitleOrSummary() throws Exception {
        HealthClassSearchActivity search = Robolectric.buildActivity(HealthClassSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.ActivityHealthClassSearch_et_searchText)).setText("糖尿病");
        search.findViewById(R.id.ActivityHealthClassSearch_bt_search).performClick();
        String page = openRow(search, list(search, R.id.ActivityHealthClassSearch_plv_result), 3, 2);
        assertEquals("共搜索到3个结果", ((TextView) search.findViewById(R.id.ActivityHealthClassSearch_tv_resultNum)).getText().toString());
        assertTrue(page.endsWith("classId=301"));
    }

    @Test
    public void anEmptySearchIsRefusedBeforeAnyRequest() {
        HealthClassSearchActivity search = Robolectric.buildActivity(HealthClassSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.ActivityHealthClassSearch_et_searchText)).setText("  ");
        search.findViewById(R.id.ActivityHealthClassSearch_bt_search).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(list(search, R.id.ActivityHealthClassSearch_plv_result).getAdapter());
    }

    @Test
    public void featuredCoursesAreTheFineOnes() throws Exception {
        HealthClassListActivity activity = Robolectric.buildActivity(HealthClassListActivity.class).setup().get();
        activity.findViewById(R.id.activityHealthClassList_ll_jingpin).performClick();
        Intent started = nextStarted(activity);
        HealthClassJingpinActivity featured = Robolectric.buildActivity(HealthClassJingpinActivity.class, started).setup().get();
        assertTrue(openRow(featured, list(featured, R.id.plv_healthclass), 2, 1).endsWith("classId=201"));
    }
}
