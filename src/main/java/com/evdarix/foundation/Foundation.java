/*
 * Static helpers: an error dialog that finishes the calling activity, derivation of fixed-length
 * app and user strings from any text by repeated MD5 hashing, and factories for FoundationContext.
 * toApp and toUsr yield 34 and 32 characters, the lengths FoundationContext's constructor asserts.
 */
package com.evdarix.foundation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class Foundation {
    private static boolean sErrorMessageShown = false;

    /**
     * Throws and catches an exception only to log a stack trace, then shows a cancelable dialog.
     * Pressing its button or cancelling it finishes the context, which must be an Activity or the
     * cast fails.
     */
    public static synchronized void errorMessage(final Context context) {
        try {
            throw new Exception("ERROR MESSAGE");
        } catch (Exception e) {
            Log.e("MLFoundation", e.getMessage(), e);
            new AlertDialog.Builder(context).setMessage("L'application a détecté un problème avec ce contenu. Nous vous proposons de le supprimer et le télécharger de nouveau gratuitement. Si le problème persiste, veuillez prendre contact avec votre service client.")
                    .setPositiveButton("fermer", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            ((Activity) context).finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            ((Activity) context).finish();
                        }
                    }).setCancelable(true).show();

        }
    }

    /**
     * Finishes the context only when it is an activity; any other context is left alone.
     */
    static private void finishActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity)context).finish();
        } else if (context instanceof FragmentActivity) {
            ((FragmentActivity)context).finish();
        }
    }

    static public String toApp(String s) {
        if (s == null) {
            return null;
        }
        String result = "";
        // Each round appends the hex MD5 of s, the marker and the current result length: first
        // s+"APP$0", then s+"APP$" plus the length after round one. Rounds continue until at least
        // 34 characters exist, and the excess is cut off.
        while (result.length() < 34) {
            result += MD5.encode(s + "APP$" + result.length());
        }
        return result.substring(0, 34);
    }

    static public String toUsr(String s) {
        if (s == null) {
            return null;
        }
        String result = "";
        while (result.length() < 32) {
            // Same scheme as toApp with its own marker, stopping at 32 characters.
            result += MD5.encode(s + "USR\u00A3" + result.length());
        }
        return result.substring(0, 32);
    }

    public static FoundationContext createContext(Context context) {
        // Fixed hex strings of the lengths the constructor asserts.
        return new FoundationContext(context, "0000000000000000000000000000000000", "00000000000000000000000000000000");
    }

    public static FoundationContext createContext(Context context, String app, String usr) {
        return new FoundationContext(context, app, usr);
    }
}
