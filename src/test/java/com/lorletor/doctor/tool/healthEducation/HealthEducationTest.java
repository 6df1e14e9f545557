package com.lorletor.doctor.tool.healthEducation;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.base.ViewHeadBar;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.patient.contact.PatientContactSelectActivity;
import com.lorletor.doctor.tool.model.Note;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.HealthClassService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HealthEducationTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        StaffSession.signIn(server.store, "100001");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String page(Activity detail) {
        return shadowOf((WebView) detail.findViewById(R.id.wv_health_detail)).getLastLoadedUrl();
    }

    /** Shares from a detail page's head bar to patients: the patient picker opens with the article. */
    private static String share(Activity detail) {
        ViewHeadBar headBar = (ViewHeadBar) detail.findViewById(R.id.ActivityBaseHead_viewHeadBar);
        headBar.rightView.performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_group).performClick();
        Intent picker = nextStarted(detail);
        assertEquals(PatientContactSelectActivity.class.getName(), picker.getComponent().getClassName());
        return picker.getStringExtra("news");
    }

    @Test
    public void readNewsOfAClassTypeAndShareIt() throws Exception {
        HealthEduActivity edu = Robolectric.buildActivity(HealthEduActivity.class).setup().get();
        waitFor(() -> edu.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) edu.findViewById(R.id.recyclerview)).getAdapter() != null
                && ((RecyclerView) edu.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3);
        RecyclerView news = (RecyclerView) edu.findViewById(R.id.recyclerview);
        news.measure(0, 0);
        news.layout(0, 0, 1000, 1000);
        news.findViewHolderForAdapterPosition(1).itemView.performClick();

        EduNewsDetailActivity detail = open(EduNewsDetailActivity.class, nextStarted(edu));
        assertEquals(ApiConfig.CLASS_DETAIL_URL + "userId=1001&classId=102", page(detail));
        ((ViewHeadBar) detail.findViewById(R.id.ActivityBaseHead_viewHeadBar)).rightView.performClick();
        Intent picker = nextStarted(detail);
        assertEquals(PatientContactSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("type", 0));
        assertEquals("102", picker.getStringExtra("classId"));
    }

    @Test
    public void notesOfATagOpenAsArticlesToShare() throws Exception {
        Intent intent = new Intent(app(), HealthEducationActivity.class).putExtra("typeCode", "JKXJ_TNB");
        HealthEducationActivity notes = Robolectric.buildActivity(HealthEducationActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) notes.findViewById(R.id.plv_pulllist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();

        EduDetailActivity detail = open(EduDetailActivity.class, nextStarted(notes));
        assertEquals(ApiConfig.WEB_BASE_URL + "jkxjDetail.htm?notesId=802", page(detail));
        assertTrue(share(detail).contains("低血糖的识别与处理"));
    }

    @Test
    public void withoutATagTheDoctorsOwnNotesAreListed() throws Exception {
        HealthEducationActivity notes = Robolectric.buildActivity(HealthEducationActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) notes.findViewById(R.id.plv_pulllist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        assertEquals("801", ((Note) list.getAdapter().getItem(0)).notesId);
        assertEquals("803", ((Note) list.getAdapter().getItem(1)).notesId);
    }

    @Test
    public void newsCanBeCollectedFromItsPage() throws Exception {
        Intent intent = new Intent(app(), EduNewsDetailActivity.class).putExtra("newsMessage", "{\"classId\":\"301\",\"title\":\"膳食宝塔与食物交换份\"}");
        EduNewsDetailActivity detail = Robolectric.buildActivity(EduNewsDetailActivity.class, intent).setup().get();
        ViewGroup headBar = (ViewGroup) detail.findViewById(R.id.ActivityBaseHead_viewHeadBar);
        ImageView more = (ImageView) headBar.getChildAt(3);
        waitFor(() -> more.getDrawable() != null && shadowOf(more.getDrawable()).getCreatedFromResId() == R.drawable.ic_shoucang2_up);
        more.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(HealthClassService.of(server.store).favourites("1001").contains("301"));
    }
}
