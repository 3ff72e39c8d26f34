/*
 * Base class whose constructor gives each instance its own PlugPdfDocument, held as an
 * ImageConsumer in documentSource.
 */
package com.evdarix.lib.pdf.core.image.source;

import com.evdarix.lib.pdf.core.image.source.plug.PlugPdfDocument;
import com.evdarix.lib.pdf.library.core.image.core.ImageConsumer;

public abstract class DocumentSourceBase {

    protected ImageConsumer documentSource;

    public DocumentSourceBase() {
        documentSource = new PlugPdfDocument();
    }
}
