package com.gartatia.android.push;

import android.content.Context;

/**
 * GCM registration id as stored by GCMPreferencesHelper.
 */
public class PushGCMUtils {

    /**
     * Returns an empty string when no id is stored, which means the device is not registered.
     */
    public static String getRegistrationId(Context context) {
        final String registrationId = GCMPreferencesHelper.getLastGCMIdRegistred(context);
        return registrationId == null ? "" : registrationId;
    }
}
