/*
 * Holds the inherited documentSource consumer: load passes any object, such as a stream, to it,
 * and getCallback returns it.
 */
package com.evdarix.lib.pdf.library.core.image;

import com.evdarix.lib.pdf.core.image.source.DocumentSourceBase;
import com.evdarix.lib.pdf.library.core.image.core.ImageConsumer;

public class CachedImageSource extends DocumentSourceBase {

    public void load(Object o) {
        documentSource.accept(o);
    }

    public ImageConsumer getCallback() {
        return documentSource;
    }

    public void release() {
    }
}
