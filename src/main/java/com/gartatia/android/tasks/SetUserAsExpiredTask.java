/*
 * On a background thread, reads the first row of the user table and resets it to type 3, with
 * paywall unlocked set to 0 and both dates set to 0. It stores 5 under ARTICLE_MAX_READ and writes
 * the row back. With no user row, nothing changes; the result is always null.
 */
package com.gartatia.android.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.gartatia.android.models.User;
import com.gartatia.android.providers.GartaTiaJournalContract;

public class SetUserAsExpiredTask extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;

    public SetUserAsExpiredTask(Context context) {
        mContext = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
       ContentResolver cr = mContext.getContentResolver();

        Cursor cursor = cr.query(GartaTiaJournalContract.UserTable.CONTENT_URI, GartaTiaJournalContract.UserTable.PROJ.PROJECTION, null ,null,null);

        // Only the first row is read, but the update passes no selection, so these values go to
        // every row the provider matches for the table URI.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            User existingUser = new User(cursor);

            existingUser.setType(3);
            existingUser.setPaywallUnlocked(0);
            existingUser.setStartDate(0L);
            existingUser.setEndDate(0L);

            // The preference changes only when a user row exists.
            SharedPreferences settings = mContext.getSharedPreferences("ARTICLE_PREFS", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("ARTICLE_MAX_READ", 5);
            editor.commit();

            cr.update(GartaTiaJournalContract.UserTable.CONTENT_URI, existingUser.toContentValues(), null, null);
        }

        if (cursor != null) {
            cursor.close();
        }

        return null;
    }
}
