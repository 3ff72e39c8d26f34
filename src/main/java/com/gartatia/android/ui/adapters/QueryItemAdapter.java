package com.gartatia.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.android.R;

/**
 * Simple adapter for previous user query
 */
public class QueryItemAdapter extends CursorAdapter {

    /**
     * Unlike the other adapters here, it takes the initial cursor and requery flag from the
     * caller.
     */
    public QueryItemAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView value = (TextView)view.findViewById(R.id.query_value);
        // Column 1 holds the query text, the same column getQueryValue returns.
        value.setText(cursor.getString(1));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup root) {
        return LayoutInflater.from(context).inflate(R.layout.view_query_item, root, false);
    }

    /**
     * Query value of item identified by its position in Cursor
     * @param position Position in Cursor
     * @return The query value
     */
    public String getQueryValue(int position) {
        String result = null;
        // A position at or past the end returns null instead of reading a stale row.
        if (mCursor != null && position < mCursor.getCount()) {
            mCursor.moveToPosition(position);
            result = mCursor.getString(1);
        }
        return result;
    }
}
