/*
 * Renders PDF page tiles into cached bitmaps with PlugPDF. The constructor initializes the library
 * and its bitmap format. decode casts the consumer to PlugPdfDocument, draws the tile into a
 * bitmap obtained from BitmapCache, and stores that bitmap back under the tile key. Callers pass
 * 1-based page numbers.
 */
package com.evdarix.lib.pdf.core.image.source.plug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;
import com.evdarix.lib.pdf.core.image.config.ImageConfig;
import com.evdarix.lib.pdf.library.core.image.cache.BitmapCache;
import com.evdarix.lib.pdf.library.core.image.core.ImageConsumer;
import com.evdarix.lib.pdf.library.core.image.core.ImageDecoder;
import com.evdarix.lib.pdf.library.core.others.TileInfo;

public class PlugPdfRenderer implements ImageDecoder {
    public PlugPdfRenderer(Context context) {
        try {
            PlugPDF.init(context.getApplicationContext(), "YOUR_PLUGPDF_LICENSE_KEY");
            PlugPDF.setBitmapConfig(ImageConfig.getBitmapConfig());
        } catch (PlugPDFException.InvalidLicense e) {
            Log.e("PlugPDF", "error ", e);
        }
    }

    // Pages are 1-based for callers, 0-based for PlugPDF
    public int toPageIndex(int page) {
        return --page;
    }

    @Override
    public Bitmap decode(BitmapCache bitmapCache, ImageConsumer documentSource, int page, TileInfo tileInfo, int actualWidth, int actualHeight, double scale) {
        return renderPage(bitmapCache, (PlugPdfDocument) documentSource, page, tileInfo, actualWidth, actualHeight, scale);
    }

    public Bitmap renderPage(BitmapCache bitmapCache, PlugPdfDocument documentSource, int page, TileInfo tileInfo, int actualWidth, int actualHeight, double scale) {
        // The tile's top-left offset within the whole scaled page, rounded down to whole pixels.
        int x = (int) Math.floor(tileInfo.dstRect.left);
        int y = (int) Math.floor(tileInfo.dstRect.top);
        Bitmap mapResult = bitmapCache.obtainBitmap(null, tileInfo.getKey(), actualWidth, actualHeight);
        // Cleared first so the tile starts out transparent before the page is drawn into it.
        mapResult.eraseColor(Color.TRANSPARENT);
        PDFDocument pdfResult = documentSource.getDocument();
        // Full page size at this scale: a 612 by 792 page at scale 2.0 gives 1224 by 1584.
        // drawPage receives this size together with the tile's offset and size.
        int pageWidth = (int) scaledWidth(documentSource, page, scale);
        int pageHeight = (int) scaledHeight(documentSource, page, scale);
        // Must come after the size lookups, which convert the page number themselves; converting
        // earlier would point them at the previous page.
        page = toPageIndex(page);
        pdfResult.drawPage(page, mapResult, pageWidth, pageHeight, x, y, actualWidth, actualHeight);
        bitmapCache.put(tileInfo.getKey(), mapResult);
        return mapResult;
    }

    @Override
    public double computeScale(ImageConsumer documentSource, int page, double scalePercent) {
        return this.scaledHeight((PlugPdfDocument) documentSource, page, scalePercent);
    }

    public double scaledWidth(PlugPdfDocument documentSource, int page, double scalePercent) {
        return documentSource.getPageSize(toPageIndex(page)).x * scalePercent;
    }

    public double scaledHeight(PlugPdfDocument documentSource, int page, double scalePercent) {
        return documentSource.getPageSize(toPageIndex(page)).y * scalePercent;
    }

}
