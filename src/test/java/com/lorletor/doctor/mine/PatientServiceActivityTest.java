/*
 * Tests the mine tab's service screen, which holds two fragments switched by a radio tab: the
 * staff member's own service packages and the orders patients bought. A package row opens its
 * detail, its buy button opens the shop page in a web view, and its QR button opens a code for a
 * share link that the server records. The tests also call the shop page's web client directly to
 * check its phone, host and exit links.
 */
package com.lorletor.doctor.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.mine.fragment.BuyServicesFragment;
import com.lorletor.doctor.mine.fragment.ServiceListFragment;
import com.lorletor.doctor.tool.fragment.ToolFragmentTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatientServiceActivityTest extends MineTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn("100001");
    }

    /** the list of the shown fragment of this type, once it holds rows */
    private static ListView list(PatientServiceActivity services, Class<? extends Fragment> type) throws Exception {
        // A one-slot array lets the wait lambda hand back the list it found.
        final ListView[] list = new ListView[1];
        waitFor(() -> {
            for (Fragment fragment : services.getSupportFragmentManager().getFragments()) {
                // Only a visible fragment of the type is used, since the manager can hold both
                // fragments at once.
                if (type.isInstance(fragment) && fragment.isVisible()) {
                    list[0] = ((PullToRefreshListView) fragment.getView().findViewById(R.id.plv_pulllist)).getRefreshableView();
                }
            }
            // Done only when the list has an adapter with at least one item, so callers read
            // loaded rows.
            return list[0] != null && list[0].getAdapter() != null && !list[0].getAdapter().isEmpty();
        });
        return list[0];
    }

    /** the row as the list shows it, scrolled into view */
    private static View row(ListView list, int position) {
        // Scrolls the row into view so it has a view to read.
        return Touch.row(list, position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myPackagesOpenTheirPageAndTheirOrdersAreListed() throws Exception {
        PatientServiceActivity services = openFromMine("我的服务", PatientServiceActivity.class);
        ListView packages = list(services, ServiceListFragment.class);
        // Two packages, with footer views left out.
        assertEquals(2, packages.getAdapter().getCount() - packages.getFooterViewsCount());
        View first = row(packages, 0);
        assertEquals("糖尿病年度管理", text(first, R.id.tv_service_name));
        // A priced package shows the price between ￥ and 元; the free one shows 免费 instead.
        assertEquals("￥300.0元", text(first, R.id.tv_service_saleprice));
        assertEquals("免费", text(row(packages, 1), R.id.tv_service_saleprice));

        Touch.tap(first.findViewById(R.id.btn_service_buy));
        ShopDetailActivity shop = started(services, ShopDetailActivity.class);
        String page = shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadedUrl();
        // The shop page URL ends with the package's upId, 601, and fromapp=Y.
        assertTrue(page, page.endsWith("/h5/shop_detail.htm?&upId=601&fromapp=Y"));

        // Switches to the bought-services tab, whose fragment loads its own list.
        Touch.tap(services.findViewById(R.id.rb_buyServices));
        ListView orders = list(services, BuyServicesFragment.class);
        // Three orders, the newest first.
        assertEquals(3, orders.getAdapter().getCount() - orders.getFooterViewsCount());
        View newest = row(orders, 0);
        assertEquals("糖尿病年度管理", text(newest, R.id.tv_service_name));
        // The buyer is shown with sex and age in full-width brackets.
        assertEquals("赵敏（女|36岁）", text(newest, R.id.tv_buyUserName));
        assertEquals("期限：12个月", text(newest, R.id.tv_deadline));
    }

    @Test
    public void aPackagesQrCodeCarriesItsShareLink() throws Exception {
        PatientServiceActivity services = openFromMine("我的服务", PatientServiceActivity.class);
        Touch.tap(row(list(services, ServiceListFragment.class), 0).findViewById(R.id.btn_seeCode));
        final ServiceQRcodeActivity qr = started(services, ServiceQRcodeActivity.class);
        final ImageView code = (ImageView) qr.findViewById(R.id.acitvityServiceQRcode_iv_qrcode);
        // The code image is set once it has been built, so the wait lasts until the drawable is a
        // bitmap.
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        // the code shows at the size it is drawn at
        Screens.layout(qr);
        assertEquals(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth(), code.getWidth());
        assertEquals("糖尿病年度管理", text(qr.getWindow().getDecorView(), R.id.acitvityServiceQRcode_tv_productName));
        assertEquals("300.0元", text(qr.getWindow().getDecorView(), R.id.acitvityServiceQRcode_tv_productPrice));
        // Showing the code made the server record a share for package 601 recommended by user
        // 1001.
        JSONObject share = server.mine.shares.get(0);
        assertEquals("601", share.getString("upId"));
        assertEquals("1001", share.getString("recommendUserId"));
    }

    @Test
    public void aPackagesDetailListsItsIncludedAndOptionalItems() throws Exception {
        PatientServiceActivity services = openFromMine("我的服务", PatientServiceActivity.class);
        Touch.tap(row(list(services, ServiceListFragment.class), 0));
        final ServiceDetailActivity detail = started(services, ServiceDetailActivity.class);
        final LinearLayout included = (LinearLayout) detail.findViewById(R.id.ll_servicedet_constant);
        // The included items are added after loading, so the wait lasts until both are there.
        waitFor(() -> included.getChildCount() == 2);
        assertEquals("医生随访", text(included.getChildAt(0), R.id.tv_serveritem_proname));
        // A counted item shows its count, and an unlimited one shows 不限次.
        assertEquals("12次", text(included.getChildAt(0), R.id.tv_serveritem_prostatus));
        assertEquals("不限次", text(included.getChildAt(1), R.id.tv_serveritem_prostatus));
        // One optional item.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_servicedet_shifty)).getChildCount());
        assertEquals("￥300.0元", text(detail.getWindow().getDecorView(), R.id.tv_servicedet_saleprice));
        assertEquals("12个月", text(detail.getWindow().getDecorView(), R.id.tv_servicedet_deadline));
    }

    @Test
    public void aPackagePagesPhoneLinkDialsOnceAllowedAndItsExitLinkCloses() throws Exception {
        PatientServiceActivity services = openFromMine("我的服务", PatientServiceActivity.class);
        Touch.tap(row(list(services, ServiceListFragment.class), 0).findViewById(R.id.btn_service_buy));
        ShopDetailActivity shop = started(services, ShopDetailActivity.class);
        WebView page = (WebView) shop.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Feeds a tel link straight to the page's web client, as if the page had followed it.
        client.shouldOverrideUrlLoading(page, "tel://4000000000");
        ShadowActivity.PermissionsRequest asked = shadowOf(shop).getLastRequestedPermission();
        // Dialling first asks for the call permission.
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Grants the permission by answering the request with its own code and permission.
        shop.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = nextStarted(shop);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as tel: without the slashes.
        assertEquals("tel:4000000000", dial.getDataString());

        // Applies the tool fragment tests' shared link check to this page.
        ToolFragmentTest.assertLinksStayOnThePagesHost(page);

        client.shouldOverrideUrlLoading(page, "exithtml5://HTML5.exit");
        // The exit link closes the shop screen.
        assertTrue(shop.isFinishing());
    }
}
