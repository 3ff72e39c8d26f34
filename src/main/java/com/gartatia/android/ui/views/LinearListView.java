/*
 * Makes a LinearLayout act as a list that does not scroll or recycle. setAdapter registers a
 * DataSetObserver, and populate rebuilds every child view from the adapter on each change or
 * invalidation.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every row of an adapter, without scrolling, and lays them out again
 * whenever the adapter's data changes.
 */
public class LinearListView extends LinearLayout {

    private ListAdapter mAdapter;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The observer moves from the old adapter to the new one, so a replaced adapter no longer
     * triggers rebuilds. A null adapter leaves the layout empty.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        populate();
    }

    private void populate() {
        // Every row is created again with no convertView, so each data change costs one getView
        // call per row.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            addView(mAdapter.getView(i, null, this));
        }
    }
}
