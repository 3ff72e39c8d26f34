package com.evdarix.lib.pdf.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Lifecycle hooks of the reader screen, called once the reader has opened. This app adds
 * nothing to them.
 */
public class ActivityHelper {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
