/*
 * Drives registration from the login screen's new-user link. requestCode types a mobile number and
 * taps send-code, and the tests read the code the server recorded for that number. The main test
 * registers and checks the stored password, name and the next free staff id. It then logs in with
 * the mobile, waits for the work grid and the user's name, and checks in the IM server that the
 * new user is online under his own id, in no existing group and without a session with user 1001.
 * The other tests cover a taken number, a 17x prefix, a wrong code and an invalid ID card.
 */
package com.lorletor.doctor.activity.login_reg;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RegisterActivityTest extends IMTestBase {

    private static void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** the form that the login's 新用户注册 opens */
    private static RegisterActivity register() throws Exception {
        // The form is reached through the login link rather than built directly, so the test also
        // proves that the link starts RegisterActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Touch.tap(login.findViewById(R.id.tv_create_user));
        Intent started = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
    }

    /**
     * Returns as soon as send-code is tapped; the code exists only once the server has handled the
     * request.
     */
    private static RegisterActivity requestCode(String mobile) throws Exception {
        RegisterActivity activity = register();
        type(activity, R.id.et_reg_phone_number, mobile);
        Touch.tap(activity.findViewById(R.id.cb_send_code));
        return activity;
    }

    @Test
    public void aNewDoctorRegistersWithTheTextMessageCode() throws Exception {
        // A number with no account yet, so the server sends a code.
        final RegisterActivity activity = requestCode("13700137000");
        waitFor(() -> server.smsCode("13700137000") != null);
        type(activity, R.id.et_check_mode, server.smsCode("13700137000"));
        type(activity, R.id.et_true_name, "周宁");
        type(activity, R.id.et_idcard, "110108198808151011");
        type(activity, R.id.et_pass, "abc456");
        type(activity, R.id.et_re_pass, "abc456");
        Touch.tap(activity.findViewById(R.id.btn_reg));

        waitFor(activity::isFinishing);
        // The new account is looked up by its mobile, which is also what he later logs in with.
        JSONObject account = server.store.account("mobile", "13700137000");
        assertEquals("abc456", account.getString("password"));
        assertEquals("周宁", account.getJSONObject("info").getJSONObject("user").getString("userName"));
        // his staff id is nobody else's either: the accounts' and colleagues' (mine.json's staff) run to 2005
        assertEquals("2006", account.getJSONObject("info").getJSONObject("staff").getString("staffId"));

        // he logs in with his mobile and reaches the main screen: his name, counters and functions
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13700137000");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc456");
        Touch.tap(login.findViewById(R.id.btn_login));
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        final GridView grid = main.findViewById(R.id.WorkFragment_gvFunctions);
        // The function grid fills asynchronously, so the test waits until its adapter holds at
        // least one item.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // his name and counters come with the patient counts' reply, apart from the grid's
        waitFor(() -> "周宁".equals(((TextView) main.findViewById(R.id.WorkFragment_tvUserName)).getText().toString()));
        // A fresh account starts with a free count of 0.
        assertEquals("0", ((TextView) main.findViewById(R.id.layout_type2).findViewById(R.id.WorkFragment_tvFreeCount)).getText().toString());

        // in chat he is himself: online under an id of his own and his name, in none of 王芳's groups, and what is sent to her stays hers
        String uid = account.getJSONObject("info").getJSONObject("user").getString("userId");
        // Polls until the IM server lists the new user's own id as online.
        waitWithServices(() -> server.im.online(uid));
        // A message from 1001 to 1003 gives the IM server traffic that must not reach the new
        // user.
        server.im.send("1001", "1003", "Text", "王芳，请回电");
        // Nickname, group membership and session are joined into one string, so a failure shows
        // all three values at once.
        assertEquals("周宁 false null", server.im.users.get(uid).getString("nickName") + " "
                + server.im.groups.get("601@ChatRoom").getJSONArray("members").toString().contains(uid) + " " + server.im.session(uid, "1001"));
    }

    @Test
    public void aRegisteredPhoneGetsNoCode() throws Exception {
        RegisterActivity activity = requestCode("13800138001");
        waitFor(() -> "该手机号已经被注册".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the send-code box is enabled again, so the user can try another
        // number.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_send_code)).isEnabled());
    }

    @Test
    public void a17xMobileGetsACode() throws Exception {
        requestCode("17712345678");
        // The invalid-number toast must not appear, and the code that then arrives proves that the
        // prefix is accepted.
        assertNotEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.smsCode("17712345678") != null);
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        final RegisterActivity activity = requestCode("13700137001");
        waitFor(() -> server.smsCode("13700137001") != null);
        // Whichever of the two codes differs from the one sent is typed, so the code is wrong in
        // every run.
        type(activity, R.id.et_check_mode, "000000".equals(server.smsCode("13700137001")) ? "111111" : "000000");
        type(activity, R.id.et_true_name, "王芳");
        type(activity, R.id.et_idcard, "440304199003072312");
        type(activity, R.id.et_pass, "abc456");
        type(activity, R.id.et_re_pass, "abc456");
        Touch.tap(activity.findViewById(R.id.btn_reg));
        // A refusal gives no condition to wait on, so a fixed sleep followed by idle lets the
        // reply arrive before the checks.
        Thread.sleep(500);
        idle();
        assertFalse(activity.isFinishing());
        // No account may exist for the number after a refused code.
        assertEquals(null, server.store.account("mobile", "13700137001"));
    }

    @Test
    public void anInvalidIdCardIsCaughtBeforeSending() throws Exception {
        RegisterActivity activity = register();
        type(activity, R.id.et_reg_phone_number, "13700137002");
        type(activity, R.id.et_check_mode, "123456");
        type(activity, R.id.et_true_name, "王芳");
        // This number differs only in its last digit from one accepted in other tests, and the app
        // rejects it before sending.
        type(activity, R.id.et_idcard, "440304199003072311");
        Touch.tap(activity.findViewById(R.id.btn_reg));
        // The toast is checked without a wait because the ID check runs in the click itself.
        assertEquals("请输入合法的身份证号码", ShadowToast.getTextOfLatestToast());
    }
}
