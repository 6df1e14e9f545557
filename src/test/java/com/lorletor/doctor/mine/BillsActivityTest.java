/*
 * Tests the monthly bill screen. The server's bill records are replaced per test, and the screen
 * lists the bills of the shown month with their total. A tapped row opens a detail fragment, and
 * the date picker switches the month. Months are computed from the clock, so the seeded times fall
 * in the month each test expects.
 */
package com.lorletor.doctor.mine;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.mine.fragment.BillDetailFragment;
import com.lorletor.doctor.record.view.DatePickerWindow;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BillsActivityTest extends MineTestBase {

    private static JSONObject bill(String time, String product, String money, String patient) throws Exception {
        // Builds the fields the bill screen reads, for staff 2001 under one parent product; the
        // logo is left empty.
        return new JSONObject().put("staffId", "2001").put("DIVIDE_TIME", time).put("PRODUCT_PARENT_NAME", "糖尿病年度管理")
                .put("PRODUCT_NAME", product).put("DIVIDE_MONEY", money).put("USER_NAME", patient).put("LOGO", "");
    }

    private static ListView list(BillsActivity bills) {
        return ((PullToRefreshListView) bills.findViewById(R.id.plv_pulllist)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Gives -1 while no adapter is set, so a wait for zero rows can't pass before the list has
        // loaded; footer views are not counted.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void thisMonthsBillsAndOneBillsDetailAreShown() throws Exception {
        logIn("100001");
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        // Cleared so these two are the only bills in the month.
        server.mine.bills.clear();
        server.mine.bills.add(bill(month + "-03 08:15:00", "医生随访", "120.17", "陈建国"));
        server.mine.bills.add(bill(month + "-09 16:40:00", "健康指导", "45.5", "刘秀英"));

        final BillsActivity bills = openFromMine("我的账单", BillsActivity.class);
        final ListView list = list(bills);
        waitFor(() -> rows(list) == 2);
        // The total is the sum of the amounts: 120.17 + 45.5 = 165.67.
        assertEquals("￥165.67", text(bills.getWindow().getDecorView(), R.id.tv_payall));
        assertEquals("确认账单", text(bills.getWindow().getDecorView(), R.id.btn_bills));

        Touch.tapRow(list, 1);
        // Lets the fragment change the tap started finish before its view is looked up.
        idle();
        View detail = null;
        for (Fragment fragment : bills.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last bill-detail fragment found; other fragments leave it
            // unchanged.
            detail = fragment instanceof BillDetailFragment ? fragment.getView() : detail;
        }
        // The detail shows the single amount with a plus sign.
        assertEquals("+45.5", text(detail, R.id.tv_payall));
        // The parent product and the product are joined by a slash.
        assertEquals("糖尿病年度管理/健康指导", text(detail, R.id.tv_productName));
        assertEquals("刘秀英", text(detail, R.id.tv_patientName));
        // The yyyy-MM prefix becomes yyyy年MM, then 月09日 and the hour and minute follow, with the
        // seconds dropped.
        assertEquals(month.replace("-", "年") + "月09日 16:40", text(detail, R.id.tv_Date));
    }

    @Test
    public void thisMonthLastYearIsPicked() throws Exception {
        logIn("100001");
        Calendar before = Calendar.getInstance();
        // Same month a year back, so the bill falls outside the month first shown.
        before.add(Calendar.YEAR, -1);
        String month = new SimpleDateFormat("yyyy-MM").format(before.getTime());
        server.mine.bills.clear();
        server.mine.bills.add(bill(month + "-20 10:00:00", "在线咨询", "30.0", "王磊"));

        final BillsActivity bills = openFromMine("我的账单", BillsActivity.class);
        final ListView list = list(bills);
        // The current month now has no bills, so the list loads empty.
        waitFor(() -> rows(list) == 0);
        Touch.tap(bills.findViewById(R.id.iv_date));
        DatePickerWindow picker = (DatePickerWindow) shadowOf(app()).getLatestPopupWindow();
        // Moves the year picker from value 2 to 1, which the test expects to select the same month
        // a year earlier.
        picker.onValueChange((NumberPicker) picker.getContentView().findViewById(R.id.PickDateView_npYear), 2, 1);
        Touch.tap(picker.getContentView().findViewById(R.id.PickTimeView_tvSave));

        waitFor(() -> rows(list) == 1);
        // The date label ends with the picked year after a slash.
        assertEquals("月/" + before.get(Calendar.YEAR), text(bills.getWindow().getDecorView(), R.id.tv_pay_date));
        // With one bill, the total is that bill's amount.
        assertEquals("￥30.0", text(bills.getWindow().getDecorView(), R.id.tv_payall));
    }
}
