/*
 * Drives the most-read screen through a network loss and its return, using Robolectric's
 * ConnectivityManager shadow. The original active network is kept, and the screen is opened from
 * the drawer. Then the active network is set to null and a connectivity broadcast sent: the
 * no_internet banner must show, and a list tap must add the no-connection dialog. Restoring the
 * network and broadcasting again must hide the banner and start a service request with the checked
 * API id.
 */
package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.gartatia.android.R;
import com.gartatia.android.ui.fragments.MostReadFragment;
import com.gartatia.android.ui.fragments.dialogs.NoConnectionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Test
    public void lostNetworkShowsNoConnectionAndItsReturnRefreshesTheOpenScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the very same network object can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // the system keeps the last connectivity change as a sticky broadcast
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Drawer items are matched by their string value, and each match is clicked.
            if ("drawer_most_read".equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, 0);
            }
        }
        // Runs the posted fragment transaction so the fragment can be found by tag.
        ShadowLooper.idleMainLooper();
        View screen = home.getSupportFragmentManager().findFragmentByTag(MostReadFragment.TAG).getView();

        // A null active network is what any code asking the manager sees as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_internet).getVisibility());
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(NoConnectionDialogFragment.TAG);
        assertNotNull(dialog);
        assertTrue(dialog.isAdded());

        // Clears earlier service starts so the loop below sees only those caused by the reconnect.
        shadowOf(app).clearStartedServices();
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, screen.findViewById(R.id.no_internet).getVisibility());
        boolean refreshed = false;
        Intent started;
        // Drains every started service; refreshed becomes true if any one carries the checked id,
        // whatever the others are.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            refreshed |= started.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", 0) == 1398694634;
        }
        assertTrue(refreshed);
    }
}
