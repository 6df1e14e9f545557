/*
 * Drives UpdateChecker against the version entry held in the test server's store. Each test sets
 * upgradeVersion and runs a check on a fresh activity. It then reads the outcome from flags that
 * the overridden callbacks set, or from the alert dialog the check shows. The @After hook puts 1.0
 * back so a changed version does not carry into later tests.
 */
package com.lorletor.doctor.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.Touch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckerTest extends AppTestBase {
    /**
     * The flags are an array so the anonymous UpdateChecker subclass can write to them from its
     * callbacks.
     */
    private final boolean[] outcome = new boolean[2]; // unavailable, postponed

    private void serverVersion(String version) throws Exception {
        // Only the first entry of the stored versions array is changed.
        server.store.system.getJSONArray("versions").getJSONObject(0).put("upgradeVersion", version);
    }

    @After
    public void restoreVersion() throws Exception {
        serverVersion("1.0");
    }

    private AlertDialog check() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateChecker(activity) {
            @Override
            protected void onUpdateUnavailable() {
                outcome[0] = true;
            }

            @Override
            public void onUpdatePostponed() {
                outcome[1] = true;
            }
        }.checkForUpdate();
        // The wait ends on whichever comes first, the no-update callback or a dialog, so in the
        // no-update case the latest dialog is null and check returns null.
        waitFor(() -> outcome[0] || ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Across the three tests, server version 3.0 brings a non-cancelable dialog, 2.13 a dialog
     * that can be postponed, and 2.12 no dialog at all.
     */
    @Test
    public void aNewerMajorVersionForcesTheUpdateAndOpensTheInstaller() throws Exception {
        serverVersion("3.0");
        AlertDialog dialog = check();
        assertEquals("最新版本:3.0", shadowOf(dialog).getTitle().toString());
        assertTrue(!shadowOf(dialog).isCancelable());
        Touch.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        final Intent[] installer = new Intent[1];
        // The started intent is polled rather than read once, and the assignment inside the lambda
        // keeps it for the assertions below.
        waitFor(() -> (installer[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertTrue(installer[0].getData().toString().endsWith("doctor-update.apk"));
    }

    @Test
    public void aNewerMinorVersionMayBePostponed() throws Exception {
        serverVersion("2.13");
        AlertDialog dialog = check();
        Touch.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        idle();
        assertTrue(outcome[1]);
        // Postponing must start nothing, so there is no installer intent to find.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theSameOrAnOlderVersionAsksNothing() throws Exception {
        serverVersion("2.12");
        // A null dialog, together with the unavailable flag, shows the wait ended on the callback.
        assertNull(check());
        assertTrue(outcome[0]);
    }
}
