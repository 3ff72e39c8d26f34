/*
 * Static helpers that start Picasso loads into a Target using the application context. Every
 * request carries one shared tag, so cancelImageLoads cancels all pending loads at once.
 */
package com.evdarix.lib.pdf.library.ui.display.image;

import android.content.Context;

import com.evdarix.lib.pdf.library.core.data.model.material.Page.PageBundle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public class ImageLoader {
    public static void loadImage(Context context, String url, Target target) {
        loadPageImage(context, url, null, target);
    }

    public static void cancelImageLoads(Context context) {
        Picasso picasso = Picasso.with(context.getApplicationContext());
        picasso.cancelTag("PICASSO_TAG");
    }

    /**
     * A null bundle requests the image at its own size.
     */
    public static void loadPageImage(Context context, String url, PageBundle bundle, Target target) {
        if (bundle != null)
            loadImageResized(context, url, bundle.width, bundle.height, target);
        else
            loadImageResized(context, url, 0, 0, target);
    }

    public static void loadImageResized(Context context, String url, float width, float height, Target target) {
        Picasso picasso = Picasso.with(context.getApplicationContext());

        RequestCreator requestCreator = picasso.load(url).tag("PICASSO_TAG");
        // Resizing happens only when a dimension is positive, and float sizes are truncated; for
        // example, 612.7 becomes 612.
        if (width > 0 || height > 0)
            requestCreator.resize((int) width, (int) height);

        requestCreator.into(target);
    }
}
