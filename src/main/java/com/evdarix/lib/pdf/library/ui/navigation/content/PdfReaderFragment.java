/*
 * Shows one view-pager item of the PDF reader, covering the pages at the positions given in its
 * arguments. On view creation it registers with ImageLoadQueue under its tag, takes images for its
 * page bundles from the activity's source cache, and enqueues requests for the rest. onImageLoaded
 * collects the arrivals, and once no key is pending, a single PageLoadTask hands everything to the
 * PdfTiledView. Visibility hints switch rendering on or off, and onDestroyView unregisters,
 * releases the page images and cancels the task.
 */
package com.evdarix.lib.pdf.library.ui.navigation.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdarix.foundation.Product;
import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.data.model.material.Page.PageBundle;
import com.evdarix.lib.pdf.library.core.image.CachedImageSource;
import com.evdarix.lib.pdf.library.core.image.source.creator.ImageLoadListener;
import com.evdarix.lib.pdf.library.core.image.source.creator.ImageLoadQueue;
import com.evdarix.lib.pdf.library.core.image.source.creator.ImageRequest;
import com.evdarix.lib.pdf.library.ui.PdfTiledView;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;
import com.evdarix.lib.pdf.library.utils.PDFLog;

import java.util.ArrayList;
import java.util.HashMap;

public class PdfReaderFragment extends Fragment implements ImageLoadListener {

    /**
     * Images keyed by the bundle's hdSrc, filled from the source cache or from load callbacks, and
     * read by PageLoadTask.
     */
    HashMap<String, CachedImageSource> bitmapsByKey;
    /**
     * hdSrc keys requested from ImageLoadQueue but not yet delivered. A key is added only once, so
     * bundles that share a source produce a single request.
     */
    private ArrayList<String> pendingKeys;

    /**
     * Images keyed by view-pager position; PageLoadTask fills it and onDestroyView releases its
     * entries.
     */
    HashMap<Integer, CachedImageSource> pageBitmaps;
    private PageBundle[] pageBundles;

    /**
     * Set when a visibility hint arrives before tiledView exists; PageLoadTask later enables
     * rendering and clears it.
     */
    boolean renderPending;
    PdfTiledView tiledView;

    private Product product;
    public PageLoadTask loadTask;

    private int[] positions;

    public PdfReaderActivity getReaderActivity() {
        return ((PdfReaderActivity) getActivity());
    }

    /**
     * Falls back to {0} when the arguments or the position array are missing, so callers can
     * always read index 0.
     */
    public int[] getPositions() {
        int[] positions = null;
        if (getArguments() != null) {
            positions = getArguments().getIntArray("EXTRA_POSITION");
        }
        if (positions == null) {
            positions = new int[]{0};
        }
        return positions;
    }

    /**
     * The tag is the class name plus the first position, for example PdfReaderFragment3 for
     * positions {3, 4}. It is recomputed from the arguments, so onCreateView and onDestroyView use
     * the same listener key.
     */
    public String getFragmentTag() {
        return getClass().getSimpleName() + getPositions()[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String listenerKey = getFragmentTag();
        ImageLoadQueue.getInstance().addListener(listenerKey, this);
        View view = inflater.inflate(R.layout.pdf_reader_fragment, container, false);
        tiledView = (PdfTiledView) view.findViewById(R.id.pdf_tiled_view);
        positions = getPositions();
        tiledView.setViewPagerPosition(positions);

        // Fresh collections are made on every view creation and must exist before loadPages reads
        // and writes them.
        bitmapsByKey = new HashMap<>();
        pendingKeys = new ArrayList<>();
        tiledView.setMemoryCache(getReaderActivity().mMemoryCache);
        tiledView.setPdfBitmapLoader(getReaderActivity().mPdfBitmapLoader);

        product = getReaderActivity().dataCache.product;
        // Assumes the arguments set by newInstance are present; unlike getPositions, this line has
        // no fallback.
        pageBundles = (PageBundle[]) getArguments().getParcelableArray(
                "EXTRA_PAGE_BUNDLE");
        pageBitmaps = new HashMap<>();
        loadPages(product, pageBundles);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final String listenerKey = getFragmentTag();
        ImageLoadQueue.getInstance().removeListener(listenerKey);
        for (CachedImageSource bitmap : pageBitmaps.values()) {
            bitmap.release();
        }
        // Cancelling also sets loadTask to null, so a later onCreateView can start a new task
        // through startLoadTask. A cancelled AsyncTask skips onPostExecute.
        cancelLoad();
    }

    public void refresh() {
        if (tiledView != null) {
            tiledView.requestScaleIfNeeded();
        }
    }

    public void applyViewState(boolean onlyTiles, boolean debugMode) {
        if (tiledView != null) {
            tiledView.setArticleLoaderFlags(onlyTiles, debugMode);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getReaderActivity() != null) {
            if (tiledView == null) {
                renderPending = isVisibleToUser;
            } else {
                tiledView.setRendererEnabled(isVisibleToUser);
            }
            if (isVisibleToUser) {
                getReaderActivity().cleanRenderer();
                if (tiledView != null) {
                    tiledView.restartScaleStart();
                    tiledView.scheduleBoxUpdate();
                }
            } else if (tiledView != null) {
                tiledView.clearTiles();
                tiledView.setScale(tiledView.getMinimumScale());
            }
        }
        PDFLog.i("PDF_IMAGE_TAG", "position[" + getPositions()[0] + "] isVisible=" + isVisibleToUser + " pdfTiledView=" + (tiledView == null));
    }

    /**
     * positions and pageBundles are parallel arrays: PageLoadTask shows bundle i at positions[i].
     */
    public static PdfReaderFragment newInstance(int[] positions, PageBundle[] pageBundles) {
        PdfReaderFragment fragment = new PdfReaderFragment();
        Bundle arguments = new Bundle();
        arguments.putIntArray("EXTRA_POSITION", positions);
        arguments.putParcelableArray("EXTRA_PAGE_BUNDLE", pageBundles);
        fragment.setArguments(arguments);

        return fragment;
    }

    public float getYPosition() {
        return tiledView != null ? tiledView.getYPosition() : 0;
    }

    public float getYStart() {
        return tiledView != null ? tiledView.getYStart() : 0;
    }

    /**
     * A bundle whose source is already cached is used at once; otherwise its hdSrc is enqueued
     * unless it is already pending. Example: with keys a and b where only a is cached,
     * bitmapsByKey becomes {a}, pendingKeys becomes [b], and the task starts only after
     * onImageLoaded("b").
     */
    public void loadPages(Product p, PageBundle... bundles) {
        for (int i = 0; i < bundles.length; i++) {
            final PageBundle b = bundles[i];
            final String key = b.hdSrc;
            CachedImageSource source = getReaderActivity().mSourceCache.get(key);
            if (source == null) {
                if (!pendingKeys.contains(key)) {
                    pendingKeys.add(key);
                    ImageLoadQueue.getInstance().enqueue(
                            new ImageRequest(p, b, getReaderActivity())
                    );
                }
            } else {
                bitmapsByKey.put(key, source);
            }
        }
        // If every key was cached, the task starts immediately.
        startLoadingIfDone();
    }

    private void startLoadingIfDone() {

        if (pendingKeys.size() == 0) {
            startLoadTask();
        }
    }

    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public String getTileKey(float dX, float dY) {
        if (tiledView != null) {
            return tiledView.getBoxTextAt(dX, dY);
        }
        return "";
    }

    public void onMotionEvent(MotionEvent motion) {
        if (tiledView != null) {
            tiledView.setNewPosition(motion);
        }
    }

    public int getPageIndexAt(float dX) {
        return tiledView != null ? tiledView.pageSideAt(dX) : 0;
    }

    public boolean isZoomedIn() {
        return tiledView != null && tiledView.isZoomedIn();
    }

    /**
     * Because of this guard, at most one task exists per fragment until cancelLoad clears it;
     * further calls are no-ops.
     */
    public void startLoadTask() {
        if (loadTask == null) {
            loadTask = new PageLoadTask(this, positions);
            loadTask.execute(pageBundles);
        }
    }

    /**
     * Ignores keys this fragment did not request or has already received; the last pending arrival
     * starts the load task.
     */
    @Override
    public void onImageLoaded(String key, CachedImageSource source) {
        if (pendingKeys.contains(key)) {
            bitmapsByKey.put(key, source);
            pendingKeys.remove(key);
            startLoadingIfDone();
        }
    }
}
