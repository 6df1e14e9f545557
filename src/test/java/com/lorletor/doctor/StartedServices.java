package com.lorletor.doctor;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the services the app has started, as the system would (Robolectric only records a
 * startService): each service is created once, then gets every start command in order.
 */
public final class StartedServices {
    private static Application app;
    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();

    private StartedServices() {
    }

    public static void run() throws Exception {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            running.clear();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> service = running.get(intent.getComponent());
            if (service == null) {
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                running.put(intent.getComponent(), service);
            }
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    /** stops (destroys) the services that run */
    public static void stopAll() {
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        running.clear();
    }
}
