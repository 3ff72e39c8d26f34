/*
 * Checks the drawer's most-read and most-shared lists against the stub server, started before the
 * test and stopped after it. open shows a list through its drawer id and waits until it has at
 * least eight rows. It reads the first four news ids in order, taps the second row and checks that
 * ArticlesActivity starts at position 1 with the expected feed type. list looks the fragment up by
 * tag and returns null until the fragment has been added.
 */
package com.gartatia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gartatia.android.R;
import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.ui.activities.ArticlesActivity;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MostReadSharedFragmentTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void mostReadAndMostSharedListTheServersRanksAndOpenTheArticle() throws Exception {
        HomeActivity activity = ServiceHost.startHome();

        // Ranked by the server's hits, then by its shares; a106 (no image) and a107 (no authors) are among them.
        assertEquals("a104 a101 a107 a102", open(activity, R.id.id_drawer_most_read, MostReadFragment.TAG, 1));
        // The most-shared list must pass feed type 2 to the article screen, where most read passes
        // 1.
        assertEquals("a108 a105 a103 a107", open(activity, R.id.id_drawer_most_shared, MostSharedFragment.TAG, 2));
    }

    private static SimpleNewsFragment list(HomeActivity activity, String tag) {
        return (SimpleNewsFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Shows the list, returns its first four ids and checks that a tap on the second opens it. */
    private static String open(HomeActivity activity, int drawerId, String tag, int feedType) throws Exception {
        activity.displayFragment(drawerId, false);
        // The null check comes first because the fragment is added asynchronously; both conditions
        // are evaluated again on every poll.
        ServiceHost.await(() -> list(activity, tag) != null && list(activity, tag).mAdapter.getCount() >= 8);
        SimpleNewsFragment fragment = list(activity, tag);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Ids are joined by single spaces with none in front, giving for example "a104 a101
            // a107 a102".
            ids.append(i == 0 ? "" : " ").append(fragment.mAdapter.getItemNewsId(i));
        }

        // Drains earlier starts so that only the tap's start is read below.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts are not the ones looked at
        }
        // The second row, at position 1 with id 1, must open the article screen starting at
        // position 1.
        fragment.mList.performItemClick(fragment.mList.getChildAt(1), 1, 1);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1, article.getIntExtra(ArticlesActivity.EXTRA_START_POSITION, -1));
        assertEquals(feedType, article.getIntExtra(ArticlesActivity.EXTRA_FEED_TYPE, -1));
        return ids.toString();
    }
}
