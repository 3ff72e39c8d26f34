/*
 * Backs a list with cursor rows: each row gets a new BourseView, which fills itself from the
 * cursor CursorAdapter has already moved to that row. It starts with no cursor, so the list stays
 * empty until one is supplied.
 */
package com.gartatia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.android.ui.views.BourseView;

public class BourseAdapter extends CursorAdapter {

    public BourseAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        BourseView bourseView = (BourseView) view;
        bourseView.setData(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new BourseView(context);
    }
}
