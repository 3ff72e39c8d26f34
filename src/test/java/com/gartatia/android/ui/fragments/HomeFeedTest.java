/*
 * On a large landscape configuration, drives the home feed in JournalFragment against StubServer.
 * The first test waits for the front-page list, quotes and issue date, and checks that top videos
 * were stored. It then checks that refreshData(false) soon after starts nothing, while a user
 * change starts requests for every id in HOME_IDS. The second test taps a front-page row, builds
 * ArticlesActivity from the started intent and pages through it, comparing titles with feed rows
 * by une_index. It also checks sharing, text zoom, linked articles and tag search. page and title
 * find the fragment of the pager's current item.
 */
package com.gartatia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.models.User;
import com.gartatia.android.providers.GartaTiaJournalContract.FeedsTable;
import com.gartatia.android.providers.GartaTiaJournalContract.TopVideoTable;
import com.gartatia.android.ui.activities.ArticlesActivity;
import com.gartatia.android.ui.activities.WebViewActivity;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class HomeFeedTest {

    /**
     * API ids a user change must request; the test only requires them to be among those asked for.
     */
    private static final HashSet<Integer> HOME_IDS = new HashSet<Integer>(Arrays.asList(1399380156, 1303121055, 1404091905, 606141143));

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        // The user is static on the application, so it is reset or it would carry into the next
        // test.
        GartaTiaJournalApplication.setUser(null);
        StubServer.stop();
    }

    @Test
    public void homeShowsFrontPageIssueAndQuotesAndRefreshesEveryFiveMinutesOrOnUserChange() throws Exception {
        final GartaTiaJournalApplication app = (GartaTiaJournalApplication) RuntimeEnvironment.getApplication();
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The device id (UDID service, broadcast) comes before the issue list asks for it.
        assertTrue(ServiceHost.await(() -> GartaTiaJournalApplication.DEVICE_ID != null));
        app.getNetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JournalFragment fragment = null;
        // The last JournalFragment found is used; if there is none, getView below throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof JournalFragment) {
                fragment = (JournalFragment) f;
            }
        }
        final View home = fragment.getView();
        final ListView une = (ListView) home.findViewById(R.id.home_journal_une);
        final ListView quotes = (ListView) home.findViewById(R.id.bourse_list);
        final TextView issueDate = (TextView) home.findViewById(R.id.tv_last_news_item_date);
        // Each list must hold more than one row and the issue date must have text.
        assertTrue(ServiceHost.await(() -> une.getAdapter().getCount() > 1 && quotes.getAdapter().getCount() > 1
                && issueDate.getText().length() > 0));

        // findViewById on the list returns the first matching view among its rows, the top
        // front-page title.
        assertEquals("Le budget adopte en premiere lecture",
                ((TextView) une.findViewById(R.id.journal_article_header1_title)).getText().toString());
        assertEquals(View.VISIBLE, une.getVisibility());
        Cursor videos = app.getContentResolver().query(TopVideoTable.CONTENT_URI, TopVideoTable.PROJ.PROJECTION, null, null, null);
        assertTrue(videos.getCount() > 0);
        videos.close();

        // Within five minutes nothing is asked again; a user change asks everything at once.
        fragment.refreshData(false);
        assertTrue(ServiceHost.runStarted().isEmpty());
        User user = new User();
        user.setType(1);
        GartaTiaJournalApplication.setUser(user);
        // Runs the work the user change posted before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        HashSet<Integer> asked = new HashSet<Integer>();
        Intent intent;
        // Drains every started service; a missing id extra reads as -1, which HOME_IDS never
        // holds.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            asked.add(intent.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", -1));
        }
        assertTrue(asked.containsAll(HOME_IDS));
    }

    /** A tap on a front-page row opens the articles at that article; the next page is the next row; share by text. */
    @Test
    public void frontPageTapOpensTheArticleAndPagesThroughTheFrontPage() throws Exception {
        final GartaTiaJournalApplication app = (GartaTiaJournalApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = ServiceHost.startHome();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView une = (ListView) home.findViewById(R.id.home_journal_une);
        // More than two rows, and the "DataTime" key that marks that feed's fetch as done, as in
        // ArticlesActivityTest.
        assertTrue(ServiceHost.await(() -> une.getAdapter().getCount() > 2
                && app.getSharedPreferences("DataTime", 0).contains("1398694634_")));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts are not the ones looked at
        }
        // Tapping list row 1 must open the article with une_index 3, and the next page must be
        // une_index 4.
        une.performItemClick(null, 1, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticlesActivity.class.getName(), opened.getComponent().getClassName());

        final ArticlesActivity articles = Robolectric.buildActivity(ArticlesActivity.class, opened).setup().get();
        assertTrue(ServiceHost.await(() -> title(articles).length() > 0));
        assertEquals(uneTitle(app, 3), title(articles));
        // nextItem moves the pager one page forward.
        articles.nextItem();
        assertTrue(ServiceHost.await(() -> uneTitle(app, 4).equals(title(articles))));
        // This article has no linked articles, so no "À lire aussi" heading.
        assertEquals(View.GONE, page(articles).findViewById(R.id.article_linked_container_title).getVisibility());

        page(articles).findViewById(R.id.article_shares_share).performClick();
        // Share and mail start a chooser; the real intent sits in its EXTRA_INTENT, as
        // Intent.createChooser puts it.
        Intent share = shadowOf(articles).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(uneTitle(app, 4)));
        page(articles).findViewById(R.id.article_shares_mail).performClick();
        Intent mail = shadowOf(articles).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());

        WebView content = (WebView) page(articles).findViewById(R.id.article_content);
        // Zoom read before the click so the larger-font button must strictly raise it.
        int zoom = content.getSettings().getTextZoom();
        page(articles).findViewById(R.id.article_shares_font_size_more).performClick();
        assertTrue(content.getSettings().getTextZoom() > zoom);

        // Back to the first front-page article: its linked articles open as web pages.
        for (int i = 0; i < 4; i++) {
            articles.previousItem();
        }
        // page may be null while the pager is still building the fragment.
        assertTrue(ServiceHost.await(() -> page(articles) != null
                && ((ViewGroup) page(articles).findViewById(R.id.article_linked_container)).getChildCount() > 0));
        assertEquals(uneTitle(app, 0), title(articles));
        assertEquals(View.VISIBLE, page(articles).findViewById(R.id.article_linked_container_title).getVisibility());
        ((ViewGroup) page(articles).findViewById(R.id.article_linked_container)).getChildAt(0).performClick();
        Intent linked = shadowOf(articles).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), linked.getComponent().getClassName());
        // Linked articles open WebViewActivity with the page address in the "webview-url" extra.
        assertTrue(linked.getStringExtra("webview-url").startsWith("http://127.0.0.1:18080/pages/article/"));

        // A tag goes back to the home screen as a search.
        TextView tag = (TextView) page(articles).findViewById(R.id.article_semantic_value);
        tag.performClick();
        // The tag click must finish the screen with the tag's text as the search query in the
        // result.
        assertTrue(articles.isFinishing());
        assertEquals(tag.getText().toString(), shadowOf(articles).getResultIntent().getStringExtra("com.gartatia.android.ui.EXTRA_SEARCH_QUERY"));
    }

    /**
     * Title of the feed row with this une_index; with no such row, moveToFirst fails and getString
     * throws.
     */
    private static String uneTitle(GartaTiaJournalApplication app, int index) {
        Cursor c = app.getContentResolver().query(FeedsTable.CONTENT_URI, new String[] {"title"}, "une_index=" + index, null, null);
        c.moveToFirst();
        String title = c.getString(0);
        c.close();
        return title;
    }

    /**
     * Finds the fragment whose cursor-position argument equals the pager's current item; returns
     * null while none has a view yet.
     */
    private static View page(ArticlesActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.articles_pager);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && pager.getAdapter() != null
                    && f.getArguments().getInt("com.gartatia.android.ui.fragments.ArticleFragment.EXTRA_CURSOR_POSITION") == pager.getCurrentItem()) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Returns "" when no page exists yet, so polling conditions stay false instead of throwing.
     */
    private static String title(ArticlesActivity activity) {
        View page = page(activity);
        return page == null ? "" : ((TextView) page.findViewById(R.id.article_title)).getText().toString();
    }
}
