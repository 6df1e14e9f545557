/*
 * Tests adding a bank card from the mine tab. The list screen's head-bar entry opens the add form
 * behind a notice popup. The form takes the number, the holder and a bank picked from a popup
 * list. A first next tap shows the number split for confirmation, and a second one submits it. The
 * tests check the server's card list and the toasts for a wrong or duplicate number.
 */
package com.lorletor.doctor.mine;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.base.ViewHeadBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

public class BankActivityTest extends MineTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn("100001");
    }

    /** the list, then the add form filled in with this number, the holder 张明 and the bank picked from the server's list */
    private BankActivity fillInACard(String cardNo) throws Exception {
        final BankActivity bank = openFromMine("银行卡", BankActivity.class);
        waitFor(() -> ((RecyclerView) bank.findViewById(R.id.rv_list)).getAdapter() != null);
        // Remembered so the check below proves that a new popup opened, not that an older one is
        // still the latest.
        final PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        Touch.tap(((ViewHeadBar) bank.findViewById(R.id.ActivityBaseHead_viewHeadBar)).rightView);
        // the form opens under its notice, which a touch anywhere closes
        final PopupWindow notice = shadowOf(app()).getLatestPopupWindow();
        assertNotSame(before, notice);
        Touch.tap(notice.getContentView());
        // Touching the notice's content must close it before the form can be filled in.
        assertFalse(notice.isShowing());
        ((EditText) bank.findViewById(R.id.et_bankNum)).setText(cardNo);
        ((EditText) bank.findViewById(R.id.et_Name)).setText("张明");
        Touch.tap(bank.findViewById(R.id.ll_bankName));
        // The bank picker is whatever popup becomes latest after the notice.
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != notice);
        ListView banks = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_time);
        // The first bank in the server's list; the add test expects 中国工商银行.
        Touch.tapRow(banks, 0);
        // This first next tap only checks the input; submitting needs a second tap by the caller.
        Touch.tap(bank.findViewById(R.id.btn_next));
        return bank;
    }

    @Test
    public void aCardIsAddedAfterItsNumberIsConfirmed() throws Exception {
        final BankActivity bank = fillInACard("6228480012345671");
        // The confirm step splits the number into boxes: 6228480012345671 shows 6228 in the first
        // and 5671 in the last.
        assertEquals("6228", ((EditText) bank.findViewById(R.id.et_num1)).getText().toString());
        assertEquals("5671", ((EditText) bank.findViewById(R.id.et_num4)).getText().toString());
        Touch.tap(bank.findViewById(R.id.btn_next));

        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest card is the last one in the server's list.
        JSONObject card = server.mine.bankCards.get(server.mine.bankCards.size() - 1);
        assertEquals("1001", card.getString("userId"));
        assertEquals("张明", card.getString("accountName"));
        assertEquals("中国工商银行", card.getString("bankName"));
        assertEquals("6228480012345671", card.getString("cardNo"));
        final RecyclerView list = (RecyclerView) bank.findViewById(R.id.rv_list);
        // The list reloads after the add and shows two cards, so the new one joined one already
        // listed.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aWrongOrAlreadyAddedNumberIsRefused() throws Exception {
        int cards = server.mine.bankCards.size();
        BankActivity bank = fillInACard("6228480012345672");
        // A number that differs from an accepted one only in its last digit is refused on the
        // first tap.
        assertEquals("银行卡号不正确", ShadowToast.getTextOfLatestToast());
        // The confirm boxes never appeared, so the form stayed on its first step.
        assertEquals(null, bank.findViewById(R.id.et_num1));

        bank = fillInACard("6222021234567894");
        // This number passes the check, so the second tap reaches the server, which reports it as
        // already added.
        Touch.tap(bank.findViewById(R.id.btn_next));
        waitFor(() -> "该银行卡已添加".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the server's card count as it was.
        assertEquals(cards, server.mine.bankCards.size());
    }
}
