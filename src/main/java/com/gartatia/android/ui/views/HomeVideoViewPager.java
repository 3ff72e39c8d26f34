/*
 * ViewPager that loads its own video list. The constructor installs a HomeVideoAdapter, and while
 * the pager is attached to a GenericActivity it runs a CursorLoader on the top-video table and
 * swaps each result into the adapter. The loader is started on attach and destroyed on detach. A
 * host that is not a GenericActivity gets no loader, so the adapter never receives a cursor.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.gartatia.android.R;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.ui.activities.GenericActivity;
import com.gartatia.android.ui.adapters.HomeVideoAdapter;

/**
 * Sous classe de {@link ViewPager} pour récupérer elle-même ses données.
 */
public class HomeVideoViewPager extends ViewPager implements LoaderManager.LoaderCallbacks<Cursor> {

    private final HomeVideoAdapter mAdapter;

    /**
     * Fixed id within the activity's LoaderManager; another loader using the same id in that
     * activity would be reused by initLoader instead of this query.
     */
    private static final int LOADER_ID_VIDEOS = 207141007;

    public HomeVideoViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new HomeVideoAdapter(context);
        setAdapter(mAdapter);
        setBackgroundResource(R.color.home_video_gray);
    }

    @Override
    protected void onAttachedToWindow() {
        // initLoader reuses a live loader with this id, so attaching again delivers its last
        // cursor instead of starting a new query.
        if (getContext() != null && getContext() instanceof GenericActivity) {
            ((GenericActivity) getContext()).getSupportLoaderManager().initLoader(LOADER_ID_VIDEOS, null, this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Destroying the loader on detach releases its data, and onLoaderReset then clears the
        // adapter.
        if (getContext() != null && getContext() instanceof GenericActivity) {
            ((GenericActivity) getContext()).getSupportLoaderManager().destroyLoader(LOADER_ID_VIDEOS);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        Loader<Cursor> loader = null;
        switch (id) {
        case LOADER_ID_VIDEOS: {
            // The sort clause also carries LIMIT 4 after ordering by position.
            final String sortOrder = "top_video.position ASC LIMIT 4";
            loader = new CursorLoader(getContext(), GartaTiaJournalContract.TopVideoTable.CONTENT_URI, GartaTiaJournalContract.TopVideoTable.PROJ.PROJECTION, null, null, sortOrder);
        } break;

        default:
            break;
        }
        // Null for any id other than the video loader, which is the only one this pager starts.
        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        switch (loader.getId()) {
        case LOADER_ID_VIDEOS:
            // Hands the loaded cursor to the adapter so the pages reflect the new rows.
            mAdapter.swapCursor(cursor);
            break;

        default:
            break;
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        switch (loader.getId()) {
        case LOADER_ID_VIDEOS:
            // Null drops the adapter's reference before the loader releases the old cursor.
            mAdapter.swapCursor(null);
            break;

        default:
            break;
        }
    }
}
