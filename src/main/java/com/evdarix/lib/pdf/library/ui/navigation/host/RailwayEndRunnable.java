/*
 * Runnable that calls the activity's onRailwayEnded when run, so that call can be posted or
 * scheduled.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

class RailwayEndRunnable implements Runnable {

    /* package */ final PdfReaderActivity activity;

    RailwayEndRunnable(PdfReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onRailwayEnded();
    }
}
