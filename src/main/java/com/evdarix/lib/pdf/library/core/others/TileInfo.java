/*
 * Describes one tile of a rendered page: its grid position, scale level, cache key and the
 * rectangles it covers in page and zoomed space. The page callback and render source are held
 * through weak references, so a tile never keeps them alive. Callers read them back through
 * getPage and renderQueueRef and must handle null.
 */
package com.evdarix.lib.pdf.library.core.others;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.evdarix.lib.pdf.library.core.image.CachedImageSource;
import com.evdarix.lib.pdf.library.core.image.core.ImageCallback;

import java.lang.ref.WeakReference;

public class TileInfo {

    // variables

    private final int documentId;
    /**
     * Page-to-pixel ratio; getPixelScale multiplies it by zoom.
     */
    private final double baseRatio;
    public final int index;
    public final int gridX;
    public final int gridY;

    public int zoom;
    public int level;

    public int row;
    public int column;

    public int offset;

    private String key;
    public RectF bounds;
    public RectF srcRect;
    public Rect screenRect;
    public RectF dstRect;
    public RectF pixelRect;
    public Region region;
    public boolean loaded;

    public WeakReference<ImageCallback> pageRef;

    public WeakReference<CachedImageSource> renderQueueRef;

    // constructors

    public TileInfo(int documentId, int level, int index, int gridY, int gridX, int palier, double baseRatio, CachedImageSource renderQueue) {
        this.region = new Region();
        this.srcRect = new RectF();
        this.bounds = new RectF();
        this.screenRect = new Rect();
        this.offset = 0;
        this.dstRect = new RectF();
        this.pixelRect = new RectF();
        this.loaded = false;

        this.gridX = gridX;
        this.gridY = gridY;
        this.documentId = documentId;
        this.baseRatio = baseRatio;
        this.zoom = palier;

        this.renderQueueRef = new WeakReference<>(renderQueue);

        this.index = index;
        this.level = level;

        buildKey();
    }

    // public methods

    public void setCallback(ImageCallback page) {
        pageRef = new WeakReference<>(page);
    }

    // private methods

    private void buildKey() {
        // The key is fixed at construction from documentId, level, gridX and zoom, so 3, 1, 2 and
        // 4 give "3_1_2_4". Later changes to zoom or level do not update it.
        key = documentId + "_" + level + "_" + gridX + "_" + zoom;
    }

    // getters & setters

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getKey() {
        return key;
    }

    /**
     * Bounds are shifted right by offset and clipped to the page, while dstRect uses the unshifted
     * x scaled by zoom. Example: tileSize 256, offset 100, width 600, height 500, grid (2,1) and
     * zoom 2 give bounds (612,256,700,500) and dstRect (1024,512,1200,1000).
     */
    public void updateBounds(int gridX, int gridY, int tileSize, int pageWidth, int pageHeight) {
        // Column and row record the arguments; the final gridX and gridY fields are left
        // unchanged.
        this.column = gridX;
        this.row = gridY;
        int startBoundX = gridX * tileSize + offset;
        int endBoundX = startBoundX + tileSize;
        int limitBoundX = offset + pageWidth;

        if (endBoundX > limitBoundX) {
            endBoundX = limitBoundX;
        }
        int startBoundY = gridY * tileSize;
        int endBoundY = startBoundY + tileSize;
        if (endBoundY > pageHeight) {
            endBoundY = pageHeight;
        }
        this.bounds.set(startBoundX, startBoundY, endBoundX, endBoundY);
        // both the start and end bounds are taken without the offset
        startBoundX = gridX * tileSize;
        endBoundX = startBoundX + tileSize;

        if (endBoundX > pageWidth) {
            endBoundX = pageWidth;
        }
        this.dstRect.set(startBoundX * zoom, this.bounds.top * zoom, endBoundX * zoom, this.bounds.bottom * zoom);
    }

    public double getZoom() {
        return zoom;
    }

    public double getPixelScale() {
        // Example: baseRatio 1.5 at zoom 2 gives 3.0.
        return this.baseRatio * zoom;
    }

    public ImageCallback getPage() {
        // Returns null when no callback was set or the callback has been collected.
        if (pageRef != null) {
            return pageRef.get();
        }
        return null;
    }

}
