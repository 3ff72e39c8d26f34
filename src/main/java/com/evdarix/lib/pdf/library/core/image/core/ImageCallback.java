/*
 * Receives a tile's result: its bitmap and source rectangle, or failure.
 */
package com.evdarix.lib.pdf.library.core.image.core;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface ImageCallback {
    void onImageLoaded(String page, Bitmap bitmap, RectF rect);
    void onImageFailed(String page);
}
