/*
 * Turns an issues response into provider operations. parseItem unwraps the "result" object and its
 * "value" array. Each entry becomes an issue row, and each element of its "add_ins" array becomes
 * its own issue-table row plus a link row in the add-in table. Rows already present are updated
 * only when the stored Issue differs from the incoming one, and absent rows are inserted. Every
 * operation goes through the inherited mBatch and authority, and parseItem applies what the batch
 * still holds once the whole array has been walked.
 */
package com.gartatia.android.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.cyvivik.feedget.parsing.io.JsonHandlerApply;
import com.cyvivik.feedget.parsing.io.ProviderParsingUtils;
import com.gartatia.android.models.AddIn;
import com.gartatia.android.models.Issue;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.utils.GartaTiaJournalTimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandlerApplyIssues extends JsonHandlerApply {

    private final static String TAG = JsonHandlerApplyIssues.class.getSimpleName();
    /**
     * Defines the version name to use
     */
    protected final String mNameVersion;

    /**
     * The JSON tag that contains the result or results
     */
    protected static final String TAG_RESULT = "result";

    /**
     * The JSON tag that contains the date
     */
    protected static final String TAG_DATE = "date";

    /**
     * The JSON tag that contains the is free
     */
    protected static final String TAG_IS_FREE = "is_free";

    /**
     * The JSON tag that contains the has right
     */
    protected static final String TAG_HAS_RIGHT = "has_right";

    /**
     * The JSON tag that contains the number
     */
    protected static final String TAG_NUMBER = "number";

    /**
     * The JSON tag that contains the size
     */
    protected static final String TAG_SIZE = "size";

    /**
     * The JSON tag that contains the version
     */
    protected static final String TAG_VERSION = "version";
    /**
     * The JSON tag that contains the add-ins
     */
    protected static final String TAG_ADDIN = "add_ins";
    /**
     * The JSON tag that contains the evdarix id
     */
    protected static final String TAG_MID = "mid";
    /**
     * The JSON tag that contains the price
     */
    protected static final String TAG_PRICE = "price";
    /**
     * The JSON tag that contains the product ids
     */
    protected static final String TAG_PRODUCT_IDS = "product_ids";
    /**
     * The JSON tag that contains the media format
     */
    protected static final String TAG_FORMAT = "format";
    /**
     * The JSON tag that contains the releases
     */
    protected static final String TAG_RELEASES = "releases";

    /**
     * The JSON tag that contains the results
     */
    protected static final String TAG_VALUE = "value";

    /**
     * Every instance targets the same provider authority; nameVersion is written as the "name"
     * column of each top-level issue row but never of add-in rows.
     */
    public JsonHandlerApplyIssues(final String nameVersion) {

        super("com.gartatia.android.provider");

        this.mNameVersion = nameVersion;

    }

    /**
     * Reads the stored row at itemUri and compares it with remoteIssue through Issue.equals.
     * Returns true only when a row exists and differs, so an identical row yields false and no
     * update is queued.
     */
    private static boolean isItemIssueUpdated(final Uri itemUri, final Issue remoteIssue,
                                              final ContentResolver resolver) throws JSONException {
        final Cursor cursor = resolver.query(itemUri,
                GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION, null, null, null);

        try {
            /* If no local copy, the Issue is not treated as updated */
            if (!cursor.moveToFirst()) {
                return false;
            }

            final Issue localIssue = new Issue(cursor);
            /* Updated if the local copy differs from the remote one */
            return !remoteIssue.equals(localIssue);

        } finally {
            // The cursor is closed on every exit, including the early return and any exception
            // from the Issue constructor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Top-level arrays are not handled for issues: nothing is parsed or queued and false is
     * returned.
     */
    @Override
    public boolean parseList(JSONArray results, ContentResolver resolver) throws JSONException {

        return false;
    }

    /**
     * Requires a "result" object, since getJSONObject throws JSONException otherwise. Queues every
     * issue and add-in through the chain below, then applies the remaining batch and returns that
     * call's outcome.
     */
    @Override
    public boolean parseItem(JSONObject results, ContentResolver resolver) throws JSONException {

        if (DEBUG_MODE) {
            Log.d(TAG, "parseItem Retrieved " + results.length() + " more entries.");
        }

        final JSONObject result = results.getJSONObject(TAG_RESULT);

        // The boolean from parseItemResult is always false and is ignored; success is judged only
        // by the batch application.
        parseItemResult(result, resolver);

        return ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch, true);
    }

    /**
     * Requires a "value" array under results; returns a constant false regardless of how many
     * entries were queued.
     */
    public boolean parseItemResult(JSONObject results, ContentResolver resolver)
            throws JSONException {

        if (DEBUG_MODE) {
            Log.d(TAG, "parseValue Retrieved " + results.length() + " more entries.");
        }

        final JSONArray value = results.getJSONArray(TAG_VALUE);
        parseListValue(value, resolver);
        return false;
    }

    public void parseListValue(JSONArray results, ContentResolver resolver) throws JSONException {

        if (DEBUG_MODE) {
            Log.d(TAG, "parseValueList Retrieved " + results.length() + " more entries.");
        }


        // An entry without "mid" throws and stops the loop; operations from earlier entries stay
        // in mBatch.
        for (int i = 0; i < results.length(); i++) {
            final JSONObject result = results.getJSONObject(i);
            parseItemValue(result, resolver);
        }
    }

    /**
     * Queues the issue row keyed by its mid first, then walks "add_ins". For each add-in the same
     * insert-or-update logic runs on the issue table, followed by an unconditional insert of the
     * issue/add-in link.
     */
    public void parseItemValue(JSONObject results, ContentResolver resolver) throws JSONException {

        final String mid = results.getString(TAG_MID);

        final Uri requestUri = GartaTiaJournalContract.IssuesTable.buildIssuesUri(mid);

        final ContentValues values = createContentValuesIssueFromJSON(results);

        insertContentValues(requestUri, values, resolver);

        if (DEBUG_MODE) {
            Log.d(TAG, "parseValueItem Retrieved " + results.length() + " more entries.");
        }

        // A missing "add_ins" key adds no add-in rows, the same as an empty array.
        if (results.has(TAG_ADDIN)) {

            final JSONArray addInArray = results.getJSONArray(TAG_ADDIN);
            for (int j = 0; j < addInArray.length(); j++) {

                final JSONObject addInResults = addInArray.getJSONObject(j);

                final String midAddIn = addInResults.getString(TAG_MID);

                final Uri requestUriAddin = GartaTiaJournalContract.IssuesTable.buildIssuesUri(midAddIn);

                final ContentValues valuesAddIn = createAddinFromJSON(addInResults);
                insertContentValues(requestUriAddin, valuesAddIn, resolver);
                //Insert the relation
                final ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(GartaTiaJournalContract.AddInTable.CONTENT_URI);

                // The link row holds the parent mid and the add-in mid. It is inserted without any
                // existence check, so parsing the same response again queues the link again.
                AddIn addIn = new AddIn();
                addIn.setMIDIssue(mid);
                addIn.setMIDAddIn(midAddIn);
                // Add-ins without a version are publicity
                if (addInResults.has(TAG_VERSION)) {
                    addIn.setIsPublicity(0);
                } else {
                    addIn.setIsPublicity(1);
                }

                builder.withValues(addIn.toContentValues());
                ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver, mBatch, false, builder.build());

            }

        }
    }

    /**
     * Builds an update at itemUri when a row exists there, and otherwise an insert into the issues
     * content URI. An update is queued only if isItemIssueUpdated finds a difference.
     */
    private void insertContentValues(Uri itemUri, ContentValues values, ContentResolver resolver) throws JSONException {
        final ContentProviderOperation.Builder builder;
        final boolean isItemExisting;
        boolean addToBatch;

        isItemExisting = ProviderParsingUtils.isRowExisting(itemUri,
                GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION, resolver);
        addToBatch = false;
        if (isItemExisting) {
            builder = ContentProviderOperation.newUpdate(itemUri);
            // When the stored row matches, addToBatch stays false and the update builder is
            // dropped without ever being built.
            if (isItemIssueUpdated(itemUri, new Issue(values), resolver)) {
                addToBatch = true;
            }

        } else {
            builder = ContentProviderOperation
                    .newInsert(GartaTiaJournalContract.IssuesTable.CONTENT_URI);
            addToBatch = true;
        }
        if (addToBatch) {
            builder.withValues(values);
        }
        if (addToBatch) {
            ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver, mBatch, false, builder.build());
        }
    }

    /**
     * Maps one issue entry to columns. "mid" and "price" are required because getString throws
     * when they are absent; the rest are optional. Flags use -1 for absent, 1 for true and 0 for
     * false, e.g. {"is_free": false} with no "has_right" gives is_free 0 and has_right -1.
     */
    private ContentValues createContentValuesIssueFromJSON(JSONObject results)
            throws JSONException {
        final ContentValues values = new ContentValues();

        values.put("evdarix_id", results.getString(TAG_MID));
        values.put("name", mNameVersion);

        values.put("price", results.getString(TAG_PRICE));

        // Only the first product id is stored; an empty array leaves product_id unset.
        if (results.has(TAG_PRODUCT_IDS)) {
            final JSONArray productIds = results.getJSONArray(TAG_PRODUCT_IDS);
            if (productIds != null && productIds.length() > 0) {
                values.put("product_id", productIds.getString(0));
            }
        }

        if (results.has(TAG_DATE)) {
            final String date = results.getString(TAG_DATE);
            // The date string is stored as the value returned by dateToMillis; without a date key
            // the column is left out rather than set to zero.
            values.put("date", GartaTiaJournalTimeUtil.dateToMillis(date));
        }

        // A missing number is stored as -1.
        int number = -1;
        if (results.has(TAG_NUMBER)) {
            number = results.getInt(TAG_NUMBER);
        }
        values.put("number", number);

        int is_free = -1;
        if (results.has(TAG_IS_FREE)) {
            if (results.getBoolean(TAG_IS_FREE)) {
                is_free = 1;
            } else {
                is_free = 0;
            }
        }
        values.put("is_free", is_free);

        // size always gets a value: the matching release's size or 0.
        values.put("size", getSizeIssueFromRelease(results));

        int has_right = -1;
        if (results.has(TAG_HAS_RIGHT)) {
            if (results.getBoolean(TAG_HAS_RIGHT)) {
                has_right = 1;
            } else {
                has_right = 0;
            }
        }
        values.put("has_right", has_right);
        return values;
    }

    /**
     * Same mapping as for issues but without name, price and product_id, so this handler never
     * writes those columns for an add-in row; "mid" is still required.
     */
    private ContentValues createAddinFromJSON(JSONObject results)
            throws JSONException {
        final ContentValues values = new ContentValues();

        values.put("evdarix_id", results.getString(TAG_MID));
        if (results.has(TAG_DATE)) {
            final String date = results.getString(TAG_DATE);
            values.put("date", GartaTiaJournalTimeUtil.dateToMillis(date));
        }

        int number = -1;
        if (results.has(TAG_NUMBER)) {
            number = results.getInt(TAG_NUMBER);
        }
        values.put("number", number);

        int is_free = -1;
        if (results.has(TAG_IS_FREE)) {
            if (results.getBoolean(TAG_IS_FREE)) {
                is_free = 1;
            } else {
                is_free = 0;
            }
        }
        values.put("is_free", is_free);

        values.put("size", getSizeIssueFromRelease(results));

        int has_right = -1;
        if (results.has(TAG_HAS_RIGHT)) {
            if (results.getBoolean(TAG_HAS_RIGHT)) {
                has_right = 1;
            } else {
                has_right = 0;
            }
        }
        values.put("has_right", has_right);
        return values;
    }

    /**
     * Returns the "size" of the first release whose "format" equals the literal below, scanning in
     * array order. Returns 0 when "releases" is absent, when no release matches, or when any JSON
     * lookup fails, including a matching release without an integer size. The exception is
     * printed, not rethrown.
     */
    private int getSizeIssueFromRelease(JSONObject results) {
        if (results.has(TAG_RELEASES)) {
            final JSONArray arrayReleases;
            try {
                arrayReleases = results.getJSONArray(TAG_RELEASES);

                for (int i = 0; i < arrayReleases.length(); i++) {
                    final JSONObject itemRelease = arrayReleases.getJSONObject(i);

                    if (itemRelease.has(TAG_FORMAT)) {
                        if ("x-ml-pdf".equals(itemRelease.getString(TAG_FORMAT))) {

                            return itemRelease.getInt(TAG_SIZE);
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }
}
