/*
 * Carries a tile's grid coordinates with weak references to the page image source and the bitmap
 * cache, so a queued request never keeps either alive once others drop them.
 */
package com.evdarix.lib.pdf.library.core.others;

import com.evdarix.lib.pdf.library.core.image.PdfImageSource;
import com.evdarix.lib.pdf.library.core.image.cache.BitmapCache;

import java.lang.ref.WeakReference;

public class TileRenderRequest {
    public final int tileX;
    public final int tileY;
    public final WeakReference<PdfImageSource> pageRef;
    public final WeakReference<BitmapCache> cacheRef;

    public TileRenderRequest(PdfImageSource page, BitmapCache cache, int tileX, int tileY) {
        this.cacheRef = new WeakReference<>(cache);
        this.pageRef = new WeakReference<>(page);
        this.tileX = tileX;
        this.tileY = tileY;
    }

}
