/*
 * Static pass-throughs to android.util.Log, one per level, so the foundation code logs through a
 * single class; tag, message and throwable go through unchanged.
 */
package com.evdarix.foundation;

import android.util.Log;

/**
 * Logging of the foundation classes.
 */
public class MLLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
