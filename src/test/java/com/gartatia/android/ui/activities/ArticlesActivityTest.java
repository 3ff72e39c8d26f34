package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.host.StartedServices;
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

    @Before
    public void startServer() throws Exception {
        // The JDK's client (not a device's) can hand a kept-alive socket that another thread closes.
        System.setProperty("http.keepAlive", "false");
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Most read articles come with their section's label and paywall flag; past the limit the body is hidden. */
    @Test
    public void mostReadArticlePastTheMonthlyLimitShowsThePaywall() throws Exception {
        final GartaTiaJournalApplication app = (GartaTiaJournalApplication) RuntimeEnvironment.getApplication();
        app.getNetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartedServices services = new StartedServices(app);
        for (int id : new int[] {1398694634, 1398244344}) {
            app.startService(new Intent(app, GartaTiaJournalService.class).putExtra("com.gartatia.android.events.EXTRA_ID_API", id));
            final int api = id;
            assertTrue(services.await(() -> app.getSharedPreferences("DataTime", 0).contains(api + "_")));
        }
        app.getSharedPreferences(GartaTiaJournalApplication.ARTICLE_PREFS, 0).edit()
                .putInt(GartaTiaJournalApplication.ARTICLE_MONTH, Calendar.getInstance().get(Calendar.MONTH))
                .putInt(GartaTiaJournalApplication.ARTICLE_USER_READ, 5).commit();

        final ArticlesActivity activity = Robolectric.buildActivity(ArticlesActivity.class, new Intent(app, ArticlesActivity.class)
                .putExtra(ArticlesActivity.EXTRA_FEED_TYPE, 1).putExtra(ArticlesActivity.EXTRA_START_POSITION, 0)).setup().get();
        assertTrue(services.await(() -> activity.findViewById(R.id.article_title) != null
                && ((TextView) activity.findViewById(R.id.article_title)).getText().length() > 0));
        View page = activity.findViewById(R.id.article_title).getRootView();
        assertEquals(View.GONE, page.findViewById(R.id.article_content).getVisibility());
    }
}
