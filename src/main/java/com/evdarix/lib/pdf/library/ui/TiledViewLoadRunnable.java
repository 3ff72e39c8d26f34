/*
 * Starts loading the image of page 0 through ImageLoader, using the view's URL and bundle for that
 * page and the view as the target.
 */
package com.evdarix.lib.pdf.library.ui;

import com.evdarix.lib.pdf.library.ui.display.image.ImageLoader;

class TiledViewLoadRunnable implements Runnable {

    //variables

    final PdfTiledView view;

    //constructors

    TiledViewLoadRunnable(PdfTiledView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ImageLoader.loadPageImage(this.view.getContext(), view.getPageUrl(0), view.getPageBundle(0), view);
    }

}
