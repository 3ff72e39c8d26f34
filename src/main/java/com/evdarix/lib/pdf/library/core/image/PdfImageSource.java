/*
 * Renders image tiles by delegating to the inherited imageRenderer, then reports each decode's
 * outcome to the tile's page callback; computeScale is passed through unchanged, and
 * scaledTileSize derives a tile edge from a scale.
 */
package com.evdarix.lib.pdf.library.core.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.evdarix.lib.pdf.core.image.source.ImageSourceBase;
import com.evdarix.lib.pdf.library.core.image.cache.BitmapCache;
import com.evdarix.lib.pdf.library.core.image.core.ImageCallback;
import com.evdarix.lib.pdf.library.core.image.core.ImageConsumer;
import com.evdarix.lib.pdf.library.core.others.TileInfo;
import com.evdarix.lib.pdf.library.utils.PDFLog;

public final class PdfImageSource extends ImageSourceBase {

    // Tile size in pixels for the rounded scale, doubled for retina.
    public static int scaledTileSize(final float scale, boolean retina) {
        // The scale is rounded before multiplying, so 1.6 gives 2 * 512 = 1024, or 2048 with
        // retina, and any scale below 0.5 rounds to 0 and gives 0.
        return (retina ? 2 : 1) * (Math.round(scale) * 512);
    }

    public PdfImageSource(Context context) {
        super(context);
    }

    @Override
    public Bitmap decode(BitmapCache bitmapCache, ImageConsumer documentSource, int tileId, TileInfo tileInfo, int imageWidth, int imageHeight, double scale) {
        Bitmap bitmap = imageRenderer.decode(bitmapCache, documentSource, tileId, tileInfo, imageWidth, imageHeight, scale);

        // When getPage returns null, neither success nor failure is reported to anyone, but a
        // failed decode is still logged.
        ImageCallback callback = tileInfo.getPage();

        if (bitmap != null) {

            if (callback != null) {
                // Success passes the tile's key, the new bitmap and the tile's source rectangle.
                callback.onImageLoaded(tileInfo.getKey(), bitmap, tileInfo.srcRect);
            }

        } else {

            if (callback != null) {
                callback.onImageFailed(tileInfo.getKey());
            }

            PDFLog.e("PDF_IMAGE_TAG", "rectIndex( = " + tileId + ") image could not be loaded ");
        }

        return bitmap;
    }

    @Override
    public double computeScale(ImageConsumer documentSource, int rectIndex, double scale) {
        return imageRenderer.computeScale(documentSource, rectIndex, scale);
    }
}
