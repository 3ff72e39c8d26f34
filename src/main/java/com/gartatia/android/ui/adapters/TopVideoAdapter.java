package com.gartatia.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.android.ui.views.TopVideoView;

/**
 * {@link android.support.v4.widget.CursorAdapter} for the top videos.
 */
public class TopVideoAdapter extends CursorAdapter {
    /**
     * Kept so newView builds views with the constructor context rather than the one passed to it.
     */
    private final Context mContext;

    /**
     * Creates a new {@link com.gartatia.android.ui.adapters.TopVideoAdapter}.
     *
     * @param context Current context
     */
    public TopVideoAdapter(Context context) {
        super(context, null, 0);
        mContext = context;
    }

    /**
     * Returns the url of the selected media
     * @param position Position of media selected
     * @return The link url
     */
    public String getItemMediaLink(int position) {
        // Each getter moves the shared cursor and returns null without one. Link is column 8,
        // title 4 and id 1, the same layout HomeVideoAdapter reads.
        String result = null;
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            result = mCursor.getString(8);
        }
        return result;
    }

    /**
     * Returns the title of news media selected
     * @param position Position of media selected
     * @return The title
     */
    public String getItemMediaTitle(int position) {
        String result = null;
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            result = mCursor.getString(4);
        }
        return result;
    }

    /**
     * Returns the media id from column 1, or null when there is no cursor.
     */
    public String getItemMediaId(int position) {
        String result = null;
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            result = mCursor.getString(1);
        }
        return result;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TopVideoView)view).setData(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new TopVideoView(mContext);
    }
}
