/*
 * Base class for the app's activities. It adds shared behaviour: a portrait lock on phones,
 * connectivity listening, an interstitial ad view, analytics sessions and Up navigation. onStart
 * registers this activity with the application's NetworkChangeReceiver and registers that receiver
 * for connectivity broadcasts, and onStop undoes both, so the listener registration covers only
 * the started period. onStart also reports the activity to the application. When the application
 * reports an app start after a long pause, onStart loads an interstitial ad. Back presses are
 * ignored while the interstitial says an ad was opened.
 */
package com.gartatia.android.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.gartatia.android.AdsEngine;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.receivers.NetworkChangeReceiver;
import com.mobileapptracker.MobileAppTracker;
import com.smartadserver.android.library.SASInterstitialView;
import com.ubikod.capptain.android.sdk.CapptainAgent;
import com.ubikod.capptain.android.sdk.CapptainAgentUtils;

import java.io.IOException;

public abstract class GenericActivity extends ActionBarActivity implements NetworkChangeReceiver.OnNetworkChangeListener {

    protected static final String TAG = GenericActivity.class.getSimpleName();
    protected static final boolean DEBUG_MODE = false;

    protected NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * The home button is acted on only while this is true; subclasses may turn it off.
     */
    protected boolean mIsHomeAsUpEnabled = true;
    /**
     * Depth read by onOptionsItemSelected: 0 ignores Up, 1 navigates up within the same task, and
     * 2 or more may rebuild the back stack.
     */
    protected int mNavigationLevel = 0;

    protected boolean mIsTablet = false;
    private SASInterstitialView mInterstitialView;

    MobileAppTracker mMobileAppTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // A device counts as a tablet when the portrait_only resource is false, and only
        // non-tablets are locked to portrait.
        mIsTablet = !getResources().getBoolean(R.bool.portrait_only);
        if(!mIsTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mNetworkChangeReceiver = ((GartaTiaJournalApplication)getApplication()).getNetworkChangeReceiver();
        mInterstitialView = new SASInterstitialView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
        // Connectivity broadcasts reach the receiver only until unregisterReceiver in onStop. The
        // two calls must stay paired, because unregistering a receiver that is not registered
        // throws.
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        GartaTiaJournalApplication app = (GartaTiaJournalApplication)getApplication();

        if (app != null) {
            // Counts this activity as started for the application; removeActivityTrack in onStop
            // balances it.
            app.addActivityTrack();
            if ( app.isApplicationStart()) {
                // apps comes to the foreground
                app.handleApplicationStart();

                if (app.isPauseSinceMoreThan10Minutes()) {
                    View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            // Nothing to do
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            // Nothing to do
                        }
                    };

                    // Display the ad
                    AdsEngine.setIsCategoryAdDisplayed(false);
                    // Clears the category ad flag, then loads the interstitial with a listener
                    // whose callbacks do nothing.
                    AdsEngine.loadAd(mInterstitialView, getResources(), false, listener);
                }
            }
        }

        // MAT
        mMobileAppTracker = MobileAppTracker.getInstance();
        mMobileAppTracker.setReferralSources(this);

        // Reading the advertising id blocks, so it runs on a separate thread. If any of the three
        // caught failures occurs, the tracker gets no id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    mMobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    // Nothing to do
                }
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // De-Register for changes
        mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
        unregisterReceiver(mNetworkChangeReceiver);

        GartaTiaJournalApplication app = (GartaTiaJournalApplication)getApplication();
        app.removeActivityTrack();
    }

    /**
     * Starts the tracker session and the Capptain activity, named after the concrete subclass,
     * before super.onResume. onPause ends the Capptain activity after super.onPause.
     */
    @Override
    protected void onResume() {
        // MAT
        mMobileAppTracker.measureSession();

        // Capptain
        String activityNameOnCapptain = CapptainAgentUtils.buildCapptainActivityName(getClass());
        CapptainAgent.getInstance(this).startActivity(this, activityNameOnCapptain, null);

        // Continue
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Capptain
        CapptainAgent.getInstance(this).endActivity();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than home go to the superclass. Home is always reported as handled, even
        // when Up is disabled or the level is 0.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                if(mIsHomeAsUpEnabled) {
                    switch (mNavigationLevel) {
                        case 1:
                            navigateUpFromFirstLevelNavigation();
                            break;

                        case 0:
                            // Do nothing
                            break;

                        default:
                            navigateUpFromSecondAndMoreLevelNavigation();
                            break;
                    }
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    protected void navigateUpFromFirstLevelNavigation() {
        NavUtils.navigateUpFromSameTask(this);
    }

    protected void navigateUpFromSecondAndMoreLevelNavigation() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(this).addParentStack(this).startActivities();
            finish();
        } else {
            // This activity is part of this app's task, so simply
            // navigate up to the logical parent activity.
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    /**
     * Read the current connectivity state from the {@link NetworkChangeReceiver}
     *
     * @return true if connected
     */
    public boolean getConnectivityState(){
        return mNetworkChangeReceiver.getConnectivityState();
    }

    /**
     * Check if Les Echos Principal is displayed on a tablet
     *
     * @return true if on tablet
     */
    public boolean isTablet(){
        return mIsTablet;
    }

    public SASInterstitialView getSASInterstitialView() {
        return mInterstitialView;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The interstitial sees every key release first, but the return value still comes from the
        // superclass.
        mInterstitialView.handleKeyUpEvent(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the interstitial view after the base class has torn down.
        mInterstitialView.onDestroy();
    }

    /*
     * Handle popup close on "back touch"
    */
    @Override
    public void onBackPressed() {
        // Only go back if no ad was opened
        if(!mInterstitialView.isAdWasOpened())
            super.onBackPressed();
    }
}
