/*
 * Exposes the app's SQLite tables through a ContentProvider, with every URI under one authority. A
 * static UriMatcher turns each incoming URI into an integer code. query, update and delete use
 * that code to pick a table or join and an optional row filter taken from the path. They then add
 * the caller's selection and run the statement through the select, update or delete builders.
 * insert picks its target table straight from the code and writes with replace-on-conflict. After
 * a write, the observers of the written URI are notified unless its code is on a fixed skip list;
 * every query cursor registers for change notices on its own URI.
 */
package com.gartatia.android.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvivik.feedget.databaseutils.DeleteBuilder;
import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.Join;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.Table;
import com.cyvivik.feedget.databaseutils.UpdateBuilder;

public class GartaTiaJournalProvider extends ContentProvider {

    private static final String TAG = GartaTiaJournalProvider.class
            .getSimpleName();

    protected static final boolean DEBUG_MODE = false;

    protected static final String SLASH = "/";

    protected static final String STAR = "*";

    /**
     * This initializer runs at class load, before the code constants below in source order, and
     * still sees their values because static final ints set from literals are compile-time
     * constants inlined into buildUriMatcher.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Assigned in onCreate and shared by every CRUD method, which asks it for a readable or
     * writable SQLiteDatabase per call; it is null until onCreate has run.
     */
    protected GartaTiaJournalDatabase mDatabase;

    /**
     * Route codes returned by sUriMatcher and dispatched on by every switch in this class; they
     * only need to be distinct from each other and from UriMatcher.NO_MATCH (-1), and the hundreds
     * digit groups routes by table.
     */
    private static final int ISSUES = 100;

    private static final int ISSUES_ID = 101;

    private static final int FEEDS = 200;

    private static final int FEED_ITEM = 201;

    private static final int FEEDS_LINKED_ARTICLES = 202;

    private static final int FEED_LINKED_ARTICLES_ITEM = 203;

    private static final int FEEDS_CATEGORY = 204;

    private static final int FEED_CATEGORY_ITEM = 205;

    private static final int FEEDS_WITHOUT_NOTIF = 206;

    private static final int FEEDS_CATEGORY_WITHOUT_NOTIF = 207;

    private static final int LINKED_ARTICLES = 300;

    private static final int LINKED_ARTICLES_BY_FEED = 301;

    private static final int LINKED_ARTICLE_ITEM = 302;

    private static final int LINKED_ARTICLES_THUMBNAIL = 303;

    private static final int TOP_VIDEO = 600;

    private static final int TOP_VIDEO_ITEM = 601;

    private static final int CATEGORY = 700;

    private static final int CATEGORY_ITEM = 701;

    private static final int USER = 800;

    private static final int USER_ITEM = 801;

    private static final int ADD_IN_TO_DOWNLOAD = 14000;

    private static final int ADD_IN = 900;

    private static final int ADD_IN_ITEM = 901;

    private static final int BOURSE = 1000;

    private static final int BOURSE_ITEM = 1001;

    private static final int DOSSIER = 1100;

    private static final int DOSSIER_ITEM = 1101;

    private static final int SEARCH_NEWS = 1200;

    private static final int SEARCH_NEWS_ITEM = 1201;

    private static final int SEARCH_NEWS_QUERY = 1202;

    private static final int QUERY = 1300;

    private static final int QUERY_ITEM = 1301;

    /**
     * Builds the path tree once for the static field. Because UriMatcher walks each segment and
     * takes the first registered child that fits, a literal segment must be added before a sibling
     * STAR to win, which is why the fixed subpaths under feeds, linked_articles and search_news
     * come before their wildcards.
     */
    private static UriMatcher buildUriMatcher() {
        // The root carries NO_MATCH, so a URI with another authority or an unregistered path
        // yields -1 and ends in the default branch of each switch, which throws.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.gartatia.android.provider";

        matcher.addURI(authority, "issues", ISSUES);
        matcher.addURI(authority, "issues" + SLASH
                + STAR, ISSUES_ID);

        matcher.addURI(authority, "feeds",
                FEEDS);
        matcher.addURI(authority, "feeds" + SLASH
                + "linked_articles", FEEDS_LINKED_ARTICLES);
        matcher.addURI(authority, "feeds" + SLASH
                + "linked_articles" + SLASH + STAR, FEED_LINKED_ARTICLES_ITEM);
        matcher.addURI(authority, "feeds" + SLASH
              + "category", FEEDS_CATEGORY);
        // These two sit at the top level, not under "feeds", so they never compete with the feeds
        // wildcards.
        matcher.addURI(authority, "feed_category_no_notif", FEEDS_CATEGORY_WITHOUT_NOTIF);
        matcher.addURI(authority, "feed_no_notif", FEEDS_WITHOUT_NOTIF);
        matcher.addURI(authority, "feeds" + SLASH
              + "category" + SLASH + STAR, FEED_CATEGORY_ITEM);
        // Registered last under "feeds": "feeds/42" gives FEED_ITEM, while "feeds/category" was
        // already claimed by the literal child above.
        matcher.addURI(authority, "feeds" + SLASH
                + STAR, FEED_ITEM);

        matcher.addURI(authority, "linked_articles",
                LINKED_ARTICLES);
        matcher.addURI(authority, "linked_articles" + SLASH + "feeds"
                + SLASH + STAR, LINKED_ARTICLES_THUMBNAIL);
        // One wildcard is a feed id, so "linked_articles/7" gives LINKED_ARTICLES_BY_FEED; the
        // next pattern reuses this STAR node and adds a second level.
        matcher.addURI(authority, "linked_articles" + SLASH
                + STAR, LINKED_ARTICLES_BY_FEED);
        // The two wildcards are feed id then article id, for example "linked_articles/7/55"
        // selects article 55 of feed 7.
        matcher.addURI(authority, "linked_articles" + SLASH
                + STAR + SLASH + STAR, LINKED_ARTICLE_ITEM);

        matcher.addURI(authority, "top_videos",
                TOP_VIDEO);
        matcher.addURI(authority, "top_videos" + SLASH
                + STAR, TOP_VIDEO_ITEM);

        matcher.addURI(authority, "category",
                CATEGORY);
        matcher.addURI(authority, "category" + SLASH
                + STAR, CATEGORY_ITEM);

        matcher.addURI(authority, "user", USER);
        matcher.addURI(authority, "user" + SLASH
                + STAR, USER_ITEM);

        matcher.addURI(authority, "addin", ADD_IN);
        matcher.addURI(authority, "addin" + SLASH
                + STAR, ADD_IN_ITEM);

        matcher.addURI(authority, "bourse", BOURSE);
        matcher.addURI(authority, "bourse" + SLASH
                + STAR, BOURSE_ITEM);

        matcher.addURI(authority, "dossier", DOSSIER);
        matcher.addURI(authority, "dossier" + SLASH
                + STAR, DOSSIER_ITEM);

        matcher.addURI(authority, "search_news",
                SEARCH_NEWS);
        // The literal "query" segment is registered before the STAR sibling, so
        // "search_news/query/abc" gives SEARCH_NEWS_QUERY with "abc" as the search text, while
        // "search_news/12" gives SEARCH_NEWS_ITEM.
        matcher.addURI(authority, "search_news"
                + SLASH + "query" + SLASH + STAR,
                SEARCH_NEWS_QUERY);
        matcher.addURI(authority, "search_news"
                + SLASH + STAR, SEARCH_NEWS_ITEM);

        matcher.addURI(authority, "query",
                QUERY);
        matcher.addURI(authority, "query" + SLASH
                + STAR, QUERY_ITEM);

        matcher.addURI(authority, "addin_to_download", ADD_IN_TO_DOWNLOAD);
        return matcher;
    }

    /**
     * Runs once when the platform creates the provider, before any other call reaches it;
     * returning true reports a successful start.
     */
    @Override
    public boolean onCreate() {

        final Context context = getContext();

        // Only the helper object is built here, with the provider's context, and later calls fetch
        // their database connections from it.
        mDatabase = new GartaTiaJournalDatabase(context);

        return true;
    }

    /**
     * Returns a collection MIME type ("vnd.android.cursor.dir/...") for routes that can yield
     * several rows and a single-row type ("vnd.android.cursor.item/...") for routes that name one
     * row; unmatched URIs throw.
     */
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ISSUES:
                return "vnd.android.cursor.dir/vnd.mixit.issues";
            case ISSUES_ID:
                return "vnd.android.cursor.item/vnd.mixit.issues";
            // All five feed collection routes, including the joined and no-notification ones,
            // report the same feeds directory type, since the type is keyed on the main table and
            // not on the join.
            case FEEDS_CATEGORY:
            case FEEDS_WITHOUT_NOTIF:
            case FEEDS_CATEGORY_WITHOUT_NOTIF:
            case FEEDS_LINKED_ARTICLES:
            case FEEDS:
                return "vnd.android.cursor.dir/vnd.mixit.feeds";
            case FEED_CATEGORY_ITEM:
            case FEED_ITEM:
            case FEED_LINKED_ARTICLES_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.feeds";
            case LINKED_ARTICLES:
            case LINKED_ARTICLES_BY_FEED:
            case LINKED_ARTICLES_THUMBNAIL:
                return "vnd.android.cursor.dir/vnd.mixit.linked_articles";
            case LINKED_ARTICLE_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.linked_articles";
            case TOP_VIDEO:
                return "vnd.android.cursor.dir/vnd.mixit.top_videos";
            case TOP_VIDEO_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.top_videos";
            case CATEGORY:
                return "vnd.android.cursor.dir/vnd.mixit.category";
            case CATEGORY_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.category";
            case USER:
                return "vnd.android.cursor.dir/vnd.mixit.user";
            case USER_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.user";
            case ADD_IN:
            // The filtered add-in route still returns rows of the addin table, so it shares the
            // addin directory type.
            case ADD_IN_TO_DOWNLOAD:
                return "vnd.android.cursor.dir/vnd.mixit.addin";
            case ADD_IN_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.addin";
            case BOURSE:
                return "vnd.android.cursor.dir/vnd.mixit.bourse";
            case BOURSE_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.bourse";
            case DOSSIER:
                return "vnd.android.cursor.dir/vnd.mixit.dossier";
            case DOSSIER_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.dossier";
            case SEARCH_NEWS:
            // A search by text can return several rows, hence the dir type even though the path
            // carries a value.
            case SEARCH_NEWS_QUERY:
                return "vnd.android.cursor.dir/vnd.mixit.search_news";
            case SEARCH_NEWS_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.search_news";
            case QUERY:
                return "vnd.android.cursor.dir/vnd.mixit.query";
            case QUERY_ITEM:
                return "vnd.android.cursor.item/vnd.mixit.query";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Builds the table, join and path filter from the URI and then adds the caller's selection,
     * projection and sort order on top. It runs the select on a readable connection and returns a
     * cursor registered for change notices on the request URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        final int match = sUriMatcher.match(uri);

        final SQLiteDatabase db = mDatabase.getReadableDatabase();

        // The URI-derived filter goes in first, so the caller's selection can only narrow the rows
        // further and cannot widen them past the path's row.
        final SelectBuilder builder = buildSelectSelection(uri);

        // The selection arguments travel with their selection, so "?" placeholders in the caller's
        // clause bind to selectionArgs and not to the path values already added.
        Cursor cursor = builder.where(selection, selectionArgs)
                .addColumns(projection).orderBy(sortOrder).select(db);

        // match is passed through, but manageNotificationUri registers the cursor the same way for
        // every route.
        return manageNotificationUri(cursor, uri, match);
    }

    /**
     * Maps a matched route to a SelectBuilder holding the table or join and, for item routes, a
     * where clause whose value comes from the URI path. Unknown codes throw, and the message
     * includes the raw code to tell a -1 (no match) apart from a code with no read case.
     */
    private SelectBuilder buildSelectSelection(Uri uri) {

        SelectBuilder builder = new SelectBuilder();

        final int match = sUriMatcher.match(uri);

        switch (match) {

            case ISSUES:
                builder = builder.table(new Table("issues"));
                break;
            case ISSUES_ID:
                // The key is taken from the path segment, for example "issues/abc" filters on
                // evdarix_id = "abc", and it is bound as an argument rather than pasted into the
                // SQL.
                String issueId = GartaTiaJournalContract.IssuesTable
                        .getIssueEvdaRixId(uri);
                builder = builder.table(new Table("issues")).where(
                        "issues.evdarix_id=?",
                        issueId);
                break;

            case FEEDS:
            // Reads the same rows as FEEDS; the two routes differ only by path, and the notify
            // helpers treat both alike.
            case FEEDS_WITHOUT_NOTIF:
                builder = builder.table(new Table("feeds"));
                break;

            case FEED_ITEM:
                String feedId = GartaTiaJournalContract.FeedsTable
                        .getFeedId(uri);
                builder = builder.table(new Table("feeds")).where(
                        "feeds.id=?",
                        feedId);
                break;
            case FEEDS_CATEGORY:
                // INNER JOIN drops any feed whose category_fk_id has no category row, so this
                // route can return fewer rows than FEEDS.
                Join joinFeedCategory = new Join(new Table("feeds"),
                      Join.JoinType.INNER_JOIN, new Table("category"),
                      "feeds.category_fk_id=category.id");

                builder.table(joinFeedCategory);
                break;
            case FEEDS_CATEGORY_WITHOUT_NOTIF:
               // Builds the same join as FEEDS_CATEGORY, so it returns the same rows under its own
               // path.
               Join joinFeedCategoryWithoutNotif = new Join(new Table("feeds"),
                     Join.JoinType.INNER_JOIN, new Table("category"),
                     "feeds.category_fk_id=category.id");

               builder.table(joinFeedCategoryWithoutNotif);
               break;
            case FEED_CATEGORY_ITEM:
               Join joinFeedCategory2 = new Join(new Table("feeds"),
                     Join.JoinType.INNER_JOIN, new Table("category"),
                     "feeds.category_fk_id=category.id");
              String feedId2 = GartaTiaJournalContract.FeedsTable
                 .getArticleFeedId(uri);
              builder.table(joinFeedCategory2).where(
                    "feeds.id=?", feedId2);
              break;
            case FEEDS_LINKED_ARTICLES:
                // LEFT JOIN keeps feeds with no articles: a feed with 3 articles yields 3 rows and
                // a feed with none yields 1 row whose linked_articles columns are null.
                Join joinArticle = new Join(new Table("feeds"),
                        Join.JoinType.LEFT_JOIN, new Table(
                                "linked_articles"),
                        "feeds.id=linked_articles.feed_fk_id");

                // The category join is nested around the article join and tests
                // feeds.category_fk_id, so feeds without a category are still removed by the inner
                // join.
                Join joinArticleCategory = new Join(joinArticle, Join.JoinType.INNER_JOIN, new Table(
                      "category"),
                      "feeds.category_fk_id=category.id");

                builder.table(joinArticleCategory);
                break;

            case FEED_LINKED_ARTICLES_ITEM:
                Join joinArticle2 = new Join(new Table("feeds"),
                        Join.JoinType.LEFT_JOIN, new Table(
                                "linked_articles"),
                        "feeds.id=linked_articles.feed_fk_id");

                Join joinArticleCategory2 = new Join(joinArticle2, Join.JoinType.INNER_JOIN, new Table(
                      "category"),
                      "feeds.category_fk_id=category.id");

                // Adds a feeds.id filter to the same two joins, so one feed yields one row per
                // linked article, or a single row with null article columns if it has none.
                String feedId3 = GartaTiaJournalContract.FeedsTable
                      .getArticleFeedId(uri);

                builder.table(joinArticleCategory2).where(
                        "feeds.id=?",
                        feedId3);
                break;

            case LINKED_ARTICLES:

                builder = builder.table(new Table("linked_articles"));
                break;

            case LINKED_ARTICLES_THUMBNAIL:
                String feed_id_thumb = GartaTiaJournalContract.LinkedArticlesTable
                        .getId(uri);
                Join joinThumbnail = new Join(new Table(
                        "linked_articles"),
                        Join.JoinType.INNER_JOIN,
                        new Table("feeds"),
                        "linked_articles.id=feeds.id");
                builder.table(joinThumbnail).where(
                        "linked_articles.feed_fk_id=?",
                        feed_id_thumb);
                break;

            case LINKED_ARTICLES_BY_FEED:
                String feed_id = GartaTiaJournalContract.LinkedArticlesTable
                        .getFeedId(uri);
                builder = builder.table(new Table("linked_articles"))
                        .where("linked_articles.feed_fk_id=?",
                                feed_id);
                break;

            case LINKED_ARTICLE_ITEM:
                String feedId4 = GartaTiaJournalContract.LinkedArticlesTable
                        .getFeedId(uri);
                String articleId = GartaTiaJournalContract.LinkedArticlesTable
                        .getId(uri);
                builder = builder.table(new Table("linked_articles"))
                        .where("linked_articles.feed_fk_id=?",
                                feedId4)
                        .where("linked_articles.id=?",
                                articleId);
                break;
            case TOP_VIDEO:

                builder = builder.table(new Table("top_video"));
                break;

            case TOP_VIDEO_ITEM:
                String idTopVideo = GartaTiaJournalContract.TopVideoTable
                        .getTopVideoId(uri);
                builder = builder.table(new Table("top_video")).where(
                        "top_video.id=?",
                        idTopVideo);
                break;

            case CATEGORY:
                builder = builder.table(new Table("category"));
                break;

            case CATEGORY_ITEM:
                String idCategory = GartaTiaJournalContract.CategoryTable
                        .getCategoryId(uri);
                builder = builder.table(new Table("category")).where(
                        "category.id=?",
                        idCategory);
                break;

            case USER:
                builder = builder.table(new Table("user"));
                break;

            case USER_ITEM:
                // Users are keyed on the mid column rather than id or _id, matching the column the
                // insert branch uses to build the returned URI.
                String idUser = GartaTiaJournalContract.UserTable.getUserId(uri);
                builder = builder.table(new Table("user")).where(
                        "user.mid=?",
                        idUser);
                break;

            case ADD_IN:
                builder = builder.table(new Table("addin"));
                break;

            case ADD_IN_TO_DOWNLOAD:
                // Add-ins with advertising whose issue is downloaded but whose add-in issue is not
                Join joinIssue = new Join(new Table("addin"),
                        Join.JoinType.INNER_JOIN, new Table("issues", "i1"),
                        "addin.mIdIssue=i1.evdarix_id");
                Join joinIssue2 = new Join(joinIssue,
                        Join.JoinType.INNER_JOIN, new Table("issues", "i2"),
                        "addin.mIdAddin=i2.evdarix_id");
                // The flag values are literals in the SQL with no bound arguments, so the caller's
                // selection is added after this clause by query.
                builder = builder.table(joinIssue2).where("addin.mPublicite=1 AND " +
                "i1.is_downloaded=1 AND i2.is_downloaded=-1");
                break;
            case ADD_IN_ITEM:
                String idAddin = GartaTiaJournalContract.AddInTable
                        .getAddInId(uri);
                builder = builder.table(new Table("addin")).where(
                        "addin._id=?",
                        idAddin);
                break;
            case BOURSE:
                builder = builder.table(new Table("bourse"));
                break;
            case BOURSE_ITEM:
                String idBourse = GartaTiaJournalContract.BourseTable
                        .getBourseId(uri);
                builder = builder.table(new Table("bourse")).where(
                        "bourse._id=?",
                        idBourse);
                break;
            case DOSSIER:
                builder = builder.table(new Table("dossier"));
                break;

            case SEARCH_NEWS:
                builder = builder.table(new Table("search_news"));
                break;

            case SEARCH_NEWS_ITEM:
                String idSearchNews = GartaTiaJournalContract.SearchNewsTable
                        .getSearchNewsId(uri);
                builder = builder.table(new Table("search_news")).where(
                        "search_news.id=?",
                        idSearchNews);
                break;

            case SEARCH_NEWS_QUERY:
                String query = GartaTiaJournalContract.SearchNewsTable
                        .getSearchNewsQuery(uri);
                builder = builder.table(new Table("search_news")).where(
                        "search_news.query=?",
                        query);
                break;
            case QUERY:
                builder = builder.table(new Table("query"));
                break;
            case QUERY_ITEM:
                String idQuery = GartaTiaJournalContract.QueryTable
                        .getQueryId(uri);
                builder = builder.table(new Table("query")).where(
                        "query._id=?",
                        idQuery);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri
                        + " (matcher = " + match + " )");
        }

        return builder;
    }

    /**
     * Writes one row to the table chosen by the route and returns an item URI built from the key
     * column in values, not from the path or the row id. Collection and item routes of a table
     * behave the same here, and any route not listed, including LINKED_ARTICLES and all join
     * routes, throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        final int match = sUriMatcher.match(uri);

        Uri uriResult;

        // The writable connection is fetched before the switch, but an unmatched route throws
        // before any row is written.
        final SQLiteDatabase db = mDatabase.getWritableDatabase();

        switch (match) {

            case ISSUES:
            case ISSUES_ID:
                // CONFLICT_REPLACE deletes any existing row that clashes on a unique or primary
                // key and inserts the new one, so re-inserting an issue with the same key
                // refreshes it instead of failing.
                db.insertWithOnConflict("issues", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                // The URI is read from values, so inserting through "issues/x" with evdarix_id "y"
                // in the values writes and returns the row for "y".
                uriResult = GartaTiaJournalContract.IssuesTable
                        .buildIssuesUri(values
                                .getAsString("evdarix_id"));
                break;
            case FEEDS:
            case FEED_ITEM:
                db.insertWithOnConflict("feeds", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.FeedsTable
                        .buildFeedsUriItem(values.getAsString("id"));
                break;
            case LINKED_ARTICLES_BY_FEED:
            // The feed and article ids in the path are not used here; both come from feed_fk_id
            // and id in values.
            case LINKED_ARTICLE_ITEM:
                db.insertWithOnConflict("linked_articles", null,
                        values, SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.LinkedArticlesTable
                        .buildLinkedArticlesUriItem(
                                values.getAsString("feed_fk_id"),
                                values.getAsString("id"));
                break;
            case TOP_VIDEO:
            case TOP_VIDEO_ITEM:
                db.insertWithOnConflict("top_video", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.TopVideoTable
                        .buildTopVideoUriItem(values
                                .getAsString("id"));
                break;
            case CATEGORY:
            case CATEGORY_ITEM:
                db.insertWithOnConflict("category", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.CategoryTable
                        .buildCategoryUriItem(values
                                .getAsString("id"));
                break;
            case USER:
            case USER_ITEM:
                db.insertWithOnConflict("user", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.UserTable.buildUserUriItem(values
                        .getAsString("mid"));
                break;
            case ADD_IN:
            case ADD_IN_ITEM:
                db.insertWithOnConflict("addin", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.AddInTable
                        .buildAddInUriItem(values.getAsString("_id"));
                break;
            case BOURSE:
            case BOURSE_ITEM:
                db.insertWithOnConflict("bourse", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.BourseTable
                        .buildBourseUriItem(values.getAsString("_id"));
                break;
            case DOSSIER:
            case DOSSIER_ITEM:
                db.insertWithOnConflict("dossier", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.DossierTable
                        .buildDossierUriItem(values
                                .getAsString("id"));
                break;
            case SEARCH_NEWS:
            case SEARCH_NEWS_ITEM:
                db.insertWithOnConflict("search_news", null,
                        values, SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.SearchNewsTable
                        .buildSearchNewsUriItem(values
                                .getAsString("id"));
                break;
            case QUERY:
            case QUERY_ITEM:
                db.insertWithOnConflict("query", null,
                        values, SQLiteDatabase.CONFLICT_REPLACE);
                uriResult = GartaTiaJournalContract.QueryTable.buildQueryUriItem(
                        values.getAsString("_id"));
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Notification happens after the write, so an observer that requeries at once sees the new
        // row.
        notifyUriWhenInsert(uri, match);

        return uriResult;
    }

    /**
     * Filters the target table through buildSimpleEditSelection, adds the new values and the
     * caller's selection, and returns the count reported by UpdateBuilder. The path filter goes in
     * before the caller's where, as in query.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        final int match = sUriMatcher.match(uri);

        final SQLiteDatabase db = mDatabase.getWritableDatabase();

        UpdateBuilder builder = new UpdateBuilder();
        // Only single-table routes are mapped for edits; a join route such as FEEDS_CATEGORY
        // throws here before any database work.
        buildSimpleEditSelection(uri, match, builder);

        builder.setValues(values).where(selection, selectionArgs);

        int retVal = builder.update(db);

        // Runs after the update, whatever count it returned, so observers are told even when no
        // row changed.
        notifyUriWhenEdit(uri, match);

        return retVal;
    }

    /**
     * Follows the same path as update, with a DeleteBuilder and no values, and returns the count
     * reported by the builder.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        final int match = sUriMatcher.match(uri);

        final SQLiteDatabase db = mDatabase.getWritableDatabase();

        DeleteBuilder builder = new DeleteBuilder();
        buildSimpleEditSelection(uri, match, builder);

        // On a collection route such as "category" the path adds no filter, so the caller's
        // selection is all that narrows the rows this call removes.
        builder.where(selection, selectionArgs);

        int retVal = builder.delete(db);

        notifyUriWhenEdit(uri, match);

        return retVal;
    }

    /**
     * Sets the table name and, for item routes, a bound where clause from the path on a builder
     * shared by update and delete, and returns that same builder. It mirrors buildSelectSelection
     * but maps only single-table routes; join and no-notification routes fall to the default and
     * throw.
     */
    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int match,
            EditRequestBuilder builder) {

        switch (match) {
            case ISSUES:
                builder.table("issues");
                break;

            case ISSUES_ID:
                String issueId = GartaTiaJournalContract.IssuesTable
                        .getIssueEvdaRixId(uri);
                builder.table("issues").where(
                        "issues.evdarix_id=?",
                        issueId);
                break;
            case FEEDS:
                builder.table("feeds");
                break;
            case FEED_ITEM:
                String feedId = GartaTiaJournalContract.FeedsTable
                        .getFeedId(uri);
                builder.table("feeds").where(
                        "feeds.id=?",
                        feedId);
                break;

            case LINKED_ARTICLES:
                builder.table("linked_articles");
                break;

            case LINKED_ARTICLES_BY_FEED:
                String feed_id_2 = GartaTiaJournalContract.LinkedArticlesTable
                        .getFeedId(uri);
                builder.table("linked_articles").where(
                        "linked_articles.feed_fk_id=?",
                        feed_id_2);
                break;

            case LINKED_ARTICLE_ITEM:
                String feedId4 = GartaTiaJournalContract.LinkedArticlesTable
                        .getFeedId(uri);
                String articleId = GartaTiaJournalContract.LinkedArticlesTable
                        .getId(uri);
                builder.table("linked_articles").where(
                        "linked_articles.feed_fk_id=?",
                        feedId4)
                        .where("linked_articles.id=?",
                                articleId);
                break;

            case TOP_VIDEO:
                builder.table("top_video");
                break;

            case TOP_VIDEO_ITEM:
                String idTopVideo = GartaTiaJournalContract.TopVideoTable
                        .getTopVideoId(uri);
                builder.table("top_video").where(
                        "top_video.id=?",
                        idTopVideo);
                break;

            case CATEGORY:
                builder.table("category");
                break;

            case CATEGORY_ITEM:
                String idCategory = GartaTiaJournalContract.CategoryTable
                        .getCategoryId(uri);
                builder.table("category").where(
                        "category.id=?",
                        idCategory);
                break;

            case USER:
                builder.table("user");
                break;

            case USER_ITEM:
                String idUser = GartaTiaJournalContract.UserTable.getUserId(uri);
                builder.table("user").where(
                        "user.mid=?",
                        idUser);
                break;

            case ADD_IN:
                builder = builder.table("addin");
                break;

            case ADD_IN_ITEM:
                String idAddIn = GartaTiaJournalContract.AddInTable
                        .getAddInId(uri);
                builder.table("addin").where(
                        "addin._id=?",
                        idAddIn);
                break;

            case BOURSE:
                builder = builder.table("bourse");
                break;

            case BOURSE_ITEM:
                String idBourse = GartaTiaJournalContract.BourseTable
                        .getBourseId(uri);
                builder.table("bourse").where(
                        "bourse._id=?",
                        idBourse);
                break;

            case DOSSIER:
                builder = builder.table("dossier");
                break;

            case SEARCH_NEWS:
                builder.table("search_news");
                break;

            case SEARCH_NEWS_ITEM:
                String idSearchNews = GartaTiaJournalContract.SearchNewsTable
                      .getSearchNewsId(uri);
                builder.table("search_news").where(
                        "search_news.id=?",
                        idSearchNews);
                break;
            case QUERY:
                builder = builder.table("query");
                break;
            case QUERY_ITEM:
                String idQuery = GartaTiaJournalContract.QueryTable.getQueryId(uri);
                builder.table("query").where(
                        "query._id=?",
                        idQuery);
                break;
            default:
                // The raw code in the message tells a -1 (no match) apart from a matched route
                // that has no edit case.
                throw new UnsupportedOperationException("Unknown uri: " + uri
                        + " (matcher = " + match + " )");
        }

        return builder;
    }

    /**
     * Calls notifyChange on the exact URI written unless its code is on the skip list; for listed
     * codes observers learn of nothing from an insert.
     */
    protected void notifyUriWhenInsert(Uri uri, int uriMatch) {

        switch (uriMatch) {
            case ISSUES:
            case ISSUES_ID:
            case FEEDS:
            case FEED_ITEM:
            case FEEDS_WITHOUT_NOTIF:
            case FEEDS_CATEGORY_WITHOUT_NOTIF:
            case LINKED_ARTICLES_BY_FEED:
            case LINKED_ARTICLE_ITEM:
            case TOP_VIDEO:
            case BOURSE:
            case SEARCH_NEWS:
            case SEARCH_NEWS_ITEM:
            case SEARCH_NEWS_QUERY:
                break;
            // Routes not on the list, such as CATEGORY or USER, reach this default and have their
            // observers notified; passing null as the observer leaves no observer left out.
            default:
                Context context = getContext();
                ContentResolver resolver = context.getContentResolver();
                resolver.notifyChange(uri, null);
        }
    }

    /**
     * Uses the same skip list as notifyUriWhenInsert, so a route that is quiet on insert is also
     * quiet on update and delete.
     */
    protected void notifyUriWhenEdit(Uri uri, int uriMatch) {

        switch (uriMatch) {
            case ISSUES:
            case ISSUES_ID:
            case FEEDS:
            case FEED_ITEM:
            case FEEDS_WITHOUT_NOTIF:
            case FEEDS_CATEGORY_WITHOUT_NOTIF:
            case LINKED_ARTICLES_BY_FEED:
            case LINKED_ARTICLE_ITEM:
            case TOP_VIDEO:
            case BOURSE:
            case SEARCH_NEWS:
            case SEARCH_NEWS_ITEM:
            case SEARCH_NEWS_QUERY:
                break;
            default:
                Context context = getContext();
                ContentResolver resolver = context.getContentResolver();
                resolver.notifyChange(uri, null);
        }
    }

    /**
     * Registers the cursor with the resolver on the request URI and returns the same cursor. A
     * notifyChange on that URI then marks it for refresh; Cursor.setNotificationUri also listens
     * to descendants, so a collection cursor hears changes below its path.
     */
    protected Cursor manageNotificationUri(Cursor cursor, Uri uri,
            int uriMatch) {

        final Context context = getContext();
        final ContentResolver cr = context.getContentResolver();
        cursor.setNotificationUri(cr, uri);

        return cursor;
    }

}
