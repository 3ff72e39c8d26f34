package com.cyvivik.feedget.databaseutils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class UpdateBuilder extends EditRequestBuilder {

    private ContentValues mValues;

    public UpdateBuilder setValues(ContentValues values) {
        mValues = values;
        return this;
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(SQLiteDatabase db) {
        return db.update(mTable, mValues, mWhere.getSelection(), mWhere.getArgs());
    }
}
