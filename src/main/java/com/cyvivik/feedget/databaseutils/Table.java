package com.cyvivik.feedget.databaseutils;

/**
 * A table of a FROM clause, with an optional alias.
 */
public class Table {

    private final String mSql;

    public Table(String name) {
        mSql = name;
    }

    public Table(String name, String alias) {
        mSql = name + " AS " + alias;
    }

    String toSql() {
        return mSql;
    }
}
