/*
 * Marks the tiled view as no longer moving and tells the host PdfReaderActivity. The view's
 * context must be that activity, or the cast fails.
 */
package com.evdarix.lib.pdf.library.ui;

import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

class TileMovingEndRunnable implements Runnable {

    // variables

    final PdfTiledView view;

    // constructors

    TileMovingEndRunnable(PdfTiledView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.moving = false;
        ((PdfReaderActivity) view.getContext()).onTileMoving(view.moving);
    }

}
