/*
 * Tests the personal details screen from the mine tab: a gallery pick becomes an uploaded avatar,
 * the introduction is edited on its own screen, and the name is changed in place. Each change is
 * checked twice, in the server's stored account for 100001 and in the app's user session, so both
 * must be updated.
 */
package com.lorletor.doctor.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.common.util.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DetailInfoActivityTest extends MineTestBase {

    @Test
    public void avatarFromTheGalleryAndIntroductionAreSaved() throws Exception {
        logIn("100001");
        DetailInfoActivity detail = openFromMine("个人资料", DetailInfoActivity.class);
        Touch.tap(detail.findViewById(R.id.rl_change_icon));
        Touch.tap(detail.findViewById(R.id.btn_load_picture));
        // The avatar button starts a pick for a result, so the test answers it with a file URI
        // instead of a gallery.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picture from the store's data folder serves as the chosen image.
        File picture = new File(Store.DATA, "files/ad_splash.png").getAbsoluteFile();
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The first upload the server received is this avatar, typed userphoto.
        JSONObject upload = server.store.uploads.get(0);
        assertEquals("userphoto", upload.getString("type"));
        // The avatar URL is the server's file base followed by the uploaded file's name, and that
        // exact URL must appear in both the stored user and the session.
        String avatar = server.store.filesUrl + upload.getString("name");
        assertEquals(avatar, Store.user(server.store.account("logonAcct", "100001")).getString("imgUrl"));
        assertEquals(avatar, UserSession.getUserInfo().user.imgUrl);

        Touch.tap(detail.findViewById(R.id.rl_mineDetailIntro));
        AdviceActivity intro = started(detail, AdviceActivity.class);
        final EditText text = (EditText) intro.findViewById(R.id.et_advice);
        // The intro screen first loads the current introduction, so the edit starts from it.
        waitFor(() -> "从事内分泌临床工作二十年".equals(text.getText().toString()));
        text.setText("从事内分泌临床工作二十年，擅长胰岛素泵治疗");
        Touch.tap(intro.findViewById(R.id.btn_sub));
        // The intro screen closes once the submit has gone through.
        waitFor(intro::isFinishing);
        JSONObject staff = server.store.account("logonAcct", "100001").getJSONObject("info").getJSONObject("staff");
        assertEquals("从事内分泌临床工作二十年，擅长胰岛素泵治疗", staff.getString("staffDesc"));
        assertEquals("从事内分泌临床工作二十年，擅长胰岛素泵治疗", UserSession.getUserInfo().staff.staffDesc);
    }

    @Test
    public void theNameIsChangedFromItsRow() throws Exception {
        logIn("100001");
        DetailInfoActivity detail = openFromMine("个人资料", DetailInfoActivity.class);
        // The name field and its save button appear on the details screen itself; no new screen is
        // started.
        Touch.tap(detail.findViewById(R.id.rl_change_name));
        ((EditText) detail.findViewById(R.id.et_truename)).setText("张明远");
        Touch.tap(detail.findViewById(R.id.btn_name_save));
        waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("张明远", Store.user(server.store.account("logonAcct", "100001")).getString("userName"));
        assertEquals("张明远", UserSession.getUserInfo().user.userName);
    }
}
