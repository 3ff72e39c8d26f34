package com.gartatia.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gartatia.android.services.GartaTiaJournalService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Host part: on a device the system creates the app's service and hands it each startService intent;
 * under Robolectric the intents are only recorded. This hands the recorded starts of
 * GartaTiaJournalService to one created service, as the system would, and returns them.
 */
public final class ServiceHost {
    private static GartaTiaJournalService sService;
    private static int sStartId;

    private ServiceHost() {
    }

    public static List<Intent> runStarted() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!GartaTiaJournalService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (sService == null || sService.getApplication() != app) {
                sService = Robolectric.buildService(GartaTiaJournalService.class).create().get();
            }
            sService.onStartCommand(intent, 0, ++sStartId);
            started.add(intent);
        }
        return started;
    }
}
