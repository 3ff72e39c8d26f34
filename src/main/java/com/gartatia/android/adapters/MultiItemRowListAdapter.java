/*
 * Each row is a horizontal LinearLayout holding exactly mItemsPerRow weighted cells; row r covers
 * items r*n to r*n+n-1 of the wrapped adapter. getView reuses a row when the convert view is a
 * LinearLayout with the right child count, asks the wrapped adapter for a view per filled cell,
 * and fills the rest of the last row with invisible plain Views so the cells keep equal widths.
 */
package com.gartatia.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Lays the items of the wrapped adapter side by side, itemsPerRow to a row, with cellSpacing
 * pixels between them. Changes of the wrapped adapter are passed on to the list.
 */
public class MultiItemRowListAdapter extends BaseAdapter {

    private final Context mContext;
    private final ListAdapter mAdapter;
    private final int mItemsPerRow;
    private final int mCellSpacing;

    public MultiItemRowListAdapter(Context context, ListAdapter adapter, int itemsPerRow, int cellSpacing) {
        mContext = context;
        mAdapter = adapter;
        // Clamped to 1 so the division in getCount and the row loops never see zero or a negative
        // count.
        mItemsPerRow = Math.max(itemsPerRow, 1);
        mCellSpacing = cellSpacing;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        // 5 items on rows of 2 give 3 rows, the last one half empty.
        return (mAdapter.getCount() + mItemsPerRow - 1) / mItemsPerRow;
    }

    @Override
    public Object getItem(int position) {
        // A row's item is its first item: with 3 per row, row 2 returns item 6.
        return mAdapter.getItem(position * mItemsPerRow);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids do not follow the wrapped items' own ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A view of another kind, or a row with another child count, is not reused and a fresh row
        // is built.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == mItemsPerRow) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Baseline alignment is off so cells are not shifted to line up their text baselines.
            row.setBaselineAligned(false);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < mItemsPerRow; i++) {
                // These plain View placeholders are swapped for real cells in the loop below.
                row.addView(new View(mContext), cellParams(i));
            }
        }

        for (int i = 0; i < mItemsPerRow; i++) {
            int itemPosition = position * mItemsPerRow + i;
            View cell = row.getChildAt(i);
            View newCell;
            if (itemPosition < mAdapter.getCount()) {
                // An empty cell (a plain View) is never handed to the wrapped adapter for reuse.
                newCell = mAdapter.getView(itemPosition, cell.getClass() == View.class ? null : cell, row);
                newCell.setVisibility(View.VISIBLE);
            } else {
                // An existing placeholder is reused; a real cell left over from a fuller row is
                // replaced, not hidden, so it is never handed back to the wrapped adapter.
                newCell = cell.getClass() == View.class ? cell : new View(mContext);
                // INVISIBLE rather than GONE keeps the cell's weight, so the other cells keep the
                // width they have in a full row.
                newCell.setVisibility(View.INVISIBLE);
            }
            // Only a changed view is swapped in, with fresh params at the same index.
            if (newCell != cell) {
                row.removeViewAt(i);
                row.addView(newCell, i, cellParams(i));
            }
        }
        return row;
    }

    private LinearLayout.LayoutParams cellParams(int index) {
        // Width 0 with weight 1 splits the row equally; spacing goes left of every cell after the
        // first, so 3 cells with 8px spacing leave 16px of gaps.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        if (index > 0) {
            params.leftMargin = mCellSpacing;
        }
        return params;
    }
}
