package com.lorletor.doctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server, started in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    /** each test's app puts its crash handler before the one it finds, so the first is put back after each test */
    private static final Thread.UncaughtExceptionHandler CRASH_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** the phone's media provider, which the camera's file Uri goes through (MediaStoreStandIn) */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, android.provider.MediaStore.AUTHORITY);
    }

    @After
    public void restoreCrashHandler() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(CRASH_HANDLER);
        // the patient list's static loading flag outlives the test: a list still loading at its end would never load in the next
        java.lang.reflect.Field loading = com.lorletor.doctor.patient.cache.PatientFilterCache.class.getDeclaredField("loading");
        loading.setAccessible(true);
        loading.setBoolean(null, false);
        // the event collector's database helper keeps the context of the test that made it: the next test opens its own
        java.lang.reflect.Field events = com.talbetix.datacollector.database.EventDbManager.class.getDeclaredField("helper");
        events.setAccessible(true);
        events.set(com.talbetix.datacollector.database.EventDbManager.getInstance(), null);
        // a reply still on its way would be posted after the main looper's reset, and run (on a gone screen) in the next test's start
        for (long end = System.currentTimeMillis() + 30000; requestsInFlight() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    /** The app's requests (HttpRequest) sent and not yet answered. */
    public static int requestsInFlight() throws Exception {
        java.lang.reflect.Field client = com.lorletor.core.common.net.HttpRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        com.squareup.okhttp.Dispatcher calls = ((com.squareup.okhttp.OkHttpClient) client.get(null)).getDispatcher();
        return calls.getRunningCallCount() + calls.getQueuedCallCount();
    }

    /** Runs the main looper (and so the replies the app's requests post to it) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that was started last from the given one, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
