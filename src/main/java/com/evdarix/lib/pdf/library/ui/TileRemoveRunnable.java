/*
 * Takes the pending runnable stored under key out of the view's map and posts it to the tiled
 * worker.
 */
package com.evdarix.lib.pdf.library.ui;

class TileRemoveRunnable implements Runnable {

    // variables

    final String key;
    final PdfTiledView view;

    // constructors

    TileRemoveRunnable(PdfTiledView view, String key) {
        this.view = view;
        this.key = key;
    }

    @Override
    public void run() {
        view.tiledWorker.post(view.pendingRunnables.remove(key));
    }

}
