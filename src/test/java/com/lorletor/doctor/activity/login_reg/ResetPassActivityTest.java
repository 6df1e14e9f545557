/*
 * Walks patient account 100002 through the change-password screen, reached from the Mine tab's 设置
 * entry, and checks each attempt twice: once by the latest toast and once by the password held in
 * the server store's logonAcct record. A successful change finishes the screen and stores the new
 * value. A mismatch or a wrong current password leaves the screen open and the stored password
 * untouched.
 */
package com.lorletor.doctor.activity.login_reg;

import android.widget.EditText;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.mine.MineTestBase;
import com.lorletor.doctor.mine.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ResetPassActivityTest extends MineTestBase {

    @Before
    public void loggedIn() throws Exception {
        // Every test starts logged in as 100002, which is the account whose stored password the
        // assertions read back.
        logIn("100002");
    }

    /**
     * Opens 设置, taps the change-password row, fills the current, new and repeat fields, then taps
     * OK. It returns without waiting, so each caller chooses what to wait for: the screen
     * finishing, or a particular toast.
     */
    private static ResetPassActivity changePassword(String current, String password, String again) throws Exception {
        SettingActivity setting = openFromMine("设置", SettingActivity.class);
        Touch.tap(setting.findViewById(R.id.rl_setChangePass));
        ResetPassActivity reset = started(setting, ResetPassActivity.class);
        ((EditText) reset.findViewById(R.id.et_pre_pass)).setText(current);
        ((EditText) reset.findViewById(R.id.et_new_pass)).setText(password);
        ((EditText) reset.findViewById(R.id.et_re_pass)).setText(again);
        Touch.tap(reset.findViewById(R.id.btn_ok));
        return reset;
    }

    @Test
    public void myPasswordIsChanged() throws Exception {
        ResetPassActivity reset = changePassword("abc123", "new456", "new456");
        // The screen finishes only once the change has gone through, so the toast and the stored
        // value are checked after that point.
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new456", server.store.account("logonAcct", "100002").getString("password"));
    }

    @Test
    public void aMismatchOrAWrongCurrentPasswordChangesNothing() throws Exception {
        String password = server.store.account("logonAcct", "100002").getString("password");
        // Real current password, repeats differ (new456 vs new457); the toast is asserted straight
        // after the tap, with no wait.
        ResetPassActivity reset = changePassword(password, "new456", "new457");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        reset = changePassword("wrong1", "new456", "new456");
        // This rejection arrives later than the mismatch toast, so the test polls for it instead
        // of asserting at once.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());
        // Neither attempt changed what the store holds.
        assertEquals(password, server.store.account("logonAcct", "100002").getString("password"));
    }
}
