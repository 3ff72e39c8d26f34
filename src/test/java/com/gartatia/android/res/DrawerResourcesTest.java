/*
 * Checks, on a phone configuration and on an sw600dp tablet one, that every row of both drawer
 * arrays binds a non-empty title through MenuDrawerAdapter. It also checks that portrait_only is
 * set only on phones, and that the journal entry is in the item list only on phones.
 */
package com.gartatia.android.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.gartatia.android.R;
import com.gartatia.android.adapters.MenuDrawerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DrawerResourcesTest {

    @Test
    public void phoneDrawerRowsBind() {
        assertRowsBind(false);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletDrawerRowsBind() {
        assertRowsBind(true);
    }

    private static void assertRowsBind(boolean tablet) {
        Context context = RuntimeEnvironment.getApplication();
        // The theme is set so that theme attributes in the row layouts resolve.
        context.setTheme(R.style.AppTheme);
        Resources res = context.getResources();
        // portrait_only must be true without the sw600dp qualifier and false with it.
        assertEquals(tablet, !res.getBoolean(R.bool.portrait_only));
        for (int array : new int[] {R.array.nav_header_items, R.array.nav_items}) {
            String[] keys = res.getStringArray(array);
            MenuDrawerAdapter adapter = new MenuDrawerAdapter(context, keys);
            for (int i = 0; i < keys.length; i++) {
                // A null recycled view forces a fresh row each time, and the FrameLayout parent
                // gives it layout params.
                TextView title = (TextView) adapter.getView(i, null, new FrameLayout(context))
                        .findViewById(R.id.simple_news_title);
                // The key is the failure message, so a failure names the row whose title came out
                // empty.
                assertFalse(keys[i], title.getText().toString().isEmpty());
            }
        }
        // The journal row opens the phone catalogue, the catalog row the tablet one
        assertEquals(!tablet, java.util.Arrays.asList(res.getStringArray(R.array.nav_items))
                .contains(res.getString(R.string.drawer_journal)));
    }
}
