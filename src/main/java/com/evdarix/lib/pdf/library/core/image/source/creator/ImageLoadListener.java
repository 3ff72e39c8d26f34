/*
 * Told when a page's image source has been loaded, with its name.
 */
package com.evdarix.lib.pdf.library.core.image.source.creator;

import com.evdarix.lib.pdf.library.core.image.CachedImageSource;

public interface ImageLoadListener {
    void onImageLoaded(String pageName, CachedImageSource source);
}
