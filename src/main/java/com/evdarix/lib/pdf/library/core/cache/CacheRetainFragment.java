/*
 * Keeps the document's caches, image source and worker threads in a retained headless fragment, so
 * they survive activity recreation and are released only when the activity finishes. getInstance
 * looks the fragment up by tag and adds a new one if it is missing, and callers fill the public
 * fields.
 */
package com.evdarix.lib.pdf.library.core.cache;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evdarix.lib.pdf.library.core.image.cache.BitmapCache;
import com.evdarix.lib.pdf.library.core.image.source.ImageSourceCache;
import com.evdarix.lib.pdf.library.core.image.PdfImageSource;
import com.evdarix.lib.pdf.library.core.thread.WorkerThread;
import com.evdarix.lib.pdf.library.utils.PDFLog;

public class CacheRetainFragment extends Fragment {

    public int retainCounter = 0;
    public CacheEntry info;
    public BitmapCache imageCache;
    public ImageSourceCache imageSource;
    public WorkerThread[] threads;
    public PdfImageSource imageManager;

    public static CacheRetainFragment getInstance(FragmentManager manager) {
        CacheRetainFragment frag = (CacheRetainFragment) manager.findFragmentByTag("CacheRetainFragment");
        if(frag == null) {
            frag = new CacheRetainFragment();
            manager.beginTransaction().add(frag, "CacheRetainFragment").commit();
        }
        return frag;
    }

    public void stopThreads() {
        for(WorkerThread thread : threads) {
            thread.removeAllCallbacks();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these field values across configuration changes instead of
        // recreating the fragment.
        setRetainInstance(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resources are released only when the activity is finishing; threads, imageSource and
        // imageCache must all be set by then.
        if (getActivity().isFinishing()) {
            PDFLog.i("LIFECYCLE_TAG", "destroy cache");
            stopThreads();
            imageSource.release();
            imageCache.release();
        }
    }
}
