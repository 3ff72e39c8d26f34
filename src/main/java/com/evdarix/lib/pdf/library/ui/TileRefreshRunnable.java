/*
 * Runnable that makes the tiled view rebuild its tiles when it runs.
 */
package com.evdarix.lib.pdf.library.ui;

class TileRefreshRunnable implements Runnable {

    // variables

    final PdfTiledView view;

    // constructors

    TileRefreshRunnable(PdfTiledView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.rebuildTiles();
    }

}
