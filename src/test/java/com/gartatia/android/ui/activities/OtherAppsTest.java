package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.gartatia.android.R;
import com.gartatia.android.ui.views.BannerEchosLiveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    @Test
    public void drawerAndLiveBannerLaunchAnInstalledAppElseItsStorePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops activities started during setup so the next one read is the drawer's.
        shadowOf(home).clearNextStartedActivities();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // The entry is found by its string value.
            if ("drawer_bourse".equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, 0);
            }
        }
        // Nothing is registered for that package yet, so its store page is what must start.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.gartatia.bourse", store.getDataString());

        ResolveInfo live = new ResolveInfo();
        live.activityInfo = new ActivityInfo();
        live.activityInfo.packageName = "com.gartatia.live";
        live.activityInfo.name = "com.gartatia.live.Main";
        // Registers a launcher intent for the package, so a lookup for it finds the resolve info.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.gartatia.live"), live);
        // Built after the registration, so the banner's installed check already sees the package.
        BannerEchosLiveView banner = new BannerEchosLiveView(home);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.banner_button_open).getVisibility());
        banner.performClick();
        assertEquals("com.gartatia.live.Main", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
