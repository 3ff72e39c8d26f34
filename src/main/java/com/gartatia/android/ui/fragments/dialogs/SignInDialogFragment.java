/*
 * Sign-up form fragment that can sit embedded in a layout or show as an AlertDialog. Both paths
 * inflate dialog_signin and run findViews, then bindView. A valid name, last name and email are
 * sent as Intent extras to GartaTiaJournalService, and the result comes back through Otto:
 * onOperationError resets the button and shows a failure popup, while onUserChanged swaps the
 * connect section for the connected one. The login and subscribe links pass requests to the host
 * activity's LoginClickedListener. Page views and clicks are reported through XitiConfig, labelled
 * by a launch counter read from SharedPreferences.
 */
package com.gartatia.android.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.dd.processbutton.iml.ActionProcessButton;
import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.models.operation.events.OperationErrorEvent;
import com.gartatia.android.models.operation.events.UserChangedEvent;
import com.gartatia.android.services.GartaTiaJournalService;
import com.mobileapptracker.MobileAppTracker;
import com.squareup.otto.Subscribe;

/**
 * A dialog for signing in.
 */
public class SignInDialogFragment extends GenericDialogFragment {

    public static final String TAG = SignInDialogFragment.class.getSimpleName();

    private EditText mMailView;
    private TextView mLoginView;
    private TextView mSubscribeView;
    private EditText mNameView;
    private EditText mLastNameView;
    private Button mGoButton;

    private View mViewConnect;
    private View mViewConnected;
    
	/**
	 * Passed to showDialog to select the no-internet message; any other value selects the sign-in
	 * failure text.
	 */
	private static final int DIALOG_TYPE_NO_CONNECTION = 0;

    /**
     * The host activity, held from onCreate to onDestroy and null afterwards; every click handler
     * checks for null before using it.
     */
    private LoginDialogFragment.LoginClickedListener listener;

    public SignInDialogFragment() {
        // Do nothing
    }

    public static SignInDialogFragment newInstance() {
        return new SignInDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement LoginDialogFragment.LoginClickedListener, otherwise
        // this cast throws ClassCastException.
        listener = (LoginDialogFragment.LoginClickedListener) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = null;
        // In dialog mode onCreateDialog supplies the content view, so this returns null rather
        // than inflating a second copy.
        if (getShowsDialog()) {
            // Do nothing, we are a dialog
        } else {
            mView = inflater.inflate(R.layout.dialog_signin, container, false);
            findViews(mView);
            bindView();
        }
        return mView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity ac = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(ac);
        View mView = LayoutInflater.from(ac).inflate(R.layout.dialog_signin, null, false);
        findViews(mView);
        bindView();
        builder.setView(mView);
        // The listener is empty because AlertDialog dismisses itself after any button press.
        builder.setNeutralButton(R.string.login_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing is handled by the dialog
            }
        });
        Dialog dialog = builder.create();
        // A stray tap outside cannot discard a half-filled form; the close button or back still
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Must run before bindView, which dereferences every field set here. The layout's
     * signin_form_button must be an ActionProcessButton for the cast below.
     */
    private void findViews(View v) {
        mNameView = (EditText) v.findViewById(R.id.signin_form_name);
        mLastNameView = (EditText) v.findViewById(R.id.signin_form_lastname);
        mMailView = (EditText) v.findViewById(R.id.signin_form_email);
        mGoButton = (Button) v.findViewById(R.id.signin_form_button);
        ((ActionProcessButton) mGoButton).setMode(ActionProcessButton.Mode.ENDLESS);
        mLoginView = (TextView) v.findViewById(R.id.signin_already_subscribed);
        mSubscribeView = (TextView) v.findViewById(R.id.signin_subscribe);

        mViewConnect = v.findViewById(R.id.signin_connect);
        mViewConnected = v.findViewById(R.id.signin_connected);
    }

    /**
     * Setting progress to 0 first leaves a newly created button idle, not spinning.
     */
    private void bindView() {
        ((ActionProcessButton) mGoButton).setProgress(0);
        mLoginView.setClickable(true);
        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // *** XITI ***
                switch (getApplicationUseCount()) {
                    // Only use counts 1 to 3 are reported: 0 (detached or never counted) and
                    // counts of 4 or more send no click.
                    case 1:
                        XitiConfig.xitiClick("36", "Deja_abonne_visite1", ATParams.clicType.action);
                        break;
                    case 2:
                        XitiConfig.xitiClick("36", "Deja_abonne_visite2", ATParams.clicType.action);
                        break;
                    case 3:
                        XitiConfig.xitiClick("36", "Deja_abonne_visite3", ATParams.clicType.action);
                        break;
                }
                if (listener != null) {
                    listener.showLogin();
                    if (getShowsDialog()) {
                        // Dismissed only in dialog mode; when embedded, the form stays on screen.
                        dismiss();
                    }
                }
            }
        });
        mSubscribeView.setClickable(true);
        mSubscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // *** XITI ***
                switch (getApplicationUseCount()) {
                    case 1:
                        XitiConfig.xitiClick("36", "Abonnez_vous_visite1", ATParams.clicType.action);
                        break;
                    case 2:
                        XitiConfig.xitiClick("36", "Abonnez_vous_visite2", ATParams.clicType.action);
                        break;
                    case 3:
                        XitiConfig.xitiClick("36", "Abonnez_vous_visite3", ATParams.clicType.action);
                        break;
                }
                // Subscribing needs the network, so an offline user gets the no-connection popup
                // instead of the listener call.
                if (getConnectivityState()) {
                	if (listener != null) {
                        listener.showSubscribe();
                        if (getShowsDialog()) {
                            dismiss();
                        }
                    }
                } else {
                	showDialog(DIALOG_TYPE_NO_CONNECTION);
                }
            }
        });
        mGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless all fields pass, and checkForm has already flagged the
                // failing ones. In ENDLESS mode, progress 50 shows the indeterminate spinner until
                // onOperationError sets it back to 0.
                if (checkForm()) {
                    ((ActionProcessButton) mGoButton).setProgress(50);
                    Intent i = new Intent(getActivity(), GartaTiaJournalService.class);
                    // onOperationError matches this API id to recognise failures of this request.
                    i.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1420051719);
                    i.putExtra("name", mNameView.getText().toString());
                    i.putExtra("lastname", mLastNameView.getText().toString());
                    i.putExtra("mail", mMailView.getText().toString());
                    getActivity().startService(i);
                }
            }
        });
    }

    /**
     * Checks all three fields without stopping at the first failure, so every error shows at once.
     * Example: name "A", last name "Doe" and mail "x" set errors on the name and mail fields and
     * return false. Names need at least two characters, and the mail must match
     * Patterns.EMAIL_ADDRESS.
     */
    private boolean checkForm() {
        boolean res = true;
        if (mLastNameView.getText() == null
                || TextUtils.isEmpty(mLastNameView.getText().toString())
                || mLastNameView.getText().toString().length() < 2) {
            mLastNameView.setError(getActivity().getString(R.string.signin_minimum_lenght));
            res &= false;
        }
        if (mNameView.getText() == null
                || TextUtils.isEmpty(mNameView.getText().toString())
                || mNameView.getText().toString().length() < 2) {
            mNameView.setError(getActivity().getString(R.string.signin_minimum_lenght));
            res &= false;
        }
        if (mMailView.getText() == null
                || TextUtils.isEmpty(mMailView.getText().toString())
                || !Patterns.EMAIL_ADDRESS.matcher(mMailView.getText()).matches()) {
            mMailView.setError(getActivity().getString(R.string.signin_not_empty));
            res &= false;
        }
        return res;
    }

    @Override
    public void onStart() {
        super.onStart();
        // *** XITI ***
        switch (getApplicationUseCount()) {
            // Same 1-to-3 rule as the click tracking: any other count records no page view.
            case 1:
                // lie à la page Inscription
                XitiConfig.xitiNavigation(XitiConfig.buildPagePath("Inscription", "Visite_1", null),
                        "36");
                break;
            case 2:
                // lie à la page Inscription
                XitiConfig.xitiNavigation(XitiConfig.buildPagePath("Inscription", "Visite_2", null),
                        "36");
                break;
            case 3:
                // lie à la page Inscription
                XitiConfig.xitiNavigation(XitiConfig.buildPagePath("Inscription", "Visite_3", null),
                        "36");
                break;
        }
    }

    /**
     * Reads the int under application-use-count from the private preference file of the same name.
     * Returns 0 when the fragment is detached or no value is stored.
     */
    private int getApplicationUseCount() {
        int count = 0;
        if (getActivity() != null) {
            SharedPreferences sp = getActivity().getSharedPreferences("application-use-count", Context.MODE_PRIVATE);
            count = sp.getInt("application-use-count", 0);
        }
        return count;
    }

    @Subscribe
    public void onUserChanged(UserChangedEvent evt) {
        // getUser() comes from the base class. Only user type 1 switches to the connected view;
        // other user changes are ignored.
        if (getUser().getType() == 1) {
            isSignedInAction();
        }
    }

    @Subscribe
    public void onOperationError(OperationErrorEvent error) {
        // Errors with any other API id are ignored, since they belong to other requests.
        switch (error.getIdApi()) {
            case 1420051719:
                ((ActionProcessButton) mGoButton).setProgress(0);
                // -1 falls to the default branch of showDialog, which shows the sign-in failure
                // message.
                showDialog(-1);
                break;
        }
    }
    
    /**
     * Show dialog
     */
    public void showDialog(int dialogType) {
    	// Needs an attached activity, since getActivity() is dereferenced without a check.
    	FragmentManager fm = getActivity().getSupportFragmentManager();
    	String title=null;
    	String message=null;
    	
    	switch (dialogType) {

		case DIALOG_TYPE_NO_CONNECTION:
            title = getResources().getString(R.string.login_connected_title);
            message = getResources().getString(R.string.no_internet_message);
			break;

		default:
            title = getResources().getString(R.string.signin_failed_title);
            message = getResources().getString(R.string.signin_failed);
			break;
		}
    	CustomDialogFragment.show(fm, title, message);
    }
    
    private void isSignedInAction() {
        // The action is measured only when a MobileAppTracker instance exists.
        if (MobileAppTracker.getInstance() != null) {
            MobileAppTracker.getInstance().measureAction("intention_tester_15j_offerts");
        }
        // Visibility is swapped instead of closing, so the fragment stays open showing the
        // signed-in state.
        mViewConnect.setVisibility(View.GONE);
        mViewConnected.setVisibility(View.VISIBLE);
    }
    
    /**
     * Connectivity changes need no action here; the subscribe link checks connectivity when it is
     * clicked.
     */
    @Override
    public void onConnectivityRestored() {
    	// NONE
    }

	@Override
	public void onConnectivityLost() {
		// NONE
		
	}
}
