/*
 * Opens the videos screen from the drawer against the stub server and waits for at least three
 * grid items, then checks their media ids. It taps the second item and checks that MediaActivity
 * receives v2's link. It then builds that MediaActivity from the same intent and checks that its
 * VideoView is visible and holds the link. grid returns null until the fragment and its view
 * exist, which the await condition relies on.
 */
package com.gartatia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.gartatia.android.R;
import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.activities.MediaActivity;
import com.gartatia.android.ui.adapters.TopVideoAdapter;
import com.gartatia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TopVideoFragmentTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void videosFromTheServerOpenInTheMediaScreenWithoutPreRoll() throws Exception {
        HomeActivity activity = ServiceHost.startHome();
        activity.displayFragment(R.id.id_drawer_videos, false);
        // grid is looked up again on every poll because the fragment's view can be created after
        // the first check.
        ServiceHost.await(() -> grid(activity) != null && grid(activity).getAdapter().getCount() >= 3);
        GridView grid = grid(activity);
        TopVideoAdapter adapter = (TopVideoAdapter) grid.getAdapter();
        assertEquals("v1 v2 v3", adapter.getItemMediaId(0) + " " + adapter.getItemMediaId(1) + " " + adapter.getItemMediaId(2));

        // Drains earlier starts so that only the tap's start is read below.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts are not the ones looked at
        }
        // Position 1 is the second item, so the started intent must carry v2's link.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/media/v2.mp4", media.getStringExtra(MediaTopVideoFragment.EXTRA_TOP_VIDEO_LINK));

        // The ad stand-in has no pre-roll: the video itself is shown and given its link.
        MediaActivity player = Robolectric.buildActivity(MediaActivity.class, media).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The shadow reports the URI that was set on the VideoView, which must be the tapped
        // video's link.
        assertEquals("http://127.0.0.1:18080/media/v2.mp4", shadowOf(video).getVideoURIString());
    }

    private static GridView grid(HomeActivity activity) {
        TopVideoFragment fragment = (TopVideoFragment) activity.getSupportFragmentManager().findFragmentByTag(TopVideoFragment.TAG);
        return fragment == null || fragment.getView() == null ? null : (GridView) fragment.getView().findViewById(R.id.grid);
    }
}
