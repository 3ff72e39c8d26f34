/*
 * Dialog fragment that shows a title and a message from its arguments, with one OK button that
 * only dismisses it. show is the entry point and keeps at most one such dialog under TAG in a
 * FragmentManager.
 */
package com.gartatia.android.ui.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

/**
 * A title, a message and an OK button.
 */
public class CustomDialogFragment extends GenericDialogFragment {

  public static final String TAG = CustomDialogFragment.class.getSimpleName();

  private static final String ARG_TITLE = "com.gartatia.android.ui.fragments.dialogs.CustomDialogFragment.ARG_TITLE";
  private static final String ARG_MESSAGE = "com.gartatia.android.ui.fragments.dialogs.CustomDialogFragment.ARG_MESSAGE";

  /**
   * Shows the dialog unless one is already shown.
   */
  public static void show(FragmentManager fm, String title, String message) {
    // A null manager is ignored. The check is by tag, so any fragment already added under TAG
    // blocks a new dialog, even one with different text.
    if (fm == null || fm.findFragmentByTag(TAG) != null) {
      return;
    }
    newInstance(title, message).show(fm, TAG);
  }

  /**
   * The text is kept in arguments, which survive recreation, so onCreateDialog reads it from there
   * rather than from fields.
   */
  public static CustomDialogFragment newInstance(String title, String message) {
    CustomDialogFragment dialog = new CustomDialogFragment();
    Bundle args = new Bundle();
    args.putString(ARG_TITLE, title);
    args.putString(ARG_MESSAGE, message);
    dialog.setArguments(args);
    return dialog;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getArguments().getString(ARG_TITLE));
    builder.setMessage(getArguments().getString(ARG_MESSAGE));
    // The listener is empty because AlertDialog dismisses itself when any of its buttons is
    // tapped.
    builder.setNeutralButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // do nothing
              }
            }
    );
    return builder.create();
  }

  // Connectivity state callbacks
  @Override
  public void onConnectivityRestored() { /* Do nothing */ }

  @Override
  public void onConnectivityLost() { /* Do nothing */ }
}
