/*
 * Reads the install id from private preferences, creating and committing a random UUID string the
 * first time, then caches it in a volatile static and broadcasts it. getUDID returns null until
 * sync has run once in the process, and isInitialized reports exactly that.
 */
package com.cyvivik.feedget.udid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id per install: made once, kept in the preferences, and broadcast to the application by
 * sync with the action ACTION_UDID_CREATED and the extra EXTRA_UDID.
 */
public final class KTUDIDServiceManager {

    public static final String ACTION_UDID_CREATED = "com.cyvivik.feedget.udid.ACTION_UDID_CREATED";
    public static final String EXTRA_UDID = "com.cyvivik.feedget.udid.EXTRA_UDID";

    private static final String PREFERENCES_NAME = "com.cyvivik.feedget.udid";
    private static final String PREFERENCE_UDID = "udid";

    /**
     * Volatile so a value set by sync on one thread is seen by getUDID on another.
     */
    private static volatile String sUDID;

    private KTUDIDServiceManager() {
    }

    public static boolean isInitialized() {
        return sUDID != null;
    }

    public static String getUDID() {
        return sUDID;
    }

    public static void sync(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String udid = preferences.getString(PREFERENCE_UDID, null);
        if ( udid == null ) {
            udid = UUID.randomUUID().toString();
            // commit writes at once, so the id is stored before it is cached and broadcast; a
            // later sync finds it and reuses it.
            preferences.edit().putString(PREFERENCE_UDID, udid).commit();
        }
        sUDID = udid;

        final Intent intent = new Intent(ACTION_UDID_CREATED);
        // Restricting the intent to this package keeps the id from reaching receivers in other
        // apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_UDID, udid);
        context.sendBroadcast(intent);
    }
}
