/*
 * Exercises search in a sw600dp landscape layout against the stub server. Before each test, this
 * object registers on BusinessBus to record search count results, and an observer on search_news
 * sets a change flag; both are removed afterwards. run is the driving loop. It executes started
 * operations through ServiceHost and records each search as "query page" in mSent. It also
 * forwards search_news changes to the per-query results URI and advances the main looper. The
 * first test seeds nine past queries, runs two searches, pages to the end, opens a result and
 * re-runs a past query; the second checks that an empty search starts nothing.
 */
package com.gartatia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Looper;
import android.widget.ListView;

import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.models.SearchCountResult;
import com.gartatia.android.models.operation.events.DataReadyEvent;
import com.gartatia.android.operations.SearchNewsOperation;
import com.gartatia.android.providers.GartaTiaJournalContract.QueryTable;
import com.gartatia.android.providers.GartaTiaJournalContract.SearchNewsTable;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.activities.WebViewActivity;
import com.gartatia.android.ui.views.events.SearchEvent;
import com.gartatia.stubserver.StubServer;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class SearchFragmentTest {

    /**
     * Filled as count events arrive on the bus, so the last element is the most recent count.
     */
    private final List<SearchCountResult> mCounts = new ArrayList<SearchCountResult>();
    private final List<String> mSent = new ArrayList<String>();
    /**
     * The observer has no handler, so onChange can run on whichever thread delivers the change;
     * run reads and clears this flag.
     */
    private final AtomicBoolean mChanged = new AtomicBoolean();
    private final ContentObserver mSearchNews = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            mChanged.set(true);
        }
    };

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        ServiceHost.awaitQueuedTasks();
        BusinessBus.getInstance().register(this);
        // With notifyForDescendants set to false, only changes reported for exactly this URI set
        // the flag.
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(SearchNewsTable.CONTENT_URI, false, mSearchNews);
    }

    @After
    public void stopServer() {
        BusinessBus.getInstance().unregister(this);
        RuntimeEnvironment.getApplication().getContentResolver().unregisterContentObserver(mSearchNews);
        StubServer.stop();
    }

    @Subscribe
    public void onSearchCount(DataReadyEvent evt) {
        // Other DataReadyEvent payloads are ignored.
        if (evt.getData() instanceof SearchCountResult) {
            mCounts.add((SearchCountResult) evt.getData());
        }
    }

    @Test
    public void searchShowsResultsLoadsToTheLastPageOpensOneAndRunsAPastQueryAgain() throws Exception {
        // Nine stored queries plus the two searched below make eleven, so the history, capped at
        // ten, drops "ancienne 0". Newest first, that leaves "ancienne 1" at index 9.
        for (int i = 0; i < 9; i++) {
            ContentValues old = new ContentValues();
            old.put("value", "ancienne " + i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(QueryTable.CONTENT_URI, old);
        }
        HomeActivity activity = open();
        activity.onQueryTextSubmit("budget");
        // done is always false, so run uses all of its rounds to let the search and its follow-up
        // page finish.
        run("budget", () -> false);
        activity.onQueryTextSubmit("hausse");
        run("hausse", () -> false);
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        // "budget" has one result: the list ends on screen, so its next page was asked for at once.
        assertEquals("[budget 1, budget 2, hausse 1]", mSent.toString());
        assertEquals(3, search.mAdapter.getCount());
        assertEquals("hausse", mCounts.get(mCounts.size() - 1).getQuery());
        assertEquals("3", mCounts.get(mCounts.size() - 1).getResultsCount());
        // Newest first, ten at most: the oldest query went.
        assertEquals(10, search.mQueryAdapter.getCount());
        assertEquals("hausse", search.mQueryAdapter.getQueryValue(0));
        assertEquals("budget", search.mQueryAdapter.getQueryValue(1));
        assertEquals("ancienne 1", search.mQueryAdapter.getQueryValue(9));

        // Scrolled to the end (the list reports its last rows shown), the next page is asked for; it
        // brings nothing, so no further page is.
        ListView list = search.mListView;
        // The arguments are first visible 1, visible count getCount()-1 and total getCount().
        // Their sum, 1 + (n-1), equals n, so the last row reads as shown; with 3 rows, 1 + 2 = 3.
        search.mDobList.onScroll(list, 1, list.getCount() - 1, list.getCount());
        run("hausse", () -> false);
        // The same scroll after the empty page must send nothing more, so mSent gains only "hausse
        // 2".
        search.mDobList.onScroll(list, 1, list.getCount() - 1, list.getCount());
        run("hausse", () -> false);
        assertEquals("[budget 1, budget 2, hausse 1, hausse 2]", mSent.toString());
        assertEquals(3, search.mAdapter.getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The tapped result can be any article from a100 to a109, so only the URL pattern is
        // checked.
        assertTrue(page.getStringExtra(WebViewActivity.URL_TAG).matches(
                "http://127\\.0\\.0\\.1:18080/pages/article/a10\\d\\.html"));

        // Position 0 of the history list is its header; 2 is the older query.
        search.mQueryListView.performItemClick(null, 2, 0);
        // Stops early once the re-run query is back on top of the history and the list shows
        // budget's single result.
        run("budget", () -> "budget".equals(search.mQueryAdapter.getQueryValue(0)) && search.mAdapter.getCount() == 1);
        // Index 4 is the fifth search sent, the first one after the four checked above.
        assertEquals("budget 1", mSent.get(4));
        assertEquals(1, search.mAdapter.getCount());
    }

    @Test
    public void anEmptySearchIsNotSent() throws Exception {
        HomeActivity activity = open();
        // Posts an empty SearchEvent directly on the bus. No search fragment may be added and no
        // search operation recorded.
        BusinessBus.getInstance().post(new SearchEvent(""));
        run("", () -> false);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG));
        assertTrue(mSent.isEmpty());
    }

    private static HomeActivity open() {
        HomeActivity activity = ServiceHost.startHome();
        // Lets the startup work posted to the main looper finish before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the started operations until done holds or for 2 s at most, noting each search sent. On a
     * device the operation's change of search_news also reaches the results list, which watches
     * search_news/query/<query>; Robolectric's resolver does not pass a change down, so it is passed
     * here, once the operation has stored the whole page and notified search_news.
     */
    private void run(String query, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // getAndSet clears the flag as it reads it, so each stored change is forwarded only
            // once.
            if (mChanged.getAndSet(false)) {
                RuntimeEnvironment.getApplication().getContentResolver().notifyChange(
                        SearchNewsTable.buildSearchNewsUriListQuery(query), null);
            }
            // Only started services with this API id are recorded, as query and page, with page 0
            // when the extra is absent.
            for (Intent started : ServiceHost.runStarted()) {
                if (started.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", 0) == 107141140) {
                    mSent.add(started.getStringExtra(SearchNewsOperation.EXTRA_SEARCH_QUERY) + " "
                            + started.getIntExtra(SearchNewsOperation.EXTRA_SEARCH_PAGE, 0));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
