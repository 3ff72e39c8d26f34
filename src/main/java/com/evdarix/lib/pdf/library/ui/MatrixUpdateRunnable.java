/*
 * Runnable that moves the view's article boxes to the view's current translation.
 */
package com.evdarix.lib.pdf.library.ui;

class MatrixUpdateRunnable implements Runnable {

    // variables

    final PdfTiledView view;

    // constructors

    MatrixUpdateRunnable(PdfTiledView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Indices 2 and 5 hold the translate X and Y entries in Android's 3x3 matrix value layout.
        float translateX = view.matrixValues[2];
        float translateY = view.matrixValues[5];
        view.updateArticleBoxes(translateX, translateY);
    }

}
