/*
 * Subscription reminder shown embedded or as an AlertDialog, set up by three arguments that
 * newInstance stores and onCreate reads back. mFromApp chooses between a permanent invitation and
 * a time-limited version. The time-limited version shows the delay label plus an expired or
 * expiring notice chosen by mExpired. The subscribe button and the already-subscribed link pass
 * requests to the host activity's LoginClickedListener. Each click and page view is tracked
 * through XitiConfig under a label chosen in the same order: from-app first, then expired, then
 * last day.
 */
package com.gartatia.android.ui.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.mobileapptracker.MobileAppTracker;

/**
 * A dialog for suggestion of subscription.
 */
public class SubscribeDialogFragment extends GenericDialogFragment {

    public static final String TAG = SubscribeDialogFragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static final String DISPLAY_TAG = "display_mode";
    public static final String EXPIRED_TAG = "expired_tag";
    public static final String DELAY_LABEL = "delay_label";

    private TextView mAlreadySubscribed;
    private TextView mSubscribeExpiring;
    private TextView mSubscribeDelay;
    private TextView mMessageTV;
    private Button mSubscribeButton;

    private boolean mFromApp;
    private boolean mExpired;
    private String mDelayLabel;

    private LoginDialogFragment.LoginClickedListener listener;

    public SubscribeDialogFragment() {
        // Do nothing
    }

    /**
     * Create instances through this factory. onCreate reads getArguments() without a null check,
     * so an instance made with the bare constructor has no arguments and fails there.
     */
    public static SubscribeDialogFragment newInstance(boolean appFlag, boolean expired, String delayLabel) {
        SubscribeDialogFragment fragment = new SubscribeDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(DISPLAY_TAG, appFlag);
        args.putBoolean(EXPIRED_TAG, expired);
        args.putString(DELAY_LABEL, delayLabel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement LoginDialogFragment.LoginClickedListener, otherwise
        // this cast throws ClassCastException.
        listener = (LoginDialogFragment.LoginClickedListener) getActivity();
        mFromApp = getArguments().getBoolean(DISPLAY_TAG, false);
        mExpired = getArguments().getBoolean(EXPIRED_TAG, false);
        // Bundle.getString with a default returns the sub_delay_best_info text when the stored
        // label is null, as after newInstance(false, false, null).
        mDelayLabel = getArguments().getString(DELAY_LABEL, getString(R.string.sub_delay_best_info));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = null;
        // In dialog mode onCreateDialog builds the view, so this returns null.
        if (getShowsDialog()) {
            // Do nothing
        } else {
            mView = inflater.inflate(R.layout.dialog_subscribe, container, false);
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
        View mView = LayoutInflater.from(ac).inflate(R.layout.dialog_subscribe, null, false);
        findViews(mView);
        bindView();
        builder.setView(mView);
        // Empty because AlertDialog closes itself after the button press.
        builder.setNeutralButton(R.string.login_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing is handled by the dialog
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Must run before bindView, which uses every field assigned here.
     */
    private void findViews(View v) {
        mMessageTV = (TextView) v.findViewById(R.id.sub_message);
        mSubscribeButton = (Button) v.findViewById(R.id.sub_continue_button);
        mAlreadySubscribed = (TextView) v.findViewById(R.id.sub_already_subscribed);
        mSubscribeDelay = (TextView) v.findViewById(R.id.sub_delay);
        mSubscribeExpiring = (TextView) v.findViewById(R.id.sub_expiring);
    }

    private void bindView() {
        mSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // *** XITI ***
                if (mFromApp) {
                    XitiConfig.xitiClick("36", "Jen_Profite_Abonnez_vous", ATParams.clicType.action);
                } else if (mExpired) {
                    XitiConfig.xitiClick("36", "Jen_Profite_Expire", ATParams.clicType.action);
                } else {
                    XitiConfig.xitiClick("36", "Jen_Profite_Dernier_jour", ATParams.clicType.action);
                }

                if (listener != null) {
                    // The action is measured only when a MobileAppTracker instance exists, but the
                    // webview is opened either way.
                    if (MobileAppTracker.getInstance() != null) {
                        MobileAppTracker.getInstance().measureAction("intention_abonnement_webviewandroid");
                    }
                    listener.showSubscribeWebview();
                }
            }
        });
        mAlreadySubscribed.setClickable(true);
        mAlreadySubscribed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // *** XITI ***
                if (mFromApp) {
                    XitiConfig.xitiClick("36", "Deja_abonne_Abonnez_vous", ATParams.clicType.action);
                } else if (mExpired) {
                    XitiConfig.xitiClick("36", "Deja_abonne_Expire", ATParams.clicType.action);
                } else {
                    XitiConfig.xitiClick("36", "Deja_abonne_Dernier_jour", ATParams.clicType.action);
                }

                // After onDestroy the listener is null, so a late click does nothing.
                if (listener != null) {
                    listener.showLogin();
                }
            }
        });
        // Time-limited variant shows the delay and expiry rows. The app variant hides both with
        // GONE so they take no space.
        if (!mFromApp) {
            mSubscribeButton.setText(getActivity().getString(R.string.signin_go));
            mMessageTV.setText(Html.fromHtml(getActivity().getString(R.string.sub_message)));
            mSubscribeDelay.setVisibility(View.VISIBLE);
            mSubscribeExpiring.setVisibility(View.VISIBLE);
            if (mExpired) {
                mSubscribeExpiring.setText(R.string.sub_expired);
            } else {
                mSubscribeExpiring.setText(R.string.sub_expiring);
            }
            // Comes from the arguments, so it shows the default best-info text when no label was
            // given.
            mSubscribeDelay.setText(mDelayLabel);
        } else {
            mSubscribeButton.setText(getActivity().getString(R.string.signin_continue));
            mMessageTV.setText(Html.fromHtml(getActivity().getString(R.string.sub_message_perm)));
            mSubscribeDelay.setVisibility(View.GONE);
            mSubscribeExpiring.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // *** XITI ***
        if (mFromApp) {
            // The page view uses the same from-app, expired, last-day order as the click labels.
            XitiConfig.xitiNavigation(XitiConfig.buildPagePath("Rappel", "Abonnez_vous", null), "36");
        } else if (mExpired) {
            XitiConfig.xitiNavigation(XitiConfig.buildPagePath("Rappel", "Expire", null), "36");
        } else {
            XitiConfig.xitiNavigation(XitiConfig.buildPagePath("Rappel", "Dernier_jour", null), "36");
        }
    }

    /**
     * This dialog takes no action when connectivity changes.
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
