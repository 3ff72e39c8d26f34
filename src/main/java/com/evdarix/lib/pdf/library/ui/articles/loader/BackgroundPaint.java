/*
 * Filled, anti-aliased, dithered paint used for the loader's disc, holding a reference to its
 * drawer.
 */
package com.evdarix.lib.pdf.library.ui.articles.loader;

import android.graphics.Paint;

class BackgroundPaint extends Paint {
    final ArticleProgressDrawer drawer;

    BackgroundPaint(ArticleProgressDrawer drawer) {
        this.drawer = drawer;

        setDither(true);
        setStyle(Paint.Style.FILL);
        setAntiAlias(true);
    }
}
