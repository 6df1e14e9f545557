/*
 * Tests withdrawing earnings from the mine tab. The screen shows the balance and the bound card's
 * tail number, and it accepts an amount from 100 up to the balance. It then sends the withdrawal
 * and closes. The tests check the server's withdrawal and balance records, and that out-of-range
 * or empty amounts are refused with a toast and nothing sent.
 */
package com.lorletor.doctor.mine;

import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MoneyActivityTest extends MineTestBase {

    @Before
    public void loggedIn() throws Exception {
        logIn("100001");
    }

    private static String text(MoneyActivity money, int id) {
        return ((TextView) money.findViewById(id)).getText().toString();
    }

    @Test
    public void earningsAreWithdrawnToMyCard() throws Exception {
        final MoneyActivity money = openFromMine("余额提现", MoneyActivity.class);
        assertEquals("￥860.5", text(money, R.id.tv_cardRemMoney));
        // The card's tail loads after the screen opens, so it is waited for, while the balance is
        // read at once.
        waitFor(() -> "尾号67894".equals(text(money, R.id.tv_bankNum)));
        ((EditText) money.findViewById(R.id.et_money)).setText("512.3");
        Touch.tap(money.findViewById(R.id.btn_money));

        // The screen closes once the withdrawal is accepted.
        waitFor(money::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        JSONObject withdrawal = server.mine.withdrawals.get(0);
        assertEquals("1001", withdrawal.getString("objId"));
        assertEquals("1", withdrawal.getString("bankCardId"));
        assertEquals(512.3, withdrawal.getDouble("money"), 0);
        // The balance drops by the amount: 860.5 - 512.3 = 348.2.
        assertEquals(348.2, server.mine.balances.get(0).getDouble("balance"), 0);
        // the balance the next withdrawal starts from, to the cent
        assertEquals("￥348.2", text(openFromMine("余额提现", MoneyActivity.class), R.id.tv_cardRemMoney));
    }

    @Test
    public void onlyAnAmountFromHundredToTheBalanceIsSent() throws Exception {
        int sent = server.mine.withdrawals.size();
        final MoneyActivity money = openFromMine("余额提现", MoneyActivity.class);
        waitFor(() -> "尾号67894".equals(text(money, R.id.tv_bankNum)));
        EditText amount = (EditText) money.findViewById(R.id.et_money);
        amount.setText("99.999");
        // The field keeps at most two decimals, so the third is dropped as it is typed.
        assertEquals("99.99", amount.getText().toString());
        Touch.tap(money.findViewById(R.id.btn_money));
        // 99.99 is below 100.
        assertEquals("提现金额不能小于100元，也不能大于当前余额", ShadowToast.getTextOfLatestToast());
        amount.setText("100000");
        Touch.tap(money.findViewById(R.id.btn_money));
        // 100000 is above the balance of 860.5.
        assertEquals("提现金额不能小于100元，也不能大于当前余额", ShadowToast.getTextOfLatestToast());
        amount.setText("");
        Touch.tap(money.findViewById(R.id.btn_money));
        // An empty field gets its own message instead of the range one.
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        // The sleep and idle give time to any request a refused amount might have sent, before the
        // checks.
        idle();
        assertFalse(money.isFinishing());
        assertEquals(sent, server.mine.withdrawals.size());
    }
}
