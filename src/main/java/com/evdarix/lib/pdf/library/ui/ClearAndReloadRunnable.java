/*
 * Runnable that asks the tiled view to request a new scale if needed, then schedules the next
 * scale check.
 */
package com.evdarix.lib.pdf.library.ui;

class ClearAndReloadRunnable implements Runnable {

    // variables

    final PdfTiledView view;

    // constructors

    ClearAndReloadRunnable(PdfTiledView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestScaleIfNeeded();
        view.scheduleScaleCheck();
    }

}
