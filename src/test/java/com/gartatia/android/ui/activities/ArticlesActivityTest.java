/*
 * Checks how the article pager treats a most-read article once this month's article allowance is
 * used up. The body hides behind the paywall, stays open if the article was read before the limit,
 * and unlocks when the sign-up form is accepted. Each test starts StubServer, then
 * openMostReadPastTheLimit loads two feeds from it and stores this month with a read count of 5.
 * When mReadBefore is set, it also marks one stored article before building ArticlesActivity. A
 * test must set mReadBefore before calling the helper, which reads it once, before the activity
 * opens.
 */
package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.providers.GartaTiaJournalContract.FeedsTable;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ArticlesActivityTest {

    /**
     * Values written into one feed row before the activity is built; null leaves the rows as the
     * server sent them. JUnit builds a new instance per test, so this starts null each time.
     */
    private ContentValues mReadBefore;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        ServiceHost.awaitQueuedTasks();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Most read articles come with their section's label and paywall flag; past the limit the body is hidden. */
    @Test
    public void mostReadArticlePastTheMonthlyLimitShowsThePaywall() throws Exception {
        View page = openMostReadPastTheLimit();
        // A hidden body with a visible first paywall layout is what a locked article shows.
        assertEquals(View.GONE, page.findViewById(R.id.article_content).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.paywall1_layout).getVisibility());
    }

    /** An article read before the limit stays open past it. */
    @Test
    public void articleReadBeforeTheLimitStaysOpen() throws Exception {
        ContentValues read = new ContentValues();
        read.put("is_read_before_paywall", 1);
        // Set before the helper runs because the helper applies it to the feeds table before the
        // activity reads its cursor.
        mReadBefore = read;
        View page = openMostReadPastTheLimit();
        assertEquals(View.VISIBLE, page.findViewById(R.id.article_content).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.paywall1_layout).getVisibility());
    }

    /** The sign-up form refuses an empty field itself; once the server accepts it, eight articles a month. */
    @Test
    public void signUpFormRefusesAnEmptyFieldAndRaisesTheLimitWhenAccepted() throws Exception {
        final View page = openMostReadPastTheLimit();
        // Same prefs file the helper wrote the month and read count into.
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(GartaTiaJournalApplication.ARTICLE_PREFS, 0);
        // The form promises the limit it sets, and the next paywall names it.
        String eight = GartaTiaJournalApplication.PAYWALL_2 + " articles";
        // Both paywall titles must name PAYWALL_2 followed by " articles", the limit the accepted
        // form is expected to set.
        assertTrue(((TextView) page.findViewById(R.id.paywall1_title2)).getText().toString().contains(eight));
        assertTrue(((TextView) page.findViewById(R.id.paywall2_title)).getText().toString().contains(eight));
        EditText lastName = (EditText) page.findViewById(R.id.paywall1_form_lastname);
        ((EditText) page.findViewById(R.id.paywall1_form_name)).setText("Jean");
        ((EditText) page.findViewById(R.id.paywall1_form_email)).setText("jean@example.org");
        // First click with the last name still empty: the field itself must carry an error.
        page.findViewById(R.id.paywall1_form_button).performClick();
        assertNotNull(lastName.getError());

        lastName.setText("Dupont");
        page.findViewById(R.id.paywall1_form_button).performClick();
        // Polls until the stored limit is 8 and the body shows; while the key is absent getInt
        // returns the default 5, so the condition stays false.
        assertTrue(ServiceHost.await(() -> prefs.getInt(GartaTiaJournalApplication.ARTICLE_MAX_READ, 5) == 8
                && page.findViewById(R.id.article_content).getVisibility() == View.VISIBLE));
        // The unlocked page shows its share bar and picture, as when it opens unlocked.
        assertEquals(View.VISIBLE, page.findViewById(R.id.article_shares).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.article_picture).getVisibility());
    }

    private View openMostReadPastTheLimit() throws Exception {
        final GartaTiaJournalApplication app = (GartaTiaJournalApplication) RuntimeEnvironment.getApplication();
        // The app's own network receiver gets a connectivity intent directly, before any fetch is
        // started.
        app.getNetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two feed ids are fetched one after the other. Each wait ends once the "DataTime" prefs
        // hold a key made of the id and an underscore, which the test treats as that fetch being
        // done.
        for (int id : new int[] {1398694634, 1398244344}) {
            app.startService(new Intent(app, GartaTiaJournalService.class).putExtra("com.gartatia.android.events.EXTRA_ID_API", id));
            final int api = id;
            assertTrue(ServiceHost.await(() -> app.getSharedPreferences("DataTime", 0).contains(api + "_")));
        }
        // The current month with a read count of 5 places the reader at the limit for this month;
        // commit writes synchronously, so the activity built below already sees it.
        app.getSharedPreferences(GartaTiaJournalApplication.ARTICLE_PREFS, 0).edit()
                .putInt(GartaTiaJournalApplication.ARTICLE_MONTH, Calendar.getInstance().get(Calendar.MONTH))
                .putInt(GartaTiaJournalApplication.ARTICLE_USER_READ, 5).commit();
        if (mReadBefore != null) {
            // The where clause picks the row with the smallest read_index above -1; the second
            // test expects that row to be the one open at start position 0.
            app.getContentResolver().update(FeedsTable.CONTENT_URI, mReadBefore, "read_index=(SELECT MIN(read_index) FROM feeds WHERE read_index>-1)", null);
        }

        // setup() runs create, start and resume; feed type 1 at start position 0 is the page every
        // test inspects.
        final ArticlesActivity activity = Robolectric.buildActivity(ArticlesActivity.class, new Intent(app, ArticlesActivity.class)
                .putExtra(ArticlesActivity.EXTRA_FEED_TYPE, 1).putExtra(ArticlesActivity.EXTRA_START_POSITION, 0)).setup().get();
        // The article fills in asynchronously, so the wait needs both a title view and some text
        // in it.
        assertTrue(ServiceHost.await(() -> activity.findViewById(R.id.article_title) != null
                && ((TextView) activity.findViewById(R.id.article_title)).getText().length() > 0));
        // The root view lets callers reach the article views and the paywall views from one place.
        return activity.findViewById(R.id.article_title).getRootView();
    }
}
