/*
 * Inserts three feed rows into the content provider, two in section "12" and one in section "13".
 * It opens the home screen on section 12 and checks that the first pager page lists only that
 * section's titles in position order. It also checks that a service carrying the section's title
 * parameter was started, and that tapping the second row opens ArticlesActivity in section 12 at
 * position 1. waitForPager polls for the fragment tagged with RubriqueFragment.TAG plus the
 * section id until its pager has a child.
 */
package com.gartatia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.providers.GartaTiaJournalContract.FeedsTable;
import com.gartatia.android.ui.activities.ArticlesActivity;
import com.gartatia.android.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RubriqueFragmentTest {

    @Test
    public void sectionPageListsItsOwnArticlesAndOpensOneOnTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        insertFeed(app, "a1", "Taux en hausse", 0, "12");
        insertFeed(app, "b1", "Match nul", 0, "13");
        // a2 has position 1 and a1 has position 0, so the expected order is a1 then a2. b1 belongs
        // to section 13 and must not appear.
        insertFeed(app, "a2", "Marchés calmes", 1, "12");

        HomeActivity activity = ServiceHost.startHome();
        activity.displayCategory("12", "economie", "Économie", "3");
        // The section page is the pager's first child, and its children are the article rows.
        ViewGroup page = (ViewGroup) waitForPager(activity, "12").getChildAt(0);

        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < page.getChildCount(); i++) {
            // Children without a title view are skipped, so only article rows are counted.
            TextView title = (TextView) page.getChildAt(i).findViewById(R.id.feed_category_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Taux en hausse", "Marchés calmes"), titles);

        boolean sectionRequested = false;
        Intent service;
        // Every started service is drained. A matching service with the wrong title fails at once,
        // and sectionRequested proves that at least one matched.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", 0) == 1399380156) {
                assertEquals("economie", service.getStringExtra(
                        "com.gartatia.android.operations.CategoryContentOperation.EXTRA_TITRE_PARAM"));
                sectionRequested = true;
            }
        }
        assertTrue(sectionRequested);

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts are not the ones looked at
        }
        // Child 1 is the second article row, so the started intent must carry start position 1.
        page.getChildAt(1).findViewById(R.id.feed_category_layout).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("12", article.getStringExtra(ArticlesActivity.EXTRA_CATEGORY));
        assertEquals(1, article.getIntExtra(ArticlesActivity.EXTRA_START_POSITION, -1));
    }

    /**
     * Apart from id, title, position and section, every row gets the same creation time and -1 for
     * the three index columns; the label is built from the section id, e.g. "Rubrique 12".
     */
    private static void insertFeed(Application app, String id, String title, int position, String categoryId) {
        ContentValues values = new ContentValues();
        values.put(FeedsTable.ID, id);
        values.put(FeedsTable.TYPE_ITEM, 0);
        values.put(FeedsTable.TITLE, title);
        values.put(FeedsTable.POSITION, position);
        values.put(FeedsTable.DATE_CREATION, 1700000000L);
        values.put(FeedsTable.UNE_INDEX, -1);
        values.put(FeedsTable.READ_INDEX, -1);
        values.put(FeedsTable.SHARE_INDEX, -1);
        values.put(FeedsTable.CATEGORY_FK_ID, categoryId);
        values.put(FeedsTable.CATEGORY_LABEL, "Rubrique " + categoryId);
        app.getContentResolver().insert(FeedsTable.CONTENT_URI, values);
    }

    /**
     * The section's rows come from a loader on a background thread.
     */
    private static ViewPager waitForPager(HomeActivity activity, String id) throws InterruptedException {
        // Runs up to 200 rounds, each of 20 ms of looper time plus 20 ms of real sleep, about 8 s
        // in all. The sleep gives the loader's background thread time to run, and the idle
        // delivers its result on the main thread.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(RubriqueFragment.TAG + id);
            if (fragment != null && fragment.getView() != null) {
                ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.list);
                if (pager.getChildCount() > 0) {
                    return pager;
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the return below exists only to satisfy the compiler.
        fail("the section page shows no articles");
        return null;
    }
}
