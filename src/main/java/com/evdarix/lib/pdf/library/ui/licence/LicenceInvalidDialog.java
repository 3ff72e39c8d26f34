/*
 * Shows an alert saying the licence is invalid, with a single button that finishes the hosting
 * activity through FinishActivityListener.
 */
package com.evdarix.lib.pdf.library.ui.licence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.evdarix.lib.pdf.library.R;

public class LicenceInvalidDialog extends DialogFragment {

    public static void showDialog(AppCompatActivity activity) {
        new LicenceInvalidDialog().show(
                activity.getSupportFragmentManager(),
                "LICENCE_DIALOG_TAG"
        );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.pdf_licence_invalid_title)
                .setMessage(R.string.pdf_licence_invalid_content)
                .setPositiveButton(R.string.pdf_licence_invalid_ok, new FinishActivityListener(this))
                .create();
        // Taps outside the dialog do not close it, so the user is left with the button, which
        // finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
