package com.gartatia.android.adapters;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per cursor row; subclasses build the fragment of a row in getItem.
 */
public abstract class FragmentStatePagerCursorAdapter extends FragmentStatePagerAdapter {

    protected Cursor mCursor;

    public FragmentStatePagerCursorAdapter(Cursor c, FragmentManager fm, Bundle b) {
        super(fm);
        mCursor = c;
    }

    @Override
    public int getCount() {
        return (mCursor != null) ? mCursor.getCount() : 0;
    }

    /**
     * The old cursor is returned, not closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
