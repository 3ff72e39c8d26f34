/*
 * Turns local broadcasts carrying a registration state code into calls on a listener. ServerUtils
 * sends these broadcasts with ACTION_GCM_REGISTRATION_STATE and one of four codes in
 * EXTRA_GCM_STATE. To receive them, a caller registers an instance with the filter from
 * getIntentFilter on the same LocalBroadcastManager. The listener can be swapped or cleared at any
 * time through setListener; while it is null, broadcasts are dropped.
 */
package com.gartatia.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class GCMRegistrationReceiver extends BroadcastReceiver {

    private static final boolean DEBUG_MODE = false;
    private static final String TAG = GCMRegistrationReceiver.class.getSimpleName();


    public static final String ACTION_GCM_REGISTRATION_STATE = "com.cyvivik.digschool.bac.actions.ACTION_GCM_REGISTRATION_STATE";
    public static final String EXTRA_GCM_STATE = "com.cyvivik.digschool.bac.EXTRA_GCM_STATE";

    /**
     * ServerUtils puts these codes in EXTRA_GCM_STATE; they must stay distinct and must never
     * equal -1, the default used when the extra is missing.
     */
    public static final int REGISTRATION_FAILED = 0;
    public static final int UNREGISTRATION_FAILED = 1;
    public static final int REGISTRATION_SUCCEED = 2;
    public static final int UNREGISTRATION_SUCCEED = 3;

    private GCMRegistrationReceiverListener mListener;

    public GCMRegistrationReceiver(GCMRegistrationReceiverListener listener) {
        mListener = listener;
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_GCM_REGISTRATION_STATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra yields -1, which matches no case, so no callback runs.
            int gcmState = intent.getIntExtra(EXTRA_GCM_STATE, -1);

            // Each case checks the listener again because setListener may have set it to null.
            switch (gcmState) {
                case REGISTRATION_FAILED:
                    if (mListener != null)
                        mListener.onRegistrationFailed();
                    break;
                case UNREGISTRATION_FAILED:
                    if (mListener != null)
                        mListener.onUnregistrationFailed();
                    break;
                case UNREGISTRATION_SUCCEED:
                    if (mListener != null)
                        mListener.onUnregistrationReceived();
                    break;
                case REGISTRATION_SUCCEED:
                    if (mListener != null)
                        mListener.onRegistrationReceived();
                    break;
                default:
                    break;
            }
        }
    }

    public void setListener(GCMRegistrationReceiverListener listener) {
        mListener = listener;
    }

    /**
     * Each method matches one state code; the Received methods mean the server request got a 200
     * response.
     */
    public interface GCMRegistrationReceiverListener {
        void onRegistrationFailed();
        void onRegistrationReceived();
        void onUnregistrationFailed();
        void onUnregistrationReceived();
    }
}
