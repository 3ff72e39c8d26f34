package com.cyvivik.feedget.databaseutils;

/**
 * Table and WHERE clause of an UPDATE or a DELETE.
 */
public abstract class EditRequestBuilder {

    protected String mTable;
    protected final WhereClause mWhere = new WhereClause();

    public EditRequestBuilder table(String tableName) {
        mTable = tableName;
        return this;
    }

    public EditRequestBuilder where(String selection, String... selectionArgs) {
        mWhere.add(selection, selectionArgs);
        return this;
    }
}
