/*
 * On a large landscape configuration, checks three things about the drawer. It must list sections
 * fetched from StubServer, and switching one off in selection mode must write is_selected 0 to its
 * category row. Opening a section must fill its pager with that section's articles. position finds
 * a section row by label among the adapter's cursor items, and ServiceHost.await polls until the
 * asynchronous loads land before anything is read.
 */
package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.providers.GartaTiaJournalContract.CategoryTable;
import com.gartatia.android.ui.fragments.RubriqueFragment;
import com.gartatia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class DrawerSectionsTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Scans the adapter from the top and returns the first index whose item is a Cursor with this
     * label in the LABEL column, or -1. Items that are not cursors, such as fixed entries, are
     * skipped.
     */
    private static int position(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cursor && label.equals(((Cursor) item).getString(CategoryTable.PROJ.LABEL))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void drawerListsServerSectionsStoresTheSelectionAndOpensASection() throws Exception {
        final GartaTiaJournalApplication app = (GartaTiaJournalApplication) RuntimeEnvironment.getApplication();
        final HomeActivity activity = ServiceHost.startHome();
        final ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Seeing a known label means the section list from the server has arrived.
        assertTrue(ServiceHost.await(() -> position(drawer, "Entreprises") >= 0));

        // Edit mode: the switches show; turning one off stores is_selected = 0.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Fixed entries are compared as strings; tapping the selection entry is what shows the
            // switches.
            if (activity.getString(R.string.drawer_selection).equals(drawer.getAdapter().getItem(i))) {
                drawer.performItemClick(null, i, 0);
            }
        }
        ServiceHost.await(() -> true);
        // getView builds a new row for that position from the adapter's current state instead of
        // reading an on-screen child.
        View row = drawer.getAdapter().getView(position(drawer, "Entreprises"), null, drawer);
        Switch selected = (Switch) row.findViewById(R.id.selection_switch);
        assertEquals(View.VISIBLE, selected.getVisibility());
        // Unchecking fires the switch's listener, whose write the query below reads back.
        selected.setChecked(false);
        // Category id 20 is expected to be the Entreprises row in the served data.
        Cursor category = app.getContentResolver().query(CategoryTable.CONTENT_URI, new String[] {"is_selected"}, "id=?", new String[] {"20"}, null);
        category.moveToFirst();
        assertEquals(0, category.getInt(0));
        category.close();

        // A tap on a section opens its page with its own articles. On a device the row is the
        // resolver's CursorWrapper that onItemClick looks for; Robolectric's resolver hands the
        // provider's cursor itself, so the call the tap makes is made here.
        activity.displayCategory("10", "economie", "Economie", "1");
        assertTrue(ServiceHost.await(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag(RubriqueFragment.TAG + "10");
            // Ready only once the fragment has a view and its pager holds at least one page.
            return page != null && page.getView() != null && ((ViewPager) page.getView().findViewById(R.id.list)).getChildCount() > 0;
        }));
        ViewPager pager = (ViewPager) activity.getSupportFragmentManager().findFragmentByTag(RubriqueFragment.TAG + "10").getView().findViewById(R.id.list);
        TextView first = (TextView) pager.getChildAt(0).findViewById(R.id.feed_category_title);
        // The first pager child's title must be the first article served for that section.
        assertEquals("Le budget adopte en premiere lecture", first.getText().toString());
    }
}
