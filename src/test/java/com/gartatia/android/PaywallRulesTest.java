/*
 * Checks the monthly article limit by writing the read counters straight into the application's
 * shared preferences and then calling canReadArticle. The cast to GartaTiaJournalApplication works
 * because the runner builds the manifest's application here, unlike the tests that override it.
 */
package com.gartatia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.gartatia.android.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** canReadArticle as written: five a month, eight after the sign-up form, a new month resets, an unlocked user always reads. */
@RunWith(RobolectricTestRunner.class)
public class PaywallRulesTest {

    /**
     * The user is static on the application, so an unlocked user set by one test would otherwise
     * lift the limit in the tests that follow.
     */
    @After
    public void forgetUser() {
        GartaTiaJournalApplication.setUser(null);
    }

    private GartaTiaJournalApplication read(int month, int count, int max) {
        GartaTiaJournalApplication app = (GartaTiaJournalApplication) RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = app.getSharedPreferences(GartaTiaJournalApplication.ARTICLE_PREFS, 0).edit()
                .putInt(GartaTiaJournalApplication.ARTICLE_MONTH, month)
                .putInt(GartaTiaJournalApplication.ARTICLE_USER_READ, count);
        // A max of zero leaves the key absent, so canReadArticle falls back to its default, which
        // the assertions expect to stop at five reads.
        if (max > 0) {
            editor.putInt(GartaTiaJournalApplication.ARTICLE_MAX_READ, max);
        }
        // commit writes synchronously, so the values are in place before canReadArticle reads
        // them.
        editor.commit();
        return app;
    }

    @Test
    public void limitIsFiveAMonthOrEightAfterSignUp() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        assertTrue(read(month, 4, 0).canReadArticle());
        assertFalse(read(month, 5, 0).canReadArticle());
        assertTrue(read(month, 5, GartaTiaJournalApplication.PAYWALL_2).canReadArticle());
        assertFalse(read(month, 8, GartaTiaJournalApplication.PAYWALL_2).canReadArticle());
    }

    @Test
    public void newMonthResetsTheCount() {
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Stores the previous month: for January, (0 + 11) % 12 gives 11, December. The asserts
        // then show that canReadArticle zeroed the count and saved the current month.
        GartaTiaJournalApplication app = read((month + 11) % 12, 5, 0);
        assertTrue(app.canReadArticle());
        SharedPreferences prefs = app.getSharedPreferences(GartaTiaJournalApplication.ARTICLE_PREFS, 0);
        assertEquals(0, prefs.getInt(GartaTiaJournalApplication.ARTICLE_USER_READ, -1));
        assertEquals(month, prefs.getInt(GartaTiaJournalApplication.ARTICLE_MONTH, -1));
    }

    @Test
    public void unlockedUserHasNoLimit() {
        User user = new User();
        user.setPaywallUnlocked(1);
        GartaTiaJournalApplication.setUser(user);
        assertTrue(read(Calendar.getInstance().get(Calendar.MONTH), 50, 0).canReadArticle());
    }
}
