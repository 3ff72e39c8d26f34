// Stand-in for the Facebook SDK's AppEventsLogger: logs nothing remote.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application, String applicationId) {
    }
}
