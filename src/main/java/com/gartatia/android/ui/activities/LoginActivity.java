/*
 * Shows one of three account dialogs (login, sign in or subscribe) in a container on a screen
 * without a title bar. The intent's dialog-tag extra chooses the first dialog and defaults to
 * login. The expired, display-mode and delay-label extras are used only by the subscribe dialog.
 * Through LoginClickedListener the dialogs switch to one another in place, open the password or
 * subscription pages in WebViewActivity, or end this screen with RESULT_OK once connected.
 */
package com.gartatia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.gartatia.android.R;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.fragments.dialogs.LoginDialogFragment;
import com.gartatia.android.ui.fragments.dialogs.SignInDialogFragment;
import com.gartatia.android.ui.fragments.dialogs.SubscribeDialogFragment;

public class LoginActivity extends GenericActivity implements LoginDialogFragment.LoginClickedListener {

    private LoginDialogFragment mLoginFragment;
    private SignInDialogFragment mSignInFragment;
    private SubscribeDialogFragment mSubscribeFragment;
    /**
     * Delay text for the subscribe dialog; it is empty when the extra is missing.
     */
    private String mDelayLabel;
    private boolean mExpired;
    private boolean mFromApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the window is created without a title bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // 1: login, 2: sign in, 3: subscribe
        int dialogTag = 1;
        if(getIntent() != null) {
            // An intent without extras is read through an empty bundle, so every lookup falls back
            // to its default.
            Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            dialogTag = bundle.getInt("dialog-tag", 1);
            // True only when the key is present and set to true.
            mExpired = bundle.containsKey("expired_tag") && bundle.getBoolean("expired_tag");
            // Defaults to true. A missing key gives true, and a present key gives its stored
            // value; for example, display_mode false gives false.
            mFromApp = !bundle.containsKey("display_mode") || bundle.getBoolean("display_mode", true);

            if(bundle.containsKey("delay_label")){
                String delayLabel = bundle.getString("delay_label");
                mDelayLabel = delayLabel;
            }
            else
                mDelayLabel = "";

        }

        final FragmentManager fm = getSupportFragmentManager();

        // A dialog-tag other than 1, 2 or 3 adds no fragment, which leaves the container empty.
        switch(dialogTag){
            case 1:
                // Reuses a dialog that the fragment manager restored after recreation, so the
                // container never holds two copies.
                mLoginFragment = (LoginDialogFragment)fm.findFragmentByTag(LoginDialogFragment.TAG);
                if(mLoginFragment == null){
                    mLoginFragment = LoginDialogFragment.newInstance();
                    fm.beginTransaction()
                            .add(R.id.container_login, mLoginFragment, LoginDialogFragment.TAG)
                            .commit();
                }
                break;
            case 2:
                mSignInFragment = (SignInDialogFragment)fm.findFragmentByTag(SignInDialogFragment.TAG);
                if(mSignInFragment == null){
                    mSignInFragment = SignInDialogFragment.newInstance();
                    fm.beginTransaction()
                            .add(R.id.container_login, mSignInFragment, SignInDialogFragment.TAG)
                            .commit();
                }
                break;
            case 3:
                mSubscribeFragment = (SubscribeDialogFragment)fm.findFragmentByTag(SubscribeDialogFragment.TAG);
                if(mSubscribeFragment == null){
                    mSubscribeFragment = SubscribeDialogFragment.newInstance(mFromApp, mExpired, mDelayLabel);
                    fm.beginTransaction()
                            .add(R.id.container_login, mSubscribeFragment, SubscribeDialogFragment.TAG)
                            .commit();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed to the business bus only while started.
        BusinessBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusinessBus.getInstance().unregister(this);
    }

    @Override
    public void onConnectivityRestored() {
        // Nothing to do
    }

    @Override
    public void onConnectivityLost() {
        // Nothing to do
    }

    @Override
    public void forgotPasswordClicked() {
        // Opens the forgotten-password page on top of this screen without closing it.
        Intent forgotPasswordIntent = new Intent(getApplicationContext(), WebViewActivity.class);
        forgotPasswordIntent.putExtra("webview-url", getString(R.string.les_echos_forgotten_password_url));
        startActivity(forgotPasswordIntent);
    }

    @Override
    public void isConnected() {
        final FragmentManager fm = getSupportFragmentManager();
        // Removes the login dialog by its tag, then returns RESULT_OK to the caller and closes.
        fm.beginTransaction().remove(fm.findFragmentByTag(LoginDialogFragment.TAG)).commit();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showLogin() {
        final FragmentManager fm = getSupportFragmentManager();
        // Replaces whichever of sign in or subscribe is showing with a new login dialog in one
        // transaction. If neither is found, nothing changes.
        if(fm.findFragmentByTag(SignInDialogFragment.TAG) != null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mSignInFragment);

            mLoginFragment = LoginDialogFragment.newInstance();
            ft.add(R.id.container_login, mLoginFragment, LoginDialogFragment.TAG);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commit();
        }
        else if(fm.findFragmentByTag(SubscribeDialogFragment.TAG) != null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fm.findFragmentByTag(SubscribeDialogFragment.TAG));

            mLoginFragment = LoginDialogFragment.newInstance();
            ft.add(R.id.container_login, mLoginFragment, LoginDialogFragment.TAG);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commit();
        }
    }

    @Override
    public void showSubscribe() {
        final FragmentManager fm = getSupportFragmentManager();
        // Does the same swap toward subscribe, from sign in or login. The new dialog gets fromApp
        // true, not expired, and no delay label, whatever the intent carried.
        if(fm.findFragmentByTag(SignInDialogFragment.TAG) != null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mSignInFragment);

            mSubscribeFragment = SubscribeDialogFragment.newInstance(true, false, null);
            ft.add(R.id.container_login, mSubscribeFragment, SubscribeDialogFragment.TAG);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commit();
        }
        else if(fm.findFragmentByTag(LoginDialogFragment.TAG) != null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fm.findFragmentByTag(LoginDialogFragment.TAG));

            mSubscribeFragment = SubscribeDialogFragment.newInstance(true, false, null);
            ft.add(R.id.container_login, mSubscribeFragment, SubscribeDialogFragment.TAG);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.commit();
        }
    }

    @Override
    public void showSubscribeWebview() {
        // Opens the subscription page on top of this screen; the dialog stays underneath.
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("webview-url", getString(R.string.les_echos_subscribe_url));
        startActivity(intent);
    }
}
