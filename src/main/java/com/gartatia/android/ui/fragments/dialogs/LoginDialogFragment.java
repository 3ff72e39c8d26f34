/*
 * Shows either a login form or a "logged in as" panel with a log-off button, depending on whether
 * the application's user is a member, and works both embedded in a layout and as an AlertDialog.
 * checkUserConnected picks the mode into the shared mType, and bindView then sets visibility,
 * texts and click handlers for that mode. Login sends the credentials to GartaTiaJournalService
 * tagged with a request id; the matching @Subscribe handlers either reload the user row and
 * rebind, or show an authentication failure. Log off runs DeleteUserAsyncTask off the main thread
 * and rebinds afterwards. mIsLoading blocks repeat clicks while a request runs, and mUserAction
 * limits follow-up dialogs and listener calls to actions the user started.
 */
package com.gartatia.android.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.models.User;
import com.gartatia.android.models.operation.events.OperationErrorEvent;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.GartaTiaJournalService;
import com.squareup.otto.Subscribe;

public class LoginDialogFragment extends GenericDialogFragment {

  // Logs
  public static final String TAG = LoginDialogFragment.class.getSimpleName();

  /**
   * Codes for showDialog; mType only ever receives CONNECTED or DISCONNECTED, while the others
   * only select which message dialog to show.
   */
  private static final int DIALOG_TYPE_NO_CONNECTION = -1;
  public  static final int DIALOG_TYPE_CONNECTED     = 0;
  private static final int DIALOG_TYPE_DISCONNECTED  = 1;
  private static final int DIALOG_TYPE_AUTH_FAILED   = 2;
  private static final int DIALOG_TYPE_DECONNECTION_ERROR = 3;

  public static final int LOGIN_ALREADY_SIGNED_IN = 0;
  public static final int LOGIN_NOT_SIGNED_IN     = 1;

  /**
   * Static, so every instance shares it; bindView reads it, so checkUserConnected or the log-off
   * task must set it before each bind.
   */
  private static int mType;

  private TextView mLoginTitle;
  private TextView mLoginAsTitle;
  private TextView mLoginAsValue;
  private TextView mLoginLost;
  private TextView mSubscribe;

  private EditText mPasswordView;
  private EditText mLoginView;

  /**
   * Last submitted credentials, written only by the login click and copied into the service
   * intent.
   */
  private static String mLogin;
  private static String mPassword;

  /**
   * Set when a login or log-off starts, and cleared by showDialog, checkUserConnected or the
   * task's onPostExecute; click handlers ignore taps while it is true.
   */
  private boolean mIsLoading;
  /**
   * Marks a user-started login or log-off so that checkUserConnected reports the result; onStart,
   * the error handler and every check reset it.
   */
  private boolean mUserAction;

  private View mBottomSeparator;
  private Button mButton;

  private LoginClickedListener listener;

  public LoginDialogFragment() {
    // Required empty public constructor
  }

  public static LoginDialogFragment newInstance() {
    return new LoginDialogFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host activity must implement LoginClickedListener, otherwise this cast throws
    // ClassCastException.
    listener = (LoginClickedListener)getActivity();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dropped on destroy; the subscribe click checks for null before using it.
    listener = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mView = null;
    // In dialog mode onCreateDialog already inflates and binds the layout, so returning null here
    // avoids building a second copy.
    if (!getShowsDialog()) {
    // Inflate the layout for this fragment
      mView = inflater.inflate(R.layout.dialog_login, container, false);
      findViews(mView);
      checkUserConnected();
    }
    return mView;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity ac = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(ac);

    View mView = LayoutInflater.from(ac).inflate(R.layout.dialog_login, null, false);
    findViews(mView);
    // Views are bound before the AlertDialog is built, so the dialog opens already in the right
    // mode.
    checkUserConnected();

    builder.setView(mView);
    builder.setNeutralButton(R.string.login_close, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Do nothing
        }
      }
    );
    Dialog dialog = builder.create();
    // Taps outside will not close it; the close button or back still do.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  private void findViews(View v) {
    mButton = (Button) v.findViewById(R.id.login_button);
    mLoginTitle = (TextView) v.findViewById(R.id.login_form_title);
    mLoginView = (EditText) v.findViewById(R.id.login_form_login);
    mPasswordView = (EditText) v.findViewById(R.id.login_form_password);
    // Password input types default to a monospace face; this sets the field back to the default
    // face.
    mPasswordView.setTypeface(Typeface.DEFAULT);
    mLoginLost = (TextView) v.findViewById(R.id.login_lost);
    mSubscribe = (TextView) v.findViewById(R.id.login_subscribe);

    mLoginAsTitle = (TextView) v.findViewById(R.id.login_as_title);
    mLoginAsValue = (TextView) v.findViewById(R.id.login_as_value);

    ((ActionProcessButton)mButton).setMode(ActionProcessButton.Mode.ENDLESS);

    mBottomSeparator = v.findViewById(R.id.login_bottom_separator);
  }

  private void bindView() {
    // Each branch replaces the button's click listener, so the one button logs in or logs off
    // depending on mType; other values leave the views untouched.
    switch (mType) {
      case LoginDialogFragment.DIALOG_TYPE_CONNECTED:
        ((ActionProcessButton)mButton).setProgress(0);

        /* Show log out views */
        mLoginView.setVisibility(View.GONE);
        mPasswordView.setVisibility(View.GONE);
        mLoginLost.setVisibility(View.GONE);
        mSubscribe.setVisibility(View.GONE);
        mLoginTitle.setVisibility(View.GONE);
        mBottomSeparator.setVisibility(View.GONE);

        mLoginAsTitle.setVisibility(View.VISIBLE);
        mLoginAsValue.setVisibility(View.VISIBLE);
        mLoginAsValue.setText(getUser().getLogin());
        mButton.setText(R.string.login_form_button_logoff);

        mButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Ignores taps while a log-off is still running.
            if (!mIsLoading) {
              DeleteUserAsyncTask task = new DeleteUserAsyncTask();
              task.execute(getUser().getMId());
            }
          }
        });
        break;
      case LoginDialogFragment.DIALOG_TYPE_DISCONNECTED:
        ((ActionProcessButton)mButton).setProgress(0);
        /* Show login views */
        mLoginView.setVisibility(View.VISIBLE);
        mPasswordView.setVisibility(View.VISIBLE);
        mLoginLost.setVisibility(View.VISIBLE);
        mSubscribe.setVisibility(View.VISIBLE);
        mLoginTitle.setVisibility(View.VISIBLE);
        mBottomSeparator.setVisibility(View.VISIBLE);

        mLoginAsTitle.setVisibility(View.GONE);
        mLoginAsValue.setVisibility(View.GONE);
        mLoginTitle.setText(R.string.login_form_title);
        mButton.setText(R.string.login_form_button_login);

        mButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Requires no pending request, both fields filled (checkForm flags empty ones) and an
            // attached activity, which is needed to build the intent.
            if (!mIsLoading && checkForm() && getActivity() != null) {

              mIsLoading = true;

              ((ActionProcessButton)mButton).setProgress(50);

              // A null text falls back to an empty string, so the extras are never null.
              if (mLoginView.getText() != null) {
                mLogin = mLoginView.getText().toString();
              } else {
                mLogin = "";
              }

              if (mPasswordView.getText() != null) {
                mPassword = mPasswordView.getText().toString();
              } else {
                mPassword = "";
              }

              // Lets checkUserConnected, reached from onOperationFinished, know this login came
              // from the user.
              mUserAction = true;

              Intent i = new Intent(getActivity(), GartaTiaJournalService.class);
              // The numeric id tags the request; onOperationError and onOperationFinished match
              // the same number to pick out replies to it.
              i.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1402251041);
              i.putExtra("login", mLogin);
              i.putExtra("password", mPassword);
              getActivity().startService(i);
            }
          }
        });

        mLoginLost.setClickable(true);
        mLoginLost.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // When offline, showDialog's offline default branch shows the no-internet message
            // instead.
            if (getConnectivityState()) {
              if (!mIsLoading) {
                forgotPasswordAction();
              }
            } else {
              showDialog(DIALOG_TYPE_NO_CONNECTION);
            }
          }
        });

        mSubscribe.setClickable(true);
        mSubscribe.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (getConnectivityState()) {
              if (listener != null) {
                listener.showSubscribe();
                // Embedded, there is no dialog to close, so only the listener is called.
                if (getShowsDialog()) {
                  dismiss();
                }
              }
            } else {
              showDialog(DIALOG_TYPE_NO_CONNECTION);
            }
          }
        });
        break;
      default:
        break;
    }
  }

  /**
   * Checks both fields instead of stopping at the first, so empty login and empty password are
   * both flagged at once; any empty field returns false.
   */
  private boolean checkForm() {
    boolean result = true;

    if (mLoginView.getText() == null ||
            TextUtils.isEmpty(mLoginView.getText().toString())) {
      mLoginView.setError(getActivity().getString(R.string.login_empty_field));
      result = false;
    }
    if (mPasswordView.getText() == null ||
            TextUtils.isEmpty(mPasswordView.getText().toString())) {
      mPasswordView.setError(getActivity().getString(R.string.login_empty_field));
      result = false;
    }

    return result;
  }

  @Override
  public void onConnectivityRestored() {
    // Do nothing
  }

  @Override
  public void onConnectivityLost() {
    // Do nothing
  }

  @Override
  public void onStart() {
    super.onStart();
    mUserAction = false;
  }

  @Subscribe
  public void onOperationError(OperationErrorEvent error) {
    // Only failures of the login request are handled; showDialog then shows the auth-failure
    // message online, or the no-internet message offline, and resets the button.
    switch (error.getIdApi()) {
      case 1402251041:
        showDialog(DIALOG_TYPE_AUTH_FAILED);
        mUserAction = false;
        break;
      default:
        break;
    }
  }

  @Subscribe
  public void onOperationFinished(OperationFinishedEvent event) {
    switch (event.getIdApi()) {
      case 1402251041:
        // After a successful login, the first row of the user table becomes the application user;
        // if the table is empty, the previous user is kept.
        Cursor cursor = getActivity().getContentResolver().query(GartaTiaJournalContract.UserTable.CONTENT_URI,
                GartaTiaJournalContract.UserTable.PROJ.PROJECTION,
                null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToFirst();
          GartaTiaJournalApplication application = (GartaTiaJournalApplication) getActivity().getApplication();
          GartaTiaJournalApplication.setUser(new User(cursor));
        }

        // Closed whether or not it had rows.
        if (cursor != null) {
          cursor.close();
        }

        // mUserAction is still true here, so a member triggers isConnectedAction, while a
        // non-member gets the disconnected dialog.
        checkUserConnected();

        break;
      default:
        break;
    }
  }

  /**
   * Creates a dialog with respect to the type given as first parameter.
   *
   * @param dialogType the type of the dialog to be shown.
   */
  public void showDialog(int dialogType) {

    // Online, an unknown type such as DIALOG_TYPE_NO_CONNECTION returns early without showing
    // anything or resetting the button. Offline, every type except DISCONNECTED and
    // DECONNECTION_ERROR shows the no-internet message, so NO_CONNECTION gives the connected title
    // with no_internet_message.
    FragmentManager fm = getActivity().getSupportFragmentManager();

    String title   = ""; // Title to be passed to the dialog.
    String message = ""; // Message to be passed to the dialog.

    if (getConnectivityState()) {
      switch (dialogType) {
        case DIALOG_TYPE_CONNECTED:
          title   = getResources().getString(R.string.login_connected_title);
          message = getResources().getString(R.string.login_connected);
          break;
        case DIALOG_TYPE_DISCONNECTED:
          title   = getResources().getString(R.string.login_disconnected_title);
          message = getResources().getString(R.string.login_disconnected);
          break;
        case DIALOG_TYPE_AUTH_FAILED:
          title   = getResources().getString(R.string.login_auth_failed_title);
          message = getResources().getString(R.string.login_auth_failed);
          break;
        case DIALOG_TYPE_DECONNECTION_ERROR:
          title   = getResources().getString(R.string.login_disconnected_title);
          message = getResources().getString(R.string.login_deconnection_error_message);
          break;
        default:
          return;
      }
    } else {
      switch (dialogType) {
        case DIALOG_TYPE_DISCONNECTED:
          title   = getResources().getString(R.string.login_disconnected_title);
          message = getResources().getString(R.string.login_disconnected);
          break;
        case DIALOG_TYPE_DECONNECTION_ERROR:
          title   = getResources().getString(R.string.login_disconnected_title);
          message = getResources().getString
                  (R.string.login_deconnection_error_message);
          break;
        default:
          title   = getResources().getString(R.string.login_connected_title);
          message = getResources().getString(R.string.no_internet_message);
          break;
      }
    }

    CustomDialogFragment.show(fm, title, message);

    // Resuming at default state
    if (mButton != null) {
      mIsLoading = false;
      ((ActionProcessButton)mButton).setProgress(0);
    }
  }

  private void forgotPasswordAction() {
    listener.forgotPasswordClicked();
    if (getShowsDialog()) {
      dismiss();
    }
  }

  /**
   * Hands the logged-in state to the host and closes the dialog; embedded, the fragment stays
   * visible.
   */
  private void isConnectedAction() {
    listener.isConnected();
    if (getShowsDialog()) {
      dismiss();
    }
  }

  /**
   * Example: after a successful login by a member, mType becomes CONNECTED; mUserAction is true,
   * so the listener is told and the dialog dismissed; bindView then draws the log-off view and the
   * flag clears.
   */
  private void checkUserConnected() {
    mIsLoading = false;
    if (getUser().isMember()) {
      mType = LoginDialogFragment.DIALOG_TYPE_CONNECTED;
      if (mUserAction) {
        isConnectedAction();
      }
    } else {
      mType = LoginDialogFragment.DIALOG_TYPE_DISCONNECTED;
      if (mUserAction) {
        showDialog(DIALOG_TYPE_DISCONNECTED);
      }
    }
    // Runs after any dismiss too, so the views always match mType.
    bindView();
    mUserAction = false;
  }

  /**
   * An inner class, so it reads and writes the fragment's fields and views directly.
   */
  class DeleteUserAsyncTask extends AsyncTask<String, Integer, Integer> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mButton != null) {
        ((ActionProcessButton)mButton).setProgress(50);
      }
      mUserAction = true;
      mIsLoading = true;
    }

    @Override
    protected Integer doInBackground(String... params) {
      int result;
      try {
        // Any exception becomes 0, which onPostExecute treats as a failed log-off.
        result = deleteUserFromDatabase();
      } catch (Exception e) {
        result = 0;
      }
      return result;
    }

    private int deleteUserFromDatabase() {
      int result = 0;
      if (getActivity() != null) {
        ContentResolver resolver = getActivity().getContentResolver();

        ContentValues values = new ContentValues();
        // The user row is updated, not deleted; the null selection applies these values to every
        // row of the user table.
        values.put("type", 3);
        values.put("paywallunlocked", 0);

        SharedPreferences settings = getActivity().getSharedPreferences
                ("ARTICLE_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Resets the article counters to a maximum of 5 and 0 read; this is applied before, and
        // regardless of, the table update.
        editor.putInt("ARTICLE_MAX_READ", 5);
        editor.putInt("ARTICLE_USER_READ", 0);
        editor.apply();

        // Returns the number of rows changed; 0 when the activity is gone.
        result = resolver.update(GartaTiaJournalContract.UserTable.CONTENT_URI, values, null, null);
      }
      return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);

      mIsLoading = false;
      if (mButton != null) {
        ((ActionProcessButton)mButton).setProgress(0);
      }
      // A fragment closed or rotated away while the task ran has no activity to show a dialog in.
      if (getActivity() == null) {
        return;
      }

      // Exactly one updated row counts as success; 0 rows, an exception or several rows show the
      // disconnection error instead.
      if (result == 1) {
        mType = LoginDialogFragment.DIALOG_TYPE_DISCONNECTED;
        showDialog(DIALOG_TYPE_DISCONNECTED);
      } else {
        showDialog(DIALOG_TYPE_DECONNECTION_ERROR);
      }
      // On failure mType is unchanged, so the logged-in view is redrawn.
      bindView();
    }
  }

  /**
   * Callbacks the host activity implements; onCreate casts the activity to this type.
   */
  public interface LoginClickedListener {
    public void showLogin();
    public void forgotPasswordClicked();
    public void isConnected();
    public void showSubscribe();
    public void showSubscribeWebview();
  }
}
