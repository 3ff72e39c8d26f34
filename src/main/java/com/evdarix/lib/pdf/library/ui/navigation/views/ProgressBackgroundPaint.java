/*
 * Stroke paint for the circular progress background ring, with butt caps, bevel joins, dithering
 * and antialiasing; the drawer sets color and width.
 */
package com.evdarix.lib.pdf.library.ui.navigation.views;

import android.graphics.Paint;

class ProgressBackgroundPaint extends Paint
{
    final CircularProgressDrawer owner;

    ProgressBackgroundPaint(CircularProgressDrawer owner)
    {
        this.owner = owner;
        setStyle(Style.STROKE);
        setStrokeCap(Cap.BUTT);
        setStrokeJoin(Join.BEVEL);

        setDither(true);
        setAntiAlias(true);
    }
}
