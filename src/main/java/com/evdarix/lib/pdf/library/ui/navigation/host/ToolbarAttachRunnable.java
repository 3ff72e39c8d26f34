/*
 * Runs three separate fragment transactions in order. It first places the toolbar fragment over
 * the whole content area under its tag, then detaches it, and then puts the internal toolbar
 * fragment into the tiled toolbar container.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

import com.evdarix.lib.pdf.library.R;

class ToolbarAttachRunnable implements Runnable {

    /* package */ final PdfReaderActivity activity;

    ToolbarAttachRunnable(PdfReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, activity.toolbarFragment, activity.TAG_TOOLBAR)
                .commit();
        // A detached fragment stays in the fragment manager and can still be found by tag, but its
        // view is torn down.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .detach(activity.toolbarFragment)
                .commit();
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.pdf_tiled_toolbar_fragment_container, activity.toolbarFragmentInternal)
                .commit();
    }
}
