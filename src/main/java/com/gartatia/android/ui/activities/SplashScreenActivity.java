/*
 * Displays a splash layout for SPLASH_DISPLAY_LENGTH (3000 ms), then opens HomeActivity and
 * finishes. The delayed launch is posted in onStart and removed in onStop, so leaving the screen
 * cancels it and coming back starts the full 3 seconds again. StartHomeRunnable holds the activity
 * only through a WeakReference, so the pending message does not keep it in memory.
 * addActivityTrack and removeActivityTrack on the application are called in matching pairs in
 * onStart and onStop.
 */
package com.gartatia.android.ui.activities;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

public class SplashScreenActivity extends FragmentActivity{

    /** Splash screen duration display */
    private static final int SPLASH_DISPLAY_LENGTH = 3000;

    private static final int REQUEST_CODE_EMAIL = 1;
    
    /** Handler for the splash screen display */
    private Handler mDelaySplash;

    /** Delayed launch of the home screen */
    private StartHomeRunnable mStartHomeRun;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started through Fabric before the layout is inflated, so failures
        // during setup are also captured.
        Fabric.with(this, new Crashlytics());
        
        setContentView(R.layout.activity_splashscreen);
        
        // Both objects are made once per instance so onStop can remove exactly the runnable that
        // onStart posted.
        mStartHomeRun = new StartHomeRunnable(this);
        mDelaySplash = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getApplication() != null) {
            ((GartaTiaJournalApplication)getApplication()).addActivityTrack();
        }
        
        // Each onStart posts a fresh delay; together with the removal in onStop, at most one
        // launch stays pending.
        mDelaySplash.postDelayed(mStartHomeRun, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {

            // The chosen account name arrives under AccountManager.KEY_ACCOUNT_NAME and is shown
            // in a short toast.
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

            Toast.makeText(getApplicationContext(), accountName, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        
        if (getApplication() != null) {
            ((GartaTiaJournalApplication)getApplication()).removeActivityTrack();
        }
        
        // Without this the home screen could open after the user had already left the splash
        // screen.
        mDelaySplash.removeCallbacks(mStartHomeRun);
    }
    
    private void launchHome() {
        
        Intent i = new Intent(SplashScreenActivity.this, HomeActivity.class);
        startActivity(i);
        
        // Finishing takes the splash out of the back stack, so Back from the home screen does not
        // return to it.
        finish();
    }

    private static class StartHomeRunnable implements Runnable {

        WeakReference<SplashScreenActivity> mSplashScreen;
        
       public StartHomeRunnable(SplashScreenActivity splash){

           mSplashScreen = new WeakReference<>(splash);
       }

        @Override
        public void run() {

            // If the activity has already been collected, the runnable does nothing.
            if (mSplashScreen.get() != null) {
                mSplashScreen.get().launchHome();
            }
        }

    }
}
