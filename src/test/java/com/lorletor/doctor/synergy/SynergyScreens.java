package com.lorletor.doctor.synergy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.IMTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.StaffSession;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.activity.MainActivity;
import com.lorletor.doctor.base.ViewHeadBar;

import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

/** The staff account 100001 signed in (user and staff) and logged in to IM; the collaboration tab and its screens. */
public abstract class SynergyScreens extends IMTestBase {

    protected static MainActivity synergyTab() throws Exception {
        StaffSession.signIn(server.store, "100001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("page", 2)).setup().get();
        waitUntilConnected();
        return main;
    }

    /** taps the entry of this text in the popup shown last */
    protected static void tapPopup(String text) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && text.contentEquals(((TextView) item).getText())) {
                Touch.tap(item);
                return;
            }
        }
        throw new AssertionError("no popup entry " + text);
    }

    /** the screen started next, of this class, built and shown */
    protected static <T extends Activity> T open(Class<T> screen) throws Exception {
        Intent next = started();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static void tapHeadRight(Activity screen) {
        Touch.tap(((ViewHeadBar) screen.findViewById(R.id.ActivityBaseHead_viewHeadBar)).rightView);
    }
}
