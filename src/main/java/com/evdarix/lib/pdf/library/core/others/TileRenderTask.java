/*
 * Runnable that decodes one tile. At run time it resolves the weak references to the page, tile,
 * cache and the tile's render source, then calls the page's decode with the request's tile
 * coordinates and the tile's pixel scale.
 */
package com.evdarix.lib.pdf.library.core.others;

import com.evdarix.lib.pdf.library.core.image.PdfImageSource;
import com.evdarix.lib.pdf.library.core.image.CachedImageSource;
import com.evdarix.lib.pdf.library.core.image.cache.BitmapCache;

import java.lang.ref.WeakReference;

public class TileRenderTask implements Runnable {

    //variables

    public final WeakReference<TileInfo> tile;
    private final TileRenderRequest request;

    //constructors

    public TileRenderTask(TileInfo tile, TileRenderRequest request) {
        this.request = request;
        this.tile = new WeakReference<>(tile);
    }

    @Override
    public void run() {
        PdfImageSource page = request.pageRef.get();
        TileInfo tile = this.tile.get();
        BitmapCache cache = request.cacheRef.get();
        // If any of these referents has been collected, the task ends without decoding.
        if (page != null && tile != null && cache != null) {
            CachedImageSource source = tile.renderQueueRef.get();
            if (source != null) {
                page.decode(cache, source.getCallback(), tile.index, tile, request.tileX, request.tileY, tile.getPixelScale());
            }
        }
    }
}
