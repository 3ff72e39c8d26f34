/*
 * Starts the thumbnail load for a railway view and builds file URLs under the cache directory.
 * load resets the view for the given positions, gives it the matching pages, and requests only the
 * first page; the view chains the remaining loads itself.
 */
package com.evdarix.lib.pdf.library.ui.navigation.railway;

import android.content.Context;

import com.evdarix.lib.pdf.library.core.cache.CacheEntry;
import com.evdarix.lib.pdf.library.core.data.model.material.Page;
import com.evdarix.lib.pdf.library.ui.display.image.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class RailwayImages {

    public static void load(Context context, PdfRailwayView view, CacheEntry cache, int[] positions) {
        view.setCurrentPosition(positions);

        // The range end is exclusive, so positions {2, 3} fetch pages 2 and 3.
        List<Page> pages = cache.material.getPageRange(positions[0], positions[positions.length - 1] + 1);
        view.setSource(cache, pages);
        view.setImageBitmap(null);

        // image
        Picasso.with(context).cancelRequest((Target) view);

        ImageLoader.loadImage(context, getPageUrl(cache, pages.get(0)), view);
    }

    public static String getPageUrl(CacheEntry cache, Page page) {
        return "file://" + cache.getCachePath() + page.getThumbnailSrc();
    }

    public static String getBundleUrl(CacheEntry cache, Page.PageBundle bundle) {
        return "file://" + cache.getCachePath() + bundle.ldSrc;
    }

}
