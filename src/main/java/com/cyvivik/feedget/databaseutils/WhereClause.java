package com.cyvivik.feedget.databaseutils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Selections joined with AND, each in parentheses, and their arguments in the order they came.
 */
final class WhereClause {

    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();

    void add(String selection, String... selectionArgs) {
        if ( TextUtils.isEmpty(selection) ) {
            return;
        }
        if ( mSelection.length() > 0 ) {
            mSelection.append(" AND ");
        }
        mSelection.append('(').append(selection).append(')');
        if ( selectionArgs != null ) {
            mArgs.addAll(Arrays.asList(selectionArgs));
        }
    }

    String getSelection() {
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    String[] getArgs() {
        return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
    }
}
