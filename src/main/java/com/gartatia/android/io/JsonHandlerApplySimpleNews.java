package com.gartatia.android.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.parsing.io.JsonHandlerApply;
import com.cyvivik.feedget.parsing.io.ProviderParsingUtils;
import com.gartatia.android.models.Feed;
import com.gartatia.android.providers.GartaTiaJournalContract;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for news-list handlers. Subclasses map one entry to a Feed; this class supplies the id
 * fallback, the insert-or-update into the feeds table, and batching.
 */
public abstract class JsonHandlerApplySimpleNews extends JsonHandlerApply {

    /* JSON tags of a news entry */
    protected static final String TAG_AUTHORS = "Authors";
    protected static final String TAG_CAPTION = "Caption";
    protected static final String TAG_CATEGORY = "Category";
    protected static final String TAG_CONTENT = "Content";
    protected static final String TAG_DATE_TIME = "DateTime";
    protected static final String TAG_HEADER = "Header";
    protected static final String TAG_HITS = "Hits";
    protected static final String TAG_ID = "Id";
    protected static final String TAG_IMAGE = "Image";
    protected static final String TAG_PATH = "Path";
    protected static final String TAG_RANK = "Rank";
    protected static final String TAG_SIGNATURE = "Signature";
    protected static final String TAG_TITLE = "Title";
    protected static final String TAG_TWITTER = "Twitter";
    protected static final String TAG_UPDATE_TIME = "UpdateDateTime";

    private final static String TAG = JsonHandlerApplySimpleNews.class.getSimpleName();

    public JsonHandlerApplySimpleNews() {
        super("com.gartatia.android.provider");
    }

    /**
     * Every entry is parsed before the single flush below. A JSONException on one entry stops the
     * loop before the flush.
     */
    @Override
    public boolean parseList(JSONArray response, ContentResolver resolver) throws JSONException {
        for (int i = 0; i < response.length(); i++) {
            JSONObject obj = response.getJSONObject(i);
            parseItem(obj, resolver);
        }

        return ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch, true);
    }

    @Override
    public boolean parseItem(JSONObject results, ContentResolver resolver) throws JSONException {
        Feed newsItem = createSimpleNewsObject(results);
        // Entries without an Id get a random UUID, so they never match a stored row and are
        // inserted again on every parse.
        if (TextUtils.isEmpty(newsItem.getIdGartaTia())) {
            newsItem.setIdGartaTia(UUID.randomUUID().toString());
        }
        createNewsAndAddToBatch(resolver, newsItem);
        return true;
    }


    /**
     * Builds the Feed of a news entry
     *
     * @param news the JSONObject Gathered form the server
     * @return the Simple News
     */
    protected abstract Feed createSimpleNewsObject(JSONObject news);

    protected void parseCategory(JSONObject category, Feed newFeed) throws JSONException {
        if (category.has(TAG_ID)) {
            newFeed.setIdCategory(category.getString(TAG_ID));
        }
        if (category.has(TAG_TITLE)) {
            newFeed.setCategoryLabel(category.getString(TAG_TITLE));
        }
    }

    protected void parseAuthors(JSONArray authors, Feed newFeed) throws JSONException {
        String formattedAuthors = "";
        for (int i = 0; i < authors.length(); i++) {
            JSONObject authorItem = authors.getJSONObject(i);
            if (authorItem.has(TAG_SIGNATURE)) {
                formattedAuthors += authorItem.getString(TAG_SIGNATURE);
            }
            if (authorItem.has(TAG_TWITTER)) {
                formattedAuthors += (" @") + (authorItem.getString(TAG_TWITTER)) + (" ");
            }
        }
        if (DEBUG_MODE) {
            Log.i(TAG, "The formattedAuthors var is " + formattedAuthors);
        }
        newFeed.setAuthors(formattedAuthors);
    }

    protected void parseAuthor(JSONObject author, Feed newFeed) throws JSONException {
        String formattedAuthors = "";
        if (author.has(TAG_SIGNATURE)) {
            formattedAuthors += author.getString(TAG_SIGNATURE);
        }
        if (author.has(TAG_TWITTER)) {
            formattedAuthors += (" @") + (author.getString(TAG_TWITTER));
        }
        if (DEBUG_MODE) {
            Log.i(TAG, "The formattedAuthors var is " + formattedAuthors);
        }
        newFeed.setAuthors(formattedAuthors);
    }

    protected void parseMedia(JSONObject image, Feed newFeed) throws JSONException {
        if (image.has(TAG_PATH)) {
            newFeed.setMediaLink(image.getString(TAG_PATH));
        }
        if (image.has(TAG_CAPTION)) {
            newFeed.setMediaDescription(image.getString(TAG_CAPTION));
        }

    }


//    For every new news to be added, we need to determine if news uri item is already existing, and if its ID is still the same or updated.

    /**
     * This function will update the Feed from the remote Date if necessary.
     * This function check's if the local Feed is the latest version.
     * If it been already loaded a previous time, we check if there is any difference from the online one, and then update the batch.
     *
     * @param resolver
     * @param newFeed
     */
    protected void createNewsAndAddToBatch(ContentResolver resolver, Feed newFeed) {

        // Rows are keyed by IdGartaTia, which parseItem guarantees is never empty.
        final Uri itemUri = GartaTiaJournalContract.FeedsTable.buildFeedsUriItem(
                newFeed.getIdGartaTia()
                );

        final ContentProviderOperation.Builder builder;
        final boolean isItemExisting;
        boolean addToBatch;

        isItemExisting = ProviderParsingUtils.isRowExisting(itemUri,
                GartaTiaJournalContract.FeedsTable.PROJ.PROJECTION, resolver);
        addToBatch = false;
        //If the item is existing
        if (isItemExisting) {

            // Scenario normal update operation (can be on NEW, READ or SHARED) However we query the news before if it hasn't been updated in the meanwhile
            builder = ContentProviderOperation.newUpdate(itemUri);
            // The update values are set on the builder either way, but the operation is only
            // queued when the stored Feed differs.
            if (isNewsUpdated(itemUri, newFeed, resolver)) {
                addToBatch = true;
            }
            // Updates write only the read/share subset of columns. Inserts below write the full
            // values.
            builder.withValues(newFeed.toContentValuesForReadOrShareUpdate());

        }
        //If it's not existing
        else {
            //We add it and it doesn't matter if it's been read or shared, it's meant to be new
            builder = ContentProviderOperation.newInsert(GartaTiaJournalContract.FeedsTable.CONTENT_URI);
            builder.withValues(newFeed.toContentValues());
            addToBatch = true;
        }
        if (addToBatch) {
            //From 50 pending operations we only add; below that the pending batch is applied before adding
            if (50 <= mBatch.size()) {
                ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver, mBatch, false, builder
                        .build());
            } else {
                ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch, true);
                ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver, mBatch, false, builder
                        .build());
            }
        }
    }

    /**
     * We query the Feed at itemUri to check if what we are loading has been updated or not.
     * If nothing is found, it is not treated as updated
     *
     * @param itemUri
     * @param remoteNews
     * @param resolver
     * @return whether the object to update has been changed or not.
     * true => we can safely update
     * false => same object we need to skip the update
     */
    private boolean isNewsUpdated(final Uri itemUri, final Feed remoteNews,
                                  final ContentResolver resolver) {
        final Cursor cursor = resolver.query(itemUri,
                GartaTiaJournalContract.FeedsTable.PROJ.PROJECTION, null, null, null);

        try {
			/* If no local copy, the Feed is not treated as updated */
            if (!cursor.moveToFirst()) {
                return false;
            }

            final Feed localNews = new Feed(cursor);
			/* Updated if the local copy differs from the remote one */
            return !localNews.equals(remoteNews);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
