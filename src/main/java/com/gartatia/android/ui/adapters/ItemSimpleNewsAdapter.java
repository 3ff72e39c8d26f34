/*
 * CursorAdapter whose row view and column layout depend on a type fixed at construction. Type 0
 * rows use SearchNewsView, types 1 and 2 use ReadSharedNewsView, and any other type throws when a
 * row view is created or bound. The getters move the adapter's own cursor to a position and read
 * the id or title column that fits the type. They therefore share the cursor position with the
 * adapter's binding.
 */
package com.gartatia.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.android.ui.views.ReadSharedNewsView;
import com.gartatia.android.ui.views.SearchNewsView;

public class ItemSimpleNewsAdapter extends CursorAdapter {
    /**
     * Only 0, 1 and 2 are handled; any other value makes newView and bindView throw
     * IllegalStateException.
     */
    private final int mType;

    public ItemSimpleNewsAdapter(Context context, int type) {
        // Starts with no cursor and flags 0, so no automatic requery; rows appear only once the
        // base class is given a cursor.
        super(context, null, 0);
        mType = type;
    }

    /**
     * Returns the item news (id)
     * @param position Position of item in cursor
     * @return News (id)
     */
    public String getItemNewsId(int position) {
        // Null is returned when no cursor is set or the type is not handled.
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            switch (mType) {
                case 0:
                    // Every handled type keeps the id in column 1.
                    return mCursor.getString(1);
                case 1:
                case 2:
                    return mCursor.getString(1);
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Return the item news (title)
     * @param position Position of item in cursor
     * @return News (title)
     */
    public String getItemNewsTitle(int position) {
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            switch (mType) {
                case 0:
                    // The title sits in column 3 for type 0 but column 5 for types 1 and 2.
                    return mCursor.getString(3);
                case 1:
                case 2:
                    return mCursor.getString(5);
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Returns the news type
     * @return The news type
     */
    public int getItemNewsType() {
        return mType;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Each case must match the view class newView creates for the same type, or the cast
        // fails.
        switch (mType) {
            case 0:
                ((SearchNewsView)view).setData(cursor);
                break;
            case 1:
            case 2:
                ((ReadSharedNewsView)view).setData(cursor);
                break;
            default:
                throw new IllegalStateException("You are trying to display a news type that is not implemented here !");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;
        switch (mType) {
            case 0:
                view = new SearchNewsView(context);
                break;
            case 1:
            case 2:
                // Types 1 and 2 share one view class; ReadSharedNewsView reads their common column
                // layout.
                view = new ReadSharedNewsView(context);
                break;
            default:
                throw new IllegalStateException("You are trying to display a news type that is not implemented here !");
        }
        return view;
    }
}
