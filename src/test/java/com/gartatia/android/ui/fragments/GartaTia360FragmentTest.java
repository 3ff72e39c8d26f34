/*
 * Opens the 360 page from the drawer and checks its fragment's WebView. The loaded URL must be
 * right, the back and forward menu items must each call goBack and goForward once, and
 * swipe-to-refresh must call reload once. The counts are read from ShadowWebView.
 */
package com.gartatia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;

import com.gartatia.android.R;
import com.gartatia.android.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GartaTia360FragmentTest {

    @Test
    public void drawerItemShowsThePageWithBackForwardAndRefresh() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if ("drawer_360".equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, 0);
            }
        }
        // Commits the fragment transaction before the lookup by tag.
        ShadowLooper.idleMainLooper();
        GartaTia360Fragment fragment = (GartaTia360Fragment) home.getSupportFragmentManager()
                .findFragmentByTag(GartaTia360Fragment.TAG);
        WebView webView = (WebView) fragment.getView().findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://127.0.0.1:18080/pages/360.html", page.getLastLoadedUrl());

        // Gives the shadow two history entries so back has a page to return to.
        page.pushEntryToHistory("http://127.0.0.1:18080/pages/360.html");
        page.pushEntryToHistory("http://127.0.0.1:18080/pages/360.html#b");
        // clickMenuItem hands the item to the activity as a selected menu item.
        shadowOf(home).clickMenuItem(R.id.back);
        shadowOf(home).clickMenuItem(R.id.forward);
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // reads it; if the field name changes this throws NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, page.getReloadInvocations());
    }
}
