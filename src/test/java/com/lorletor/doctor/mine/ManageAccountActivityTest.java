/*
 * Tests adding a second account from the settings screen's account management. The first account
 * logs in through the login screen, and the test waits for the IM login the main screen performs.
 * The add entry opens the login screen empty, and a second login switches the session to the new
 * user. The account list then shows both accounts, with only the newer one marked current.
 */
package com.lorletor.doctor.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.activity.login_reg.LoginActivity;
import com.lorletor.doctor.common.util.UserSession;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ManageAccountActivityTest extends MineTestBase {

    /** logs in and gives the screen the login opens */
    private static Intent logInAs(LoginActivity login, String account) throws Exception {
        ((EditText) login.findViewById(R.id.et_username)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        Touch.tap(login.findViewById(R.id.btn_login));
        // A one-slot array lets the lambda store the intent it found, since a lambda can't assign
        // a local.
        Intent[] next = new Intent[1];
        // Waits until the login has started its next screen; the intent is returned unbuilt so the
        // caller decides whether to create it.
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        return next[0];
    }

    private static View row(ListView accounts, int position) {
        return Touch.row(accounts, position);
    }

    /** the account list, reached from the mine tab's 设置 and its 账号管理 */
    private static ListView accounts() throws Exception {
        SettingActivity setting = openFromMine("设置", SettingActivity.class);
        Touch.tap(setting.findViewById(R.id.rl_manageAccount));
        // The list lives in the account management screen that the settings screen started.
        return (ListView) started(setting, ManageAccountActivity.class).findViewById(R.id.activityManageAccount_lv_list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.listview_tv_name)).getText().toString();
    }

    @After
    public void endIM() {
        // Each test brings IM up through the main screen; it is stopped after every test.
        IMTestBase.stopIM();
    }

    @Test
    public void anotherAccountIsAddedAndBecomesTheCurrentOne() throws Exception {
        logInAs(Robolectric.buildActivity(LoginActivity.class).setup().get(), "100001");
        ListView accounts = accounts();
        // the main screen logged in to IM as the first account
        IMTestBase.waitWithServices(() -> server.im.online("1001"));
        // The list's context is the screen that holds it, used to reach the add entry.
        ManageAccountActivity manage = (ManageAccountActivity) accounts.getContext();
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals("张明", name(row(accounts, 0)));
        // The only account is marked as logged in.
        assertEquals(View.VISIBLE, row(accounts, 0).findViewById(R.id.manageAccountAdapter_ll_isLogin).getVisibility());

        Touch.tap(manage.findViewById(R.id.activityManageAccount_ll_add));
        LoginActivity add = started(manage, LoginActivity.class);
        // The add screen starts with an empty account field, not with the current user.
        assertEquals("", ((EditText) add.findViewById(R.id.et_username)).getText().toString());
        Intent main = logInAs(add, "100002");
        // The session now holds the second account's user id.
        assertEquals(1002, UserSession.getUserInfo().user.userId);
        // the main screen the login opens logs in to IM as the account added
        Robolectric.buildActivity(MainActivity.class, main).setup();
        IMTestBase.waitWithServices(() -> server.im.online("1002"));

        accounts = accounts();
        // Both accounts are kept. The newest is listed first and marked current, and the earlier
        // one is no longer marked.
        assertEquals(2, accounts.getAdapter().getCount());
        assertEquals("李华", name(row(accounts, 0)));
        assertEquals(View.VISIBLE, row(accounts, 0).findViewById(R.id.manageAccountAdapter_ll_isLogin).getVisibility());
        assertEquals(View.GONE, row(accounts, 1).findViewById(R.id.manageAccountAdapter_ll_isLogin).getVisibility());
    }
}
