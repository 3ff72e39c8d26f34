/*
 * Stroke paint for the progress arc, set up like the background paint, so the two differ only in
 * the color the drawer assigns.
 */
package com.evdarix.lib.pdf.library.ui.navigation.views;

import android.graphics.Paint;

class ProgressMainPaint extends Paint
{
    final CircularProgressDrawer owner;

    ProgressMainPaint(CircularProgressDrawer owner)
    {
        this.owner = owner;
        setStyle(Style.STROKE);
        setStrokeCap(Cap.BUTT);
        setStrokeJoin(Join.BEVEL);

        setDither(true);
        setAntiAlias(true);
    }
}
