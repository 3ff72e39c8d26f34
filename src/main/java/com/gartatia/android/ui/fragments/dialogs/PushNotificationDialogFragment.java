package com.gartatia.android.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gartatia.android.R;

/**
 * Displays a push notification message in a dialog, with one instance per activity looked up by
 * TAG.
 */
public class PushNotificationDialogFragment extends GenericDialogFragment {

  // Logs
  public static final boolean DEBUG_MODE = false;
  public static final String  TAG        = PushNotificationDialogFragment.class.getSimpleName();

  /**
   * newInstance keeps the message in the arguments, so a restored dialog shows the same text.
   */
  private static final String ARG_MESSAGE = "message";

  /**
   * Shows the push notification dialog fragment if is not already shown.
   */
  public static PushNotificationDialogFragment showDialog(FragmentActivity fragmentActivity,
                                                      String message) {
    if (fragmentActivity == null) {
      return null;
    }
    // Get the support fragment manager
    FragmentManager fm = fragmentActivity.getSupportFragmentManager();
    // Trying to get the dialog by tag
    PushNotificationDialogFragment dialogFragment = (PushNotificationDialogFragment) fm.findFragmentByTag
            (TAG);

    // If the dialog doesn't exists, create one
    if (dialogFragment == null) {
      // An existing dialog with this tag is reused, and the new message is not applied to it.
      dialogFragment = newInstance(message);
    }

    // Returns null when nothing new is shown, for example when a notification dialog is already on
    // screen.
    if (!fragmentActivity.isFinishing() && !dialogFragment.isAdded() && !dialogFragment.isDetached()) {
      dialogFragment.show(fm, TAG);
    }
    else {
      return null;
    }
    return dialogFragment;
  }

  /**
   * Instantiate a new dialog fragment along with its message.
   */
  public static PushNotificationDialogFragment newInstance(String message) {
    PushNotificationDialogFragment dialog = new PushNotificationDialogFragment();
    Bundle args = new Bundle();
    args.putString(ARG_MESSAGE, message);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity ac = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(ac);

    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout

    View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notification, null, false);

    TextView messageTV = (TextView) v.findViewById(R.id.message);

    // A null message shows as empty text.
    messageTV.setText(getArguments().getString(ARG_MESSAGE));

    builder.setView(v);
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
