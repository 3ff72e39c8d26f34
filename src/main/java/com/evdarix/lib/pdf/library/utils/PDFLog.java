package com.evdarix.lib.pdf.library.utils;

import android.util.Log;

/**
 * Logging of the PDF reader.
 */
public class PDFLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Prefixes the message with the class of the caller.
     */
    public static void i(String tag, String msg, Object ctx) {
        Log.i(tag, ctx.getClass().getSimpleName() + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
