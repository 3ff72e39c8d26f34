/*
 * Stroke-only, anti-aliased paint with flat butt ends for the loader's progress arc; the drawer
 * sets its colour and width.
 */
package com.evdarix.lib.pdf.library.ui.articles.loader;

import android.graphics.Paint;

class ProgressPaint extends Paint {
    final ArticleProgressDrawer drawer;

    ProgressPaint(ArticleProgressDrawer drawer) {
        this.drawer = drawer;

        setDither(true);
        setStyle(Paint.Style.STROKE);
        setStrokeCap(Cap.BUTT);
        setStrokeJoin(Join.BEVEL);
        setAntiAlias(true);
    }
}
