/*
 * Sends view intents with custom-scheme links to HomeActivity and checks which screen it starts,
 * with which extras. open builds home with the link and polls its started activities for the
 * wanted class, returning null if none comes in time. The abonnement and inscription links must
 * reach LoginActivity with a dialog tag and delay label. Focus links must reach
 * PurchaseIssueActivity for the issue at a given rank among stored issues, so issues are inserted
 * through the content resolver first. Other tests cover a link delivered by onNewIntent while home
 * is resumed, and the catalogue link on a tablet configuration.
 */
package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.ui.fragments.CatalogFragmentTablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linksOpenLoginOrThePurchaseScreenOfTheIssueAtTheirRank() {
        Intent best = open("les-echos://abonnement", LoginActivity.class);
        // The bare abonnement link expects dialog tag 3 and expired_tag false; the default true
        // makes a missing extra fail.
        assertEquals(3, best.getIntExtra(HomeActivity.DIALOG_TAG, 0));
        assertEquals(app().getString(R.string.sub_delay_best_info), best.getStringExtra("delay_label"));
        assertFalse(best.getBooleanExtra("expired_tag", true));
        assertEquals(app().getString(R.string.sub_delay_last_day),
                open("les-echos://abonnement/dernierjour", LoginActivity.class).getStringExtra("delay_label"));
        assertEquals(app().getString(R.string.sub_delay_7days),
                open("les-echos://abonnement/7jours", LoginActivity.class).getStringExtra("delay_label"));
        assertTrue(open("les-echos://abonnement/mieuxinformes", LoginActivity.class).getBooleanExtra("expired_tag", false));
        assertEquals(2, open("les-echos://inscription", LoginActivity.class).getIntExtra(HomeActivity.DIALOG_TAG, 0));
        // the catalogue is a tablet screen and an unknown path matches nothing: the phone stays on home
        assertNull(open("les-echos://catalogue", LoginActivity.class));
        // An unknown abonnement subpath also starts no login screen within open's 1 s window.
        assertNull(open("les-echos://abonnement/inconnu", LoginActivity.class));

        insertIssue("iss-1", "2026-12-15");
        insertIssue("iss-2", "2026-12-16");
        // The bare focus link picks the later-dated issue: iss-2 is one day after iss-1.
        Intent latest = open("les-echos://focus", PurchaseIssueActivity.class);
        assertEquals("iss-2", latest.getStringExtra("com.gartatia.android.EXTRA_ID_ISSUE"));
        // Ranks count from 0, latest first: 0 is iss-2, 1 is iss-1; its product id is "issue."
        // plus the id, as insertIssue stored it.
        Intent second = open("les-echos://focus/gartatia/1", PurchaseIssueActivity.class);
        assertEquals("iss-1", second.getStringExtra("com.gartatia.android.EXTRA_ID_ISSUE"));
        assertEquals("issue.iss-1", second.getStringExtra("com.gartatia.android.EXTRA_PRODUCT_ID"));

        // An add-in is stored in issues without a name, on its issue's date: the "all" ranks skip it.
        ContentValues addIn = new ContentValues();
        addIn.put(GartaTiaJournalContract.IssuesTable.EVDARIX_ID, "add-2");
        // Same date as iss-2, stored as epoch milliseconds the way insertIssue stores dates.
        addIn.put(GartaTiaJournalContract.IssuesTable.DATE, java.sql.Date.valueOf("2026-12-16").getTime());
        app().getContentResolver().insert(GartaTiaJournalContract.IssuesTable.CONTENT_URI, addIn);
        // Even with add-2 sharing iss-2's date, rank 0 must still be iss-2 and rank 1 iss-1, not
        // the add-in.
        String all = GartaTiaJournalApplication.ECHOS_URL_SCHEME + "://focus/all/";
        assertEquals("iss-2", open(all + 0, PurchaseIssueActivity.class).getStringExtra("com.gartatia.android.EXTRA_ID_ISSUE"));
        assertEquals("iss-1", open(all + 1, PurchaseIssueActivity.class).getStringExtra("com.gartatia.android.EXTRA_ID_ISSUE"));
    }

    @Test
    public void linkArrivingWhileHomeIsOnScreenIsHandled() {
        // Plain start with no link, so whatever it launches is drained below.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        // Empties the queue so the next read only sees what the link starts.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // screens started by the plain start are not the ones looked at
        }
        // As on a device: the screen on top is paused, gets the new intent, then resumes.
        home.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("les-echos://inscription"), app(), HomeActivity.class)).resume();
        ShadowLooper.idleMainLooper();
        // After the drain, the first started activity is the one the link caused.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(HomeActivity.DIALOG_TAG, 0));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void catalogueLinkShowsTheCatalogOnATablet() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("les-echos://catalogue"), app(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // A missing fragment fails here with a NullPointerException rather than an assertion.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(CatalogFragmentTablet.TAG).isAdded());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts a named issue with product id "issue." plus its id and a fixed price.
     * java.sql.Date.valueOf gives the start of that day in the JVM's default time zone as epoch
     * milliseconds.
     */
    private static void insertIssue(String mid, String date) {
        ContentValues values = new ContentValues();
        values.put(GartaTiaJournalContract.IssuesTable.EVDARIX_ID, mid);
        values.put(GartaTiaJournalContract.IssuesTable.NAME, "Les Echos");
        values.put(GartaTiaJournalContract.IssuesTable.DATE, java.sql.Date.valueOf(date).getTime());
        values.put(GartaTiaJournalContract.IssuesTable.PRODUCT_ID, "issue." + mid);
        values.put(GartaTiaJournalContract.IssuesTable.PRICE, "2.99");
        app().getContentResolver().insert(GartaTiaJournalContract.IssuesTable.CONTENT_URI, values);
    }

    /** Starts home with the link and returns the first started screen of the given class, waiting up to 10 s. */
    private static Intent open(String link, Class<?> screen) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link), app(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // LoginActivity is looked for during 1 s and other screens during 10 s, so the cases
        // expected to return null cost only 1 s each.
        long end = System.currentTimeMillis() + (screen == LoginActivity.class ? 1000 : 10000);
        while (System.currentTimeMillis() < end) {
            // Each pass runs the main looper, then drains all starts; starts of other classes are
            // dropped for good.
            ShadowLooper.idleMainLooper();
            Intent started;
            while ((started = shadowOf(home).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) {
                    return started;
                }
            }
        }
        // Reached only when the deadline passes with no match.
        return null;
    }
}
