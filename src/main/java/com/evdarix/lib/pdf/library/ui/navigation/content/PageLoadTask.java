/*
 * Hands a fragment's page images and page metadata to its tiled view once all the images are
 * available. doInBackground returns the bundles unchanged, so the real work runs in onPostExecute
 * on the main thread. Each bundle is paired with the view-pager position at the same index, and
 * its image is filed under that position. Parallel arrays of sources, bundles, box data and
 * content positions are then pushed to the PdfTiledView. The fragment is held through a
 * WeakReference, so a pending task does not keep it reachable.
 */
package com.evdarix.lib.pdf.library.ui.navigation.content;

import android.os.AsyncTask;

import com.evdarix.lib.pdf.library.core.data.model.boxes.PageBoxes;
import com.evdarix.lib.pdf.library.core.data.model.material.Page.PageBundle;
import com.evdarix.lib.pdf.library.core.image.CachedImageSource;
import com.evdarix.lib.pdf.library.ui.PdfTiledView;
import com.evdarix.lib.pdf.library.ui.navigation.railway.RailwayImages;
import com.evdarix.lib.pdf.library.utils.PDFLog;

import java.lang.ref.WeakReference;

public class PageLoadTask extends AsyncTask<PageBundle, Void, PageBundle[]> {

    private String[] sources;
    private PageBundle[] bundles;
    private int[] contentPositions;
    private PageBoxes[] boxFiles;
    private final int[] positions;
    private final WeakReference<PdfReaderFragment> fragmentRef;

    public PageLoadTask(PdfReaderFragment fragment, int[] positions) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.positions = positions;
    }

    @Override
    protected PageBundle[] doInBackground(PageBundle... bundles) {
        return bundles;
    }

    @Override
    protected void onPostExecute(PageBundle[] bundles) {
        loadPagesInto(bundles);
    }

    /**
     * Requires positions to have at least as many entries as pageBundles, because index i of every
     * array refers to the same page. If the fragment has been collected, the arrays are still
     * allocated but nothing is published.
     */
    protected Void loadPagesInto(PageBundle... pageBundles) {
        contentPositions = new int[pageBundles.length];
        sources = new String[pageBundles.length];
        bundles = new PageBundle[pageBundles.length];
        boxFiles = new PageBoxes[pageBundles.length];
        PdfReaderFragment fragment = fragmentRef.get();
        if (fragment != null) {
            for (int i = 0; i < pageBundles.length; i++) {
                PageBundle pageBundle = pageBundles[i];
                // The fragment fills bitmapsByKey, keyed by hdSrc, before it starts this task; a
                // key that is absent here would put null into pageBitmaps.
                CachedImageSource imageSource = fragment.bitmapsByKey.get(
                        pageBundle.hdSrc);
                fragment.pageBitmaps.put(
                        positions[i], imageSource);
                PDFLog.i("DEBUG", "pageBundle.mHdIndex=" + pageBundle.hdPageIndex + " index=" + positions[i], this);
                contentPositions[i] = pageBundle.hdPageIndex;
                sources[i] = RailwayImages.getBundleUrl(fragment.getReaderActivity().dataCache, pageBundle);
                bundles[i] = pageBundle;
                // Box data is looked up by view-pager position, whereas contentPositions records
                // the bundle's own hdPageIndex.
                boxFiles[i] = fragment.getReaderActivity().dataCache.material.getPage(positions[i]).getBoxes();
            }
            PdfTiledView view = fragment.tiledView;
            if (view != null) {
                view.setLdPageBundle(bundles);
                view.setLdSrc(sources);
                view.setBoxFiles(boxFiles);
                view.setContentPosition(contentPositions);
                view.setPdfBitmapSource(fragment.pageBitmaps);
                view.setupPaints();
                // A visibility hint that arrived before the view existed was stored in
                // renderPending. It is applied here and then cleared so that it takes effect only
                // once.
                if (fragment.renderPending) {
                    view.setRendererEnabled(true);
                    view.requestYStartCheck();
                    fragment.renderPending = false;
                }
            }
        }
        // Returning null satisfies the Void return type.
        return null;
    }
}
