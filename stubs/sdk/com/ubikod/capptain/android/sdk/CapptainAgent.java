// Stand-in for the Capptain engagement SDK's CapptainAgent: records nothing, sends nothing.
package com.ubikod.capptain.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * One shared instance for any context; every call does nothing.
 */
public class CapptainAgent {

    private static final CapptainAgent INSTANCE = new CapptainAgent();

    public static CapptainAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void startActivity(Activity activity, String activityName, Bundle extras) {
    }

    public void endActivity() {
    }

    public void sendEvent(String eventName, Bundle extras) {
    }

    public void sendAppInfo(Bundle appInfo) {
    }
}
