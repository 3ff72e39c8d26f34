/*
 * Runnable that invokes the activity's onRailwayEnded, the same call RailwayEndRunnable makes.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

class RailwayEndedRunnable implements Runnable {

    /* package */ final PdfReaderActivity activity;

    RailwayEndedRunnable(PdfReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onRailwayEnded();
    }
}
