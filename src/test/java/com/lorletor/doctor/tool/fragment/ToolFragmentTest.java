/*
 * Drives the main screen's tool tab under Robolectric and checks which screen each tool entry
 * starts, which URL that screen's WebView loads, and that the fast-enrolment list is shown only to
 * an account holding the FAST_IN_GROUP permission. Each test signs a staff account in first,
 * either straight into the test server's store or through the login screen. It then builds
 * MainActivity, switches to the tool tab and taps rows of its RecyclerViews. The intent a tap
 * started is used to build the target activity, so its WebView and that WebView's client can be
 * inspected.
 */
package com.lorletor.doctor.tool.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.activity.WebViewActivity;
import com.lorletor.doctor.activity.WebViewWithCloseActivity;
import com.lorletor.doctor.activity.login_reg.LoginActivity;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.healthclass.activity.HealthClassListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ToolFragmentTest extends AppTestBase {

    /**
     * Builds and sets up a new MainActivity on every call, then taps the tool tab so the tool
     * lists are on screen.
     */
    private static MainActivity toolsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Touch.tap(main.findViewById(R.id.main_tab_tool));
        return main;
    }

    /**
     * Taps the row at the given adapter position of the RecyclerView with id list and returns the
     * intent that tap started; the tests expect null for rows that start nothing, as with service
     * position 2 and health position 0.
     */
    private static Intent tap(MainActivity main, int list, int position) {
        Touch.tapRow((RecyclerView) main.findViewById(list), position);
        return nextStarted(main);
    }

    /** The WebView of a started web screen, after it loaded its page. */
    private static WebView webView(Class<? extends android.app.Activity> screen, Intent started, int id) {
        // The screen is built from the started intent, so it reads the same extras the app passed.
        return (WebView) Robolectric.buildActivity(screen, started).setup().get().findViewById(id);
    }

    @Test
    public void nutritionLibraryOpensItsPageForTheDoctor() throws Exception {
        StaffSession.signIn(server.store, "100001");
        // Position 3 of the service list is the nutrition library entry.
        Intent started = tap(toolsTab(), R.id.rv_jujk_service, 3);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebView page = webView(WebViewActivity.class, started, R.id.webview);
        // The expected userId 1001 is the one belonging to the account signed in as 100001.
        assertEquals(ApiConfig.WEB_BASE_URL + "nutrient.htm?userId=1001", shadowOf(page).getLastLoadedUrl());
        assertLinksStayOnThePagesHost(page);
    }

    /** a link to another site is not loaded beside the app's JavaScript bridge; one on the page's own host is */
    public static void assertLinksStayOnThePagesHost(WebView page) {
        // start is the URL the screen loaded by itself, and both checks below compare against it.
        String start = shadowOf(page).getLastLoadedUrl();
        // A link to a foreign host is handed to the page's WebViewClient as if the user followed
        // it; the last loaded URL must not change.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/page.htm");
        assertEquals(start, shadowOf(page).getLastLoadedUrl());
        // Appending a query parameter keeps start's host, so this link is expected to be loaded as
        // given.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, start + "&next=1");
        assertEquals(start + "&next=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void healthClassroomEntryOpensTheCourseListAndOtherEntriesNothing() throws Exception {
        StaffSession.signIn(server.store, "100001");
        MainActivity main = toolsTab();
        // Position 5 of the service list is the health classroom entry; the same MainActivity is
        // reused for all three taps.
        assertEquals(HealthClassListActivity.class.getName(), tap(main, R.id.rv_jujk_service, 5).getComponent().getClassName());
        assertNull(tap(main, R.id.rv_jujk_service, 2));
        assertNull(tap(main, R.id.rv_jujk_health, 0));
    }

    /**
     * Logs in through the login screen with a fixed password, so the user info and permission list
     * come from the server as they do in the app, not from the store directly.
     */
    private void logIn(String account) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        Touch.tap(login.findViewById(R.id.btn_login));
        // Login is treated as done once the login screen has started another screen.
        waitFor(() -> nextStarted(login) != null);
        waitFor(() -> UserSession.getUserInfo().userPermission.list.stream().anyMatch(p -> "FAST_IN_GROUP".equals(p.key)));
    }

    @Test
    public void fastEnrolmentOpensItsPageWithACloseButtonAfterThePermissionCheck() throws Exception {
        logIn("100001");
        MainActivity main = toolsTab();
        // The fast-way list must be visible before its row 0 is tapped.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_jujk_fastWay).getVisibility());
        Intent started = tap(main, R.id.rv_jujk_fastWay, 0);
        assertEquals(WebViewWithCloseActivity.class.getName(), started.getComponent().getClassName());
        // This close-button screen keeps its WebView under its own id, webViewClose_webview, not
        // R.id.webview.
        WebView page = webView(WebViewWithCloseActivity.class, started, R.id.webViewClose_webview);
        assertEquals(ApiConfig.FAST_IN_GROUP_URL, shadowOf(page).getLastLoadedUrl());
        assertLinksStayOnThePagesHost(page);
    }

    @Test
    public void withoutThePermissionFastEnrolmentIsHidden() throws Exception {
        logIn("100002");
        MainActivity main = toolsTab();
        // Without the permission, both the list and its heading text view are gone.
        assertEquals(View.GONE, main.findViewById(R.id.rv_jujk_fastWay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tools_tv_fastTool).getVisibility());
    }
}
