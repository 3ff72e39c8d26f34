/*
 * Handles a long press on the reader. If the railway is open, it posts a reset of the railway's
 * translation to the UI thread. Otherwise it opens the articles view, either at the article under
 * the last long-tap point or, failing that, at the page under that point.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

import com.evdarix.lib.pdf.library.ui.navigation.content.PdfReaderFragment;

class LongPressRunnable implements Runnable {

    /* package */ final PdfReaderActivity activity;

    LongPressRunnable(PdfReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isRailwayOpen()) {
            activity.runOnUiThread(new RailwayTranslationRunnable(this));
        } else {
            activity.isLongPressDisplayed  = false;

            int pageIndex = 0;
            // -1 means no article was found, and pageIndex stays 0 when the current fragment is
            // missing or not visible.
            int articleIndex = -1;

            PdfReaderFragment currentFragment = activity.pdfReaderAdapter.getFragmentAt(activity.mViewPager.getCurrentItem());
            if (currentFragment != null && currentFragment.isVisible()) {
                final String tileKey = currentFragment.getTileKey(activity.lastXLongTap, activity.lastYLongTap);
                articleIndex = activity.dataCache.summary.getIndexByMid(tileKey);
                currentFragment.applyViewState(false, false);

                pageIndex = currentFragment.getPageIndexAt(activity.lastXLongTap);
            }

            // Any index of zero or more selects that article; a negative result falls back to
            // opening by page.
            if (articleIndex >= 0) {
                activity.showArticles(articleIndex, true);
            } else {
                activity.showArticles(pageIndex);
            }
        }
    }
}
