package com.gartatia.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.ui.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Host part: on a device the system creates a started service (once, while it runs) and hands it each
 * startService intent through onStartCommand; under Robolectric startService is only recorded. This
 * delivers the recorded starts as the system would, and drops an instance that stopped itself.
 */
public final class ServiceHost {
    private static final Map<String, Service> sRunning = new HashMap<String, Service>();
    private static int sStartId;
    private static Application sApp;

    private ServiceHost() {
    }

    /** Starts the home screen; the app then learns it is online from the connectivity broadcast. */
    public static HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GartaTiaJournalApplication app = (GartaTiaJournalApplication) RuntimeEnvironment.getApplication();
        app.getNetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return home;
    }

    /** Delivers the pending starts; returns their intents. */
    public static List<Intent> runStarted() throws ClassNotFoundException {
        if (sApp != RuntimeEnvironment.getApplication()) {
            // a new application: the services of the last one are gone with it
            sApp = RuntimeEnvironment.getApplication();
            sRunning.clear();
        }
        List<Intent> started = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(sApp).getNextStartedService()) != null) {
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
            started.add(intent);
        }
        return started;
    }

    /** Delivers started services' intents and idles the main looper until the condition holds (at most 10 s). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            runStarted();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * AsyncTasks run one at a time in the process, and an earlier test's push registration may still be
     * retrying with its back-off after that test's server stopped: waits (at most 60 s) until the tasks
     * queued so far have run, so that the tasks of the test that calls it do not wait behind them.
     */
    public static void awaitQueuedTasks() throws Exception {
        FutureTask<Void> queued = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(60, TimeUnit.SECONDS);
    }
}
