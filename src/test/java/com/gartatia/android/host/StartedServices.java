package com.gartatia.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What a device does with startService and Robolectric doesn't: each started service is created
 * once and handed every start intent (onStartCommand on the main thread). The operations then run
 * on their own worker threads and deliver on the main looper, which {@link #await} idles.
 */
public class StartedServices {

    private final Application mApp;
    private final Map<String, Service> mRunning = new HashMap<String, Service>();
    private int mStartId;

    public StartedServices(Application app) {
        mApp = app;
    }

    /** Runs the starts made so far; returns their intents' api ids. */
    public Map<Integer, Intent> run() throws Exception {
        Map<Integer, Intent> started = new HashMap<Integer, Intent>();
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = mRunning.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                mRunning.put(name, service);
            }
            started.put(intent.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", -1), intent);
            service.onStartCommand(intent, 0, ++mStartId);
        }
        return started;
    }

    /** Runs started services and idles the main looper until the condition holds (at most 10 s). */
    public boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
