package com.gartatia.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * Host part: on a device the system creates a started service (once, while it runs) and hands it each
 * startService intent through onStartCommand; under Robolectric startService is only recorded. This
 * delivers the recorded starts as the system would, and drops an instance that stopped itself.
 */
public final class ServiceHost {
    private static final Map<String, Service> sRunning = new HashMap<String, Service>();
    private static int sStartId;
    private static Context sApp;

    private ServiceHost() {
    }

    /** Delivers the pending starts; returns how many were delivered. */
    public static int deliverStarts(Context context) throws Exception {
        if (sApp != context.getApplicationContext()) {
            // a new application: the services of the last one are gone with it
            sApp = context.getApplicationContext();
            sRunning.clear();
        }
        int done = 0;
        Intent intent;
        while ((intent = shadowOf((Application) sApp).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = sRunning.get(name);
            if (service != null && shadowOf(service).isStoppedBySelf()) {
                service.onDestroy();
                service = null;
            }
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                        .create().get();
                sRunning.put(name, service);
            }
            service.onStartCommand(intent, 0, ++sStartId);
            done++;
        }
        return done;
    }
}
