/*
 * Sets the railway translation Y to zero with false, reaching the activity through the
 * LongPressRunnable that created it.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

class RailwayTranslationRunnable implements Runnable {

    /* package */ final LongPressRunnable outer;

    RailwayTranslationRunnable(LongPressRunnable longPressRunnable) {
        outer = longPressRunnable;
    }

    @Override
    public void run() {
        outer.activity.setRailWayTranslationY(0.0f, false);
    }
}
