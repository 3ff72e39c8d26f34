package com.gartatia.android.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gartatia.android.providers.GartaTiaJournalContract;

/**
 * Records a search query in the history table. A repeated query moves to the newest position, and
 * the table is trimmed towards MAX_ITEM rows.
 */
public class AddQueryHistoryTask extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final String mQuery;
    private final String[] mSelectionArgs;

    // The history is limited to MAX_ITEM elements
    private static final int MAX_ITEM = 10;

    public AddQueryHistoryTask(Context context, String query) {
        mContext = context;
        mQuery = query;
        mSelectionArgs = new String[]{mQuery};
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A null context or an empty query skips all work, but the task still returns 1.
        if (mContext != null && !TextUtils.isEmpty(mQuery)) {
            ContentResolver cr = mContext.getContentResolver();

            // If the query is already in the table, we delete it (we will insert a new item)
            Uri item = itemAlreadyExists(cr, mSelectionArgs);
            // Deleting the old row before the insert gives a repeated query a new, higher _id, so
            // it sorts as the newest entry.
            if (item != null) {
                cr.delete(item, null, null);
            }

            // Insert in the table as a new item
            ContentValues values = new ContentValues();
            values.put("value", mQuery);
            cr.insert(GartaTiaJournalContract.QueryTable.CONTENT_URI, values);

            // Runs after the insert, so the count includes the row just added.
            cleanTable(cr);
        }

        return 1;
    }

    /**
     * Verify if a query is already in the table
     *
     * @param cr content resolver
     * @param selectionArgs WHERE clause arguments for ContentResolver
     * @return query Uri if exists otherwise null
     */
    private Uri itemAlreadyExists(ContentResolver cr, String[] selectionArgs) {
        Uri item = null;

        Cursor c = cr.query(GartaTiaJournalContract.QueryTable.CONTENT_URI,
                GartaTiaJournalContract.QueryTable.PROJ.PROJECTION, "value=?",
                selectionArgs, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Column 0 of the projection is used as the row id for the item Uri.
                String id = c.getString(0);
                item = GartaTiaJournalContract.QueryTable.buildQueryUriItem(id);
            }
            c.close();
        }

        return item;
    }

    /**
     * When the number of query elements exceeds MAX_ITEM elements, delete the last
     *
     * @param cr content resolver
     */
    private void cleanTable(ContentResolver cr) {
        // Verify the number of elements
        Cursor c = cr.query(GartaTiaJournalContract.QueryTable.CONTENT_URI,
                GartaTiaJournalContract.QueryTable.PROJ.PROJECTION, null, null,
                "query._id DESC");
        if (c != null) {
            // Rows are sorted by _id descending, so the last one is the oldest. Only one row is
            // removed per call, e.g. 11 rows become 10.
            if (c.getCount() > MAX_ITEM) {
                c.moveToLast();
                String id = c.getString(0);
                cr.delete(GartaTiaJournalContract.QueryTable.buildQueryUriItem(id), null, null);
            }
        }

        // Clean up
        if (c != null) {
            c.close();
        }
    }
}
