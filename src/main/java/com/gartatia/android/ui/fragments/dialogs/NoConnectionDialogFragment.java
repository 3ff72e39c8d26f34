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
 * No-connection notice whose wording depends on the action that needed the network.
 */
public class NoConnectionDialogFragment extends GenericDialogFragment {

  // Logs
  public static final boolean DEBUG_MODE = false;
  public static final String  TAG        = NoConnectionDialogFragment.class.getSimpleName();

  /**
   * Constants (types of dialogs)
   */
  public static final int NO_CONNECTION_SHOW_NEWS    = 0;
  public static final int NO_CONNECTION_SHARE        = 1;
  public static final int NO_CONNECTION_SHOW_VIDEO   = 2;
  public static final int NO_CONNECTION_SHOW_PICTURE = 3;

  /**
   * newInstance keeps the type in the arguments, so a restored dialog shows the same wording.
   */
  private static final String ARG_TYPE = "type";

  /**
   * Shows the no connection dialog fragment if is not already shown.
   */
  public static NoConnectionDialogFragment showDialog(FragmentActivity fragmentActivity,
                                                      int type) {
    if (fragmentActivity == null) {
      return null;
    }
    // Get the support fragment manager
    FragmentManager fm = fragmentActivity.getSupportFragmentManager();
    // Trying to get the dialog by tag
    NoConnectionDialogFragment dialogFragment = (NoConnectionDialogFragment) fm.findFragmentByTag
      (TAG);

    // If the dialog doesn't exists, create one
    if (dialogFragment == null) {
      // If a dialog with this tag already exists, it is reused and the type passed here is
      // ignored.
      dialogFragment = newInstance(type);
    }

    // Returns null whenever nothing new is displayed: when the activity is finishing or the dialog
    // is already added or detached.
    if (!fragmentActivity.isFinishing() && !dialogFragment.isAdded() && !dialogFragment.isDetached()) {
      dialogFragment.show(fm, TAG);
    }
    else {
      return null;
    }
    return dialogFragment;
  }

  /**
   * Instantiate a new dialog fragment along with its no connection type.
   */
  public static NoConnectionDialogFragment newInstance(int type) {
    NoConnectionDialogFragment dialog = new NoConnectionDialogFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_TYPE, type);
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

    View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_no_connection, null, false);

    TextView message = (TextView) v.findViewById(R.id.message);
    TextView retry = (TextView) v.findViewById(R.id.try_again);

    // An unknown type keeps the layout's default texts.
    switch (getArguments().getInt(ARG_TYPE)) {
      case NO_CONNECTION_SHOW_NEWS:
        // The show message is a format string. Its placeholder takes the item name, news, video or
        // picture.
        message.setText(String.format(ac.getString(R.string.no_internet_dialog_message_show),
                                      ac.getString(R.string.no_internet_dialog_message_news)));
        retry.setText(ac.getString(R.string.no_internet_dialog_try_show));
        break;
      case NO_CONNECTION_SHOW_VIDEO:
        message.setText(String.format(ac.getString(R.string.no_internet_dialog_message_show),
                                      ac.getString(R.string.no_internet_dialog_message_video)));
        retry.setText(ac.getString(R.string.no_internet_dialog_try_show));
        break;
      case NO_CONNECTION_SHOW_PICTURE:
        message.setText(String.format(ac.getString(R.string.no_internet_dialog_message_show),
                                      ac.getString(R.string.no_internet_dialog_message_picture)));
        retry.setText(ac.getString(R.string.no_internet_dialog_try_show));
        break;
      case NO_CONNECTION_SHARE:
        message.setText(ac.getString(R.string.no_internet_dialog_message_share));
        retry.setText(ac.getString(R.string.no_internet_dialog_try_share));
        break;
      default:
        break;
    }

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
