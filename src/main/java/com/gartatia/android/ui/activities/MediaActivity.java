/*
 * Hosts a single MediaTopVideoFragment for one video taken from the launching intent, and switches
 * the window in and out of fullscreen as the orientation changes. onCreate reads the video id,
 * link and title extras, passes a page path built from "videos" and the title to
 * XitiConfig.xitiNavigation, then builds the fragment from the link alone. The fragment is added
 * only when none with its tag exists yet, so a recreated activity keeps the fragment the
 * FragmentManager restored instead of stacking a second copy.
 */
package com.gartatia.android.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.ui.fragments.MediaTopVideoFragment;

public class MediaActivity extends GenericActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Intent i = getIntent();

        if (i != null) {
            FragmentManager fm = getSupportFragmentManager();

            final String topVideoId = i.getExtras().getString("fr.gartatia.live.EXTRA_TOP_VIDEO_ID");
            final String topVideoUrl = i.getExtras().getString("fr.gartatia.live.EXTRA_TOP_VIDEO_LINK");
            final String title = i.getExtras().getString("fr.gartatia.live.EXTRA_TOP_VIDEO_TITLE");

            if (TextUtils.isEmpty(topVideoId) && TextUtils.isEmpty(topVideoUrl))
            {
                // TODO: error ?!
            }

            // xiti
            XitiConfig.xitiNavigation(XitiConfig.buildPagePath("videos", title, null), "20");

            // Looking the fragment up by tag is what prevents a duplicate after recreation, since
            // the manager restores previously added fragments under the same tag.
            MediaTopVideoFragment mediaTopVideoFragment =
                    (MediaTopVideoFragment) fm.findFragmentByTag(MediaTopVideoFragment.TAG);

            if (mediaTopVideoFragment == null)
            {
                // Only the link reaches the fragment; the id and title serve the emptiness check
                // and the navigation path above.
                mediaTopVideoFragment = MediaTopVideoFragment.newInstance(topVideoUrl);

                fm.beginTransaction()
                    .add(R.id.content_activity_layout, mediaTopVideoFragment, MediaTopVideoFragment.TAG)
                    .commit();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape sets FLAG_FULLSCREEN, hiding the status bar while the video fills the
            // screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // A value of 0 with FLAG_FULLSCREEN as the mask clears just that bit and leaves the
            // other window flags as they are.
            getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onConnectivityRestored() {
    }
    
    @Override
    public void onConnectivityLost() {
    }
}
