package com.cyvivik.feedget.databaseutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a SELECT on a table or join. Without columns every column is read.
 */
public class SelectBuilder {

    private Table mTable;
    private final WhereClause mWhere = new WhereClause();
    private final List<String> mColumns = new ArrayList<String>();
    private String mOrderBy;

    public SelectBuilder table(Table table) {
        mTable = table;
        return this;
    }

    public SelectBuilder where(String selection, String... selectionArgs) {
        mWhere.add(selection, selectionArgs);
        return this;
    }

    public SelectBuilder addColumns(String... columns) {
        if ( columns != null ) {
            mColumns.addAll(Arrays.asList(columns));
        }
        return this;
    }

    public SelectBuilder orderBy(String orderBy) {
        mOrderBy = TextUtils.isEmpty(orderBy) ? null : orderBy;
        return this;
    }

    public Cursor select(SQLiteDatabase db) {
        final String[] columns = mColumns.isEmpty() ? null : mColumns.toArray(new String[mColumns.size()]);
        return db.query(mTable.toSql(), columns, mWhere.getSelection(), mWhere.getArgs(), null, null, mOrderBy);
    }
}
