/*
 * Covers password recovery. On the login screen the forgotten-password link shows a popup whose
 * confirm button starts a dial intent. The ForgetPassActivity form, built directly, goes from an
 * ID card to an SMS code and then to a new password that the server stores. An unknown ID card
 * stops at the first step with a toast.
 */
package com.lorletor.doctor.activity.login_reg;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPassActivityTest extends AppTestBase {

    /**
     * Sets the field's text directly and fails with a cast error if the id is not an EditText.
     */
    private static void type(ForgetPassActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginsForgotPasswordOffersACallToSupport() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Touch.tap(login.findViewById(R.id.tv_forget_password));
        // The notice is the most recent popup the app showed.
        PopupWindow notice = shadowOf(app()).getLatestPopupWindow();
        assertEquals("现在不支持修改密码，修改密码请联系客服",
                ((TextView) notice.getContentView().findViewById(R.id.tv_pop_hint)).getText().toString());
        Touch.tap(notice.getContentView().findViewById(R.id.tv_pop_sure));
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    // no entry of the app opens this screen: the login's 忘记密码 offers a call to support instead (above)
    @Test
    public void idCardThenTextMessageCodeSetsANewPassword() throws Exception {
        final ForgetPassActivity activity = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        type(activity, R.id.et_idCard, "310104198509204023");
        Touch.tap(activity.findViewById(R.id.btn_next));
        // The send-code checkbox appears only once the server has accepted the ID card, so its
        // presence marks the second step.
        waitFor(() -> activity.findViewById(R.id.cb_send_code) != null);

        Touch.tap(activity.findViewById(R.id.cb_send_code));
        // The code is read back from what the server recorded as sent to the account's mobile, so
        // the test never has to know it in advance.
        waitFor(() -> server.smsCode("13900139002") != null);
        type(activity, R.id.et_check_mode, server.smsCode("13900139002"));
        type(activity, R.id.et_pass, "new789");
        type(activity, R.id.et_re_pass, "new789");
        Touch.tap(activity.findViewById(R.id.btn_reg));

        waitFor(activity::isFinishing);
        assertEquals("密码更新成功", ShadowToast.getTextOfLatestToast());
        // The new password must be stored on account 100002, the one matching the typed ID card.
        assertEquals("new789", server.store.account("logonAcct", "100002").getString("password"));
    }

    @Test
    public void anUnknownIdCardGoesNoFurther() throws Exception {
        final ForgetPassActivity activity = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        type(activity, R.id.et_idCard, "440304199003072312");
        Touch.tap(activity.findViewById(R.id.btn_next));
        // Any toast means the server replied; the missing checkbox then proves the form stayed on
        // its first step.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, activity.findViewById(R.id.cb_send_code));
    }
}
