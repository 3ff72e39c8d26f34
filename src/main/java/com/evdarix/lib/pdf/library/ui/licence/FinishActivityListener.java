/*
 * Closes the activity hosting the licence dialog when its button is pressed, so the reader screen
 * ends instead of continuing.
 */
package com.evdarix.lib.pdf.library.ui.licence;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {

    final LicenceInvalidDialog dialog;

    FinishActivityListener(LicenceInvalidDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.getActivity().finish();
    }
}
