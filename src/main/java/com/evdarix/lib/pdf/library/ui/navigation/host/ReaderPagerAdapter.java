/*
 * Pager adapter that maps each pager position to a group of page indices from a PageSpreadLayout
 * built over the cached page count. For each group it creates a PdfReaderFragment with those
 * pages' bundles. Each created fragment is tracked per position through a weak reference, so the
 * host can reach the current one. An entry is dropped when the pager destroys its item.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evdarix.lib.pdf.library.core.cache.CacheEntry;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfReaderFragment;
import com.evdarix.lib.pdf.library.ui.navigation.utils.PageSpreadLayout;

import java.lang.ref.WeakReference;

/**
 * Adapter for the internal pager holding readers
 */
public class ReaderPagerAdapter extends FragmentStatePagerAdapter {

    private final CacheEntry cache;
    private final PageSpreadLayout pageGroups;

    private SparseArray<WeakReference<PdfReaderFragment>> fragmentRefs;

    public ReaderPagerAdapter(FragmentManager fm, CacheEntry cache, boolean manageSpreads, boolean lTr) {
        super(fm);
        this.cache = cache;
        fragmentRefs = new SparseArray<>();
        pageGroups = new PageSpreadLayout(cache.pageCount, manageSpreads, lTr, false);
    }

    @Override
    public Fragment getItem(int itemPosition) {
        int[] indexes = pageGroups.getPageIndicesIfDouble(itemPosition);
        // The bundle range ends exclusively: indexes {4, 5} request bundles from 4 up to 6, hence
        // the last index plus one.
        PdfReaderFragment f = PdfReaderFragment.newInstance(indexes, cache.material.getBundles(indexes[0], (indexes[indexes.length - 1] + 1)));
        fragmentRefs.put(itemPosition, new WeakReference<>(f));
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentRefs.remove(position);
    }

    public PdfReaderFragment getFragmentAt(int position) {
        WeakReference<PdfReaderFragment> fragmentWeakRef = fragmentRefs.get(position);
        // Returns null if no fragment was created for that position, if it was destroyed, or if it
        // has been garbage collected.
        return fragmentWeakRef != null ? fragmentWeakRef.get() : null;
    }

    @Override
    public int getCount() {
        return pageGroups.getPageCount();
    }


}
