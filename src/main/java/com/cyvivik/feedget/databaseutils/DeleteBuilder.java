package com.cyvivik.feedget.databaseutils;

import android.database.sqlite.SQLiteDatabase;

public class DeleteBuilder extends EditRequestBuilder {

    /**
     * Without a WHERE clause every row of the table goes. Returns the number of rows deleted.
     */
    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, mWhere.getSelection(), mWhere.getArgs());
    }
}
