/*
 * Deferred call that shows articles for a stored page position with false as the second flag. It
 * holds the activity weakly, so a pending run does nothing once the activity is collected.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

import java.lang.ref.WeakReference;

class ShowArticlesRunnable implements Runnable {

    private final WeakReference<PdfReaderActivity> activityRef;
    private final int position;

    public ShowArticlesRunnable(PdfReaderActivity activity, int page) {
        activityRef = new WeakReference<PdfReaderActivity>(activity);
        position = page;
    }

    @Override
    public void run() {
        PdfReaderActivity activity = activityRef.get();
        if (activity != null) {
            activity.showArticles(position, false);
        }
    }
}
