/*
 * Base for image decoders whose constructor builds a PlugPdfRenderer from the given context and
 * stores it as imageRenderer; building it initializes PlugPDF.
 */
package com.evdarix.lib.pdf.core.image.source;

import android.content.Context;

import com.evdarix.lib.pdf.core.image.source.plug.PlugPdfRenderer;
import com.evdarix.lib.pdf.library.core.image.core.ImageDecoder;

public abstract class ImageSourceBase implements ImageDecoder {

    protected ImageDecoder imageRenderer;

    public ImageSourceBase(Context context) {
        imageRenderer = new PlugPdfRenderer(context);
    }
}
