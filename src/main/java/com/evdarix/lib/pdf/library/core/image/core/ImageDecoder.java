/*
 * Renders one tile into a bitmap with help from the shared BitmapCache, and computes the scale a
 * tile should render at.
 */
package com.evdarix.lib.pdf.library.core.image.core;

import android.graphics.Bitmap;

import com.evdarix.lib.pdf.library.core.image.cache.BitmapCache;
import com.evdarix.lib.pdf.library.core.others.TileInfo;

public interface ImageDecoder<T extends ImageConsumer> {
    Bitmap decode(BitmapCache cache, T callback, int tileId, TileInfo info, int imageWidth, int imageHeight, double scale);
    double computeScale(T callback, int tileId, double scale);
}
