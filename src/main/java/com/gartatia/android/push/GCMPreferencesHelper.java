/*
 * Stores two values in the default shared preferences: the last registered push id and an integer
 * app version, each under its own constant key. Getters return a sentinel when the context is null
 * or nothing is stored. Setters do nothing when the context is null. Every write goes through
 * commitOrApply, which picks a blocking or a background save depending on the platform level.
 */
package com.gartatia.android.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.preference.PreferenceManager;

public class GCMPreferencesHelper {

    /**
     * The remove, get and set methods all share this key, so renaming it leaves any id saved under
     * the old key unread.
     */
    private static String KEY_LAST_GCM_ID_REGISTRED = "com.cyvivik.digischool.bac.KEY_LAST_GCM_ID_REGISTRED";
    private static String KEY_APP_VERSION = "com.cyvivik.digischool.bac.KEY_APP_VERSION";

    /**
     * apply() exists only from Gingerbread on, so older platforms fall back to the blocking
     * commit(); apply() updates the in-memory copy at once and writes to disk in the background,
     * so a read right after a set already sees the new value.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void commitOrApply(Editor editor) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static int getAppVersion(Context ctx) {
        // Integer.MIN_VALUE is returned both for a null context and when no version has been
        // stored, so callers cannot tell those two cases apart.
        int version = Integer.MIN_VALUE;

        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            version = settings.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
        }
        return version;
    }

    @SuppressLint("CommitPrefEdits")
    public static void setAppVersion(Context ctx, int currentVersion) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            Editor editor = settings.edit();
            editor.putInt(KEY_APP_VERSION, currentVersion);
            commitOrApply(editor);
        }
    }

    public static String getLastGCMIdRegistred(Context ctx) {
        // null means either no context or no id stored yet.
        String gcmId = null;

        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            gcmId = settings.getString(KEY_LAST_GCM_ID_REGISTRED, null);
        }
        return gcmId;
    }

    @SuppressLint("CommitPrefEdits")
    public static void removeLastGCMIdRegistered(Context ctx, String value) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            Editor editor = settings.edit();
            // After removal, getLastGCMIdRegistred returns null again.
            editor.remove(KEY_LAST_GCM_ID_REGISTRED);
            commitOrApply(editor);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void setLastGCMIdRegistered(Context ctx, String value) {
        if (ctx != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
            Editor editor = settings.edit();
            editor.putString(KEY_LAST_GCM_ID_REGISTRED, value);
            commitOrApply(editor);
        }
    }
}
