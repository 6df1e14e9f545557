/*
 * Drives the settings screen that the logged-in account reaches from the mine tab: the
 * notification and large-font switches, about-us, feedback and log-out. Each test opens the screen
 * with openFromMine and taps real views through Touch. It then checks app state, started intents,
 * the latest toast or what the test server recorded. The teardown removes the saved IM user after
 * every test, so one test's IM login does not reach the next.
 */
package com.lorletor.doctor.mine;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrelor.imkit.manager.IMMessageNotifyManager;
import com.ixrelor.imkit.util.IMUtil;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Screens;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.activity.login_reg.LoginActivity;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.common.util.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends MineTestBase {

    @Before
    public void loggedIn() throws Exception {
        // Every test runs as account 100001, whose user id is 1001; the feedback and log-out tests
        // check for that id on the server.
        logIn("100001");
    }

    /** IM's state outlives a test: the IM user the switch needs goes again */
    @After
    public void noImUser() {
        // The uid is blanked first and resert runs after it, so the next test starts with no IM
        // user unless it saves one, as the notification test does.
        IMUtil.getInstance().saveValue("key_uid", (String) null);
        IMUtil.getInstance().resert();
    }

    @Test
    public void notificationsAreSwitchedOffAndOnAndLargeFontOff() throws Exception {
        IMUtil.getInstance().saveUser("1001", "im-token"); // what the IM login leaves; the switch is kept per IM user
        SettingActivity setting = openFromMine("设置", SettingActivity.class);
        ToggleButton notify = (ToggleButton) setting.findViewById(R.id.tb_msgToggle);
        // Each tap flips the switch, so two taps cover both directions: off after the first, on
        // again after the second.
        Touch.tap(notify);
        assertFalse(IMMessageNotifyManager.getInstance().isNotify());
        Touch.tap(notify);
        assertTrue(IMMessageNotifyManager.getInstance().isNotify());

        // Both sizes are read before the font switch, because the tap restarts the screen and only
        // the new screen shows the small sizes.
        float large = Screens.text(setting, "账号管理").getTextSize();
        float exitLarge = ((TextView) setting.findViewById(R.id.btn_exit)).getTextSize();
        Touch.tap(setting.findViewById(R.id.tb_changeTextSize));
        // The default of true means a missing key fails this check; only a false written by the
        // switch passes.
        assertFalse(CacheHelper.getBoolean(UserPrefKeys.isLargeTextSizeKey, true));
        assertEquals(R.style.theme_small, UserApplication.getThemeId());
        // main, then a new settings screen over it, are started again, so the small font reaches both
        assertTrue(setting.isFinishing());
        // Both restarts are checked: a settings screen built from a started intent, and a
        // MainActivity intent among those the old screen started.
        SettingActivity small = started(setting, SettingActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        // These comparisons use the sizes taken before the switch, so they show the small theme
        // reaching a text row and the exit button alike.
        assertTrue(Screens.text(small, "账号管理").getTextSize() < large);
        assertTrue(((TextView) small.findViewById(R.id.btn_exit)).getTextSize() < exitLarge);
    }

    @Test
    public void aboutUsShowsTheVersion() throws Exception {
        SettingActivity setting = openFromMine("设置", SettingActivity.class);
        Touch.tap(setting.findViewById(R.id.rl_setAboutUs));
        AboutUsActivity about = started(setting, AboutUsActivity.class);
        // The expected text is built from AppConfig.versionName, so the check holds for whatever
        // version the build carries.
        assertEquals("版本号：v" + AppConfig.versionName, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        SettingActivity setting = openFromMine("设置", SettingActivity.class);
        Touch.tap(setting.findViewById(R.id.rl_setAdvice));
        AdviceActivity advice = started(setting, AdviceActivity.class);
        ((EditText) advice.findViewById(R.id.et_advice)).setText("希望增加夜间模式");
        Touch.tap(advice.findViewById(R.id.btn_sub));
        // The screen finishes only after the submit reply arrives, so this wait puts the toast and
        // server checks after the request.
        waitFor(advice::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.mine.feedback.get(0);
        // The request carries user id 1001, not the login account 100001.
        assertEquals("1001", sent.getString("userId"));
        assertEquals("YJFK", sent.getString("msgType"));
        assertEquals("希望增加夜间模式", sent.getString("msg"));
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        // The count is taken first because the server's list may already hold feedback from
        // earlier tests; sizes are compared, not emptiness.
        int sent = server.mine.feedback.size();
        SettingActivity setting = openFromMine("设置", SettingActivity.class);
        Touch.tap(setting.findViewById(R.id.rl_setAdvice));
        AdviceActivity advice = started(setting, AdviceActivity.class);
        Touch.tap(advice.findViewById(R.id.btn_sub));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(advice.isFinishing());
        // The pause gives any stray request time to reach the server before the count is compared.
        Thread.sleep(200);
        assertEquals(sent, server.mine.feedback.size());
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndReturnsToLogin() throws Exception {
        // Marking 1001 online lets the wait below see the log-out remove it on the server.
        server.store.online.add("1001");
        SettingActivity setting = openFromMine("设置", SettingActivity.class);
        // the user taps 退出 on a settled screen: the workbench's loads, still answered after the log-out, would save the user again
        waitFor(() -> requestsInFlight() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        Touch.tap(setting.findViewById(R.id.btn_exit));
        // Both the server's online set and the local session must clear; waiting on one alone
        // could pass before the other side finished.
        waitFor(() -> !server.store.online.contains("1001") && UserSession.getUserInfo() == null);
        Intent login = nextStarted(setting);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("relogin", login.getStringExtra("relogin_key"));
        assertTrue(setting.isFinishing());
    }
}
