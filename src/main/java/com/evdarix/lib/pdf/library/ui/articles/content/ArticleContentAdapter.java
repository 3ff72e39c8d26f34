/*
 * Supplies a pager with one ArticleContentFragment per article in the cached summary, and
 * remembers the fragments it creates so a caller can reach the live page at a position. getItem
 * builds a fragment and records a weak reference to it, and destroyItem removes that record.
 * getFragment returns null when the page was never created, has been destroyed, or its fragment
 * has been garbage collected.
 */
package com.evdarix.lib.pdf.library.ui.articles.content;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evdarix.lib.pdf.library.core.cache.CacheEntry;

import java.lang.ref.WeakReference;

public class ArticleContentAdapter extends FragmentStatePagerAdapter {
    private final CacheEntry dataCache;
    private final int articleCount;

    /**
     * Weak references keep this map from holding fragments alive after the FragmentManager has
     * released them.
     */
    private SparseArray<WeakReference<ArticleContentFragment>> fragmentRefs;

    public ArticleContentAdapter(FragmentManager fragmentManager, CacheEntry dataCache) {
        super(fragmentManager);
        this.dataCache = dataCache;
        this.fragmentRefs = new SparseArray<>();
        // The page count is read once, so a different articles array set on the summary later is
        // not reflected in getCount.
        this.articleCount = dataCache.summary.getArticles().length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the entry here means getFragment returns null for pages the pager has torn
        // down.
        fragmentRefs.remove(position);
    }

    public ArticleContentFragment getFragment(int position) {
        WeakReference<ArticleContentFragment> weakReference = fragmentRefs.get(position);
        return weakReference != null ? weakReference.get() : null;
    }

    @Override
    public Fragment getItem(int position) {
        ArticleContentFragment fragment = ArticleContentFragment.newInstance(dataCache.summary, position);
        fragmentRefs.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public int getCount() {
        return articleCount;
    }
}
