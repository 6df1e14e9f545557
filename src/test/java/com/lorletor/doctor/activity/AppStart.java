/*
 * Runs a whole app start under Robolectric with native graphics on a 360x640dp xhdpi screen. It
 * finds the launcher activity through the package manager, builds it, and then follows each screen
 * by building the activity it started from that started intent. The save method renders each
 * screen into a PNG under target, so the screens can be viewed after the run. After the login, the
 * test polls until the server's IM side reports user 1001 online, and it runs the started services
 * on each poll.
 */
package com.lorletor.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.lorletor.doctor.AppTestBase;
import com.lorletor.doctor.R;
import com.lorletor.doctor.Touch;
import com.lorletor.doctor.StartedServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in server, then the app from its manifest's launcher
 * activity through UserApplication; the splash, login and (after logging in with a seeded account)
 * main screens are saved as target/screen-*.png. The main screen logs in to the IM stand-in.
 * Run: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    /**
     * Idles first so that queued main-looper work lands before drawing. The decor view is then
     * measured and laid out to exactly 720x1280 pixels, which is 360x640dp at xhdpi's factor of 2,
     * as the Config qualifiers set, and drawn into a bitmap of the same size.
     */
    private static void save(Activity activity, String name) throws Exception {
        idle();
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen-" + name + ".png");
    }

    private static Activity next(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // Polls until the shadow reports an activity started by from, keeping the intent in a
        // one-slot array so the lambda can hand it out.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        // The next activity is built with the started intent, so its extras reach the new screen,
        // and it runs through setup's full lifecycle.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The permissions are granted before building so the splash does not turn aside to a
        // permission request.
        shadowOf(app()).grantPermissions(SplashActivity.REQUIRED_PERMISSIONS);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
        save(splash, "splash");

        Activity login = next(splash);
        save(login, "login");
        ((EditText) login.findViewById(R.id.et_username)).setText("100001");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        Touch.tap(login.findViewById(R.id.btn_login));

        Activity main = next(login);
        assertEquals("MainActivity", main.getClass().getSimpleName());
        // the main screen logs in to the IM stand-in and opens its websocket
        waitFor(() -> {
            StartedServices.run();
            return server.im.online("1001");
        });
        save(main, "main");
    }
}
