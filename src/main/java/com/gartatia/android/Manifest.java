/*
 * Exposes the app's cloud-to-device messaging permission name as a constant.
 */
package com.gartatia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gartatia.android.gcm.permission.C2D_MESSAGE";
    }
}
