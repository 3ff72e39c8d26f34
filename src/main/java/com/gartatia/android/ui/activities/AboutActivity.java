/*
 * Shows the about screen by putting a single AboutFragment into the activity layout, and ignores
 * the connectivity changes that the base activity passes on.
 */
package com.gartatia.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.gartatia.android.R;
import com.gartatia.android.ui.fragments.AboutFragment;

/**
 * Activity for displaying the about text and all related informations
 */
public class AboutActivity extends GenericActivity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        final FragmentManager fm = getSupportFragmentManager();
        // Looks the fragment up by tag first. After a configuration change the fragment manager
        // restores the earlier instance, and adding a new one every time would stack a copy on top
        // of it.
        AboutFragment aboutFragment = (AboutFragment)fm.findFragmentByTag(AboutFragment.TAG);
        if(aboutFragment == null){
            aboutFragment = AboutFragment.newInstance();
            fm.beginTransaction()
                    .add(R.id.content_activity_layout, aboutFragment, AboutFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onConnectivityRestored() {
        // Nothing to do
    }

    @Override
    public void onConnectivityLost() {
        // Nothing to do
    }
}
