/*
 * Runs JSON bodies through JsonExecutor with the category and feeds handlers into the real content
 * provider, then reads them back through the contract's URIs. One test checks that stored feeds
 * come back joined to their category, in order, and updated in place on a second pass. The other
 * checks that each malformed body throws JsonHandlerException before any row is stored.
 */
package com.gartatia.android.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;

import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.gartatia.android.providers.GartaTiaJournalContract.CategoryTable;
import com.gartatia.android.providers.GartaTiaJournalContract.FeedsTable;
import com.gartatia.android.providers.GartaTiaJournalProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonFeedsIntoProviderTest {

    /**
     * One category, id 7, whose titreParam marches is what the joined query returns for its
     * articles.
     */
    private static final String CATEGORIES = "{\"Rubrique\":[{\"Id\":\"7\",\"Label\":\"Marchés\","
            + "\"titreParam\":\"marches\",\"Status\":\"1\",\"xiti-id\":\"12\"}]}";

    // a2 names a category that was never stored: the inner join leaves it out
    private static final String FEEDS = "{\"Article\":["
            + "{\"Id\":\"a1\",\"DateTime\":\"1700000000\",\"Title\":\"Premier\",\"Category\":{\"Id\":\"7\"}},"
            + "{\"Id\":\"a2\",\"DateTime\":\"1700000100\",\"Title\":\"Orphelin\",\"Category\":{\"Id\":\"99\"}},"
            + "{\"Id\":\"a3\",\"DateTime\":\"1700000200\",\"Title\":\"Second\",\"Category\":{\"Id\":\"7\"}}]}";

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Registers the provider under its authority so that the resolver's queries and the
        // executor's inserts reach it.
        Robolectric.setupContentProvider(GartaTiaJournalProvider.class, "com.gartatia.android.provider");
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void feedsAndCategoriesComeBackThroughTheJoin() throws Exception {
        final JsonExecutor executor = new JsonExecutor(mResolver);
        executor.executeAndInsert(CATEGORIES, new JsonHandlerApplyCategory());
        executor.executeAndInsert(FEEDS, new JsonHandlerApplyFeeds("une"));
        // a second pass updates the changed article rather than adding rows
        executor.executeAndInsert(FEEDS.replace("Premier", "Premier bis"), new JsonHandlerApplyFeeds("une"));

        // Only a1 and a3 share the stored category 7, so the join yields two rows, with a1 first
        // under UNE_SORT. That a1 reads "Premier bis" shows the second pass changed the existing
        // row.
        final Cursor cursor = mResolver.query(FeedsTable.buildFeedsWithCategoryUriListNoNotif(),
                FeedsTable.PROJ_WITH_CATEGORY.PROJECTION, FeedsTable.SEL.A_LA_UNE, null, FeedsTable.UNE_SORT);
        try {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("a1", cursor.getString(FeedsTable.PROJ_WITH_CATEGORY.ID));
            assertEquals("Premier bis", cursor.getString(FeedsTable.PROJ_WITH_CATEGORY.TITLE));
            assertEquals("marches", cursor.getString(FeedsTable.PROJ_WITH_CATEGORY.CATEGORY_TITRE_PARAM));
            cursor.moveToNext();
            assertEquals("Second", cursor.getString(FeedsTable.PROJ_WITH_CATEGORY.TITLE));
        } finally {
            cursor.close();
        }
        // Without the join all three articles are counted, a2 included. Three rather than six
        // shows the second pass added no rows.
        final Cursor all = mResolver.query(FeedsTable.CONTENT_URI, null, null, null, null);
        assertEquals(3, all.getCount());
        all.close();
    }

    @Test
    public void badJsonIsReportedAndStoresNothing() {
        final JsonExecutor executor = new JsonExecutor(mResolver);
        // null, an empty string, a bare JSON string and a Rubrique that is not an array must each
        // throw.
        for (String json : new String[] { null, "", "\"text\"", "{\"Rubrique\":\"not a list\"}" }) {
            try {
                executor.executeAndInsert(json, new JsonHandlerApplyCategory());
                fail("accepted " + json);
            } catch (JsonHandlerException expected) {
                // reported to the operation, which answers ERROR
            }
        }
        // An empty category table shows that none of these inputs got as far as an insert.
        final Cursor cursor = mResolver.query(CategoryTable.CONTENT_URI, null, null, null, null);
        assertFalse(cursor.moveToFirst());
        cursor.close();
    }
}
