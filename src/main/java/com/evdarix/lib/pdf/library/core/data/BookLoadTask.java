/*
 * Loads a release in the background and hands the filled cache entry to the reader screen.
 * doInBackground runs loadRelease off the main thread. loadRelease opens the release at the
 * entry's base path, takes the first product of its manifest, and builds that product's summary
 * and material. onPostExecute then passes the entry to applyResult on the main thread. The
 * activity is held only through a weak reference, so once the activity is gone the task returns
 * null or applies nothing.
 */
package com.evdarix.lib.pdf.library.core.data;

import android.net.Uri;
import android.os.AsyncTask;

import com.evdarix.foundation.Foundation;
import com.evdarix.foundation.FoundationContext;
import com.evdarix.foundation.Product;
import com.evdarix.foundation.Release;
import com.evdarix.lib.pdf.library.core.cache.CacheEntry;
import com.evdarix.lib.pdf.library.core.data.model.material.Material;
import com.evdarix.lib.pdf.library.core.data.model.summary.Summary;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

import java.lang.ref.WeakReference;

public class BookLoadTask extends AsyncTask<CacheEntry, Void, CacheEntry> {

    /**
     * Weak, so a running task does not keep a finished activity in memory. It is read again before
     * each use, because it may clear at any time.
     */
    public WeakReference<PdfReaderActivity> activityRef;

    public BookLoadTask(PdfReaderActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected CacheEntry doInBackground(CacheEntry... params) {
        return loadRelease(params);
    }

    @Override
    protected void onPostExecute(CacheEntry dataCache) {
        applyResult(dataCache);
    }

    /**
     * Only params[0] is used. Any Throwable raised while opening the release or building its parts
     * is caught, printed, and turned into a null result.
     */
    protected CacheEntry loadRelease(CacheEntry... params) {

        CacheEntry cacheEntry = params[0];
        Uri releaseUri = Uri.parse(cacheEntry.basePath);

        // Returns null when the activity was already collected, since the context comes from it.
        PdfReaderActivity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        FoundationContext foundationContext;
        // Store code parameters are disabled at build time
        if (false) {
            String storeCodeParameter = null;
            String storeSigningCodeParameter = null;
            foundationContext = Foundation.createContext(activityRef.get().getApplicationContext(), storeCodeParameter, storeSigningCodeParameter);
        } else {
            foundationContext = Foundation.createContext(activity.getApplicationContext());
        }

        try {
            Release release = new Release(foundationContext, releaseUri);
            if (release != null) {
                cacheEntry.release = release;
                // Only the first product listed in the manifest is kept; the loop ends after one
                // pass.
                for (Product product : release.getManifest().getProducts()) {
                    cacheEntry.product = product;
                    cacheEntry.summary = new Summary(cacheEntry.product);
                    break;
                }
                // Building the Material parses the product's material.xml and each page's box
                // files, all on the background thread.
                cacheEntry.setMaterial(new Material(cacheEntry.product));
                return cacheEntry;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the main thread. It drops the result when loading failed, the task was cancelled, or
     * the activity is gone.
     */
    protected void applyResult(CacheEntry cacheEntry) {
        super.onPostExecute(cacheEntry);

        if (cacheEntry == null || isCancelled() || activityRef.get() == null) {
            return;
        }

        activityRef.get().setDataCache(cacheEntry);
    }
}
