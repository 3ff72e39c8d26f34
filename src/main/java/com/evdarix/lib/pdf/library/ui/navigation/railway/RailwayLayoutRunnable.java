/*
 * Computes the selection frame and side indicator segments of a PdfRailwayView on a background
 * thread, along with the baseline for its page numbers. It writes the results directly into the
 * view's arrays and fields.
 */
package com.evdarix.lib.pdf.library.ui.navigation.railway;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.cache.ResourceCache;

class RailwayLayoutRunnable implements Runnable {

    /* package */ final PdfRailwayView view;

    RailwayLayoutRunnable(PdfRailwayView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.getImageMatrix().getValues(view.matrixValues);
        int bottom = view.getHeight() - view.getPaddingBottom();
        int top = view.getPaddingTop();
        int left = view.getPaddingLeft();
        int right = view.getWidth() - view.getPaddingRight();

        // rectangle
        view.selectionLines[0] = left - view.selectedThickness;
        // Selection lines are horizontal: the top one runs at top minus half the thickness and the
        // bottom one at bottom plus half, both extended a full thickness past left and right. With
        // thickness 6 and top 10, the top line lies at y 7.
        view.selectionLines[1] = top - view.halfThickness + 0;
        view.selectionLines[2] = right + view.selectedThickness;
        view.selectionLines[3] = top - view.halfThickness + 0;

        // Indicator lines are vertical, half a thickness outside the right and left content edges,
        // spanning from top to bottom.
        view.indicatorLines[0] = right + view.halfThickness;
        view.indicatorLines[1] = top;
        view.indicatorLines[2] = right + view.halfThickness;
        view.indicatorLines[3] = bottom;

        view.selectionLines[4] = right + view.selectedThickness;
        view.selectionLines[5] = bottom + view.halfThickness + 0;
        view.selectionLines[6] = left - view.selectedThickness;
        view.selectionLines[7] = bottom + view.halfThickness + 0;

        view.indicatorLines[4] = left - view.halfThickness;
        view.indicatorLines[5] = bottom;
        view.indicatorLines[6] = left - view.halfThickness;
        view.indicatorLines[7] = top;

        // Text displayed under Railway View
       view.textY = (int)(view.selectionLines[5]+ ResourceCache.getInstance().getDimensionPixelSize(R.dimen.pdf_railway_margin_bottom) / 4 - view.textPaint.ascent () + view.textPaint.descent ());
    }
}
