/*
 * Describes one page image to load, with its product, page bundle and requesting activity, keyed
 * by the bundle's hdSrc, which ImageLoadQueue uses to drop duplicate requests.
 */
package com.evdarix.lib.pdf.library.core.image.source.creator;

import com.evdarix.foundation.Product;
import com.evdarix.lib.pdf.library.core.data.model.material.Page;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

import java.lang.ref.WeakReference;

public class ImageRequest {

    public final String key;
    public final Product product;
    public final Page.PageBundle bundle;

    public final WeakReference<PdfReaderActivity> activityRef;

    public ImageRequest(Product product, Page.PageBundle bundle, PdfReaderActivity activity) {
        this.key = bundle.hdSrc;
        this.product = product;
        this.bundle = bundle;

        // Held weakly so a queued request does not keep the activity alive.
        this.activityRef = new WeakReference<>(activity);
    }
}
