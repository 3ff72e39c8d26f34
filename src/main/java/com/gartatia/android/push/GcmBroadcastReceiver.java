/*
 * Forwards each incoming push intent to GcmIntentService by setting an explicit component on it.
 * It starts the service through the wakeful helper, which keeps the device awake until the service
 * releases the wake lock.
 */
package com.gartatia.android.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context,
                GcmIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        // RESULT_OK reports back to the sender of an ordered broadcast that the message was
        // handled.
        setResultCode(Activity.RESULT_OK);
    }
}
