/*
 * Concatenates child adapters: each position-based call walks the pieces in order, subtracting
 * each piece's count until the position falls inside one, then forwards the local position. View
 * types are renumbered by giving each piece a block after the types of the pieces before it. One
 * shared observer re-notifies this adapter whenever any piece changes. Positions past the end
 * yield null, -1, IGNORE_ITEM_VIEW_TYPE or false.
 */
package com.gartatia.android.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after the other in a single list. Items, views, view types and
 * enabled states are those of the adapter that holds the position.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> mPieces = new ArrayList<ListAdapter>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        // Registering the shared observer makes a change in this piece refresh the merged list.
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            total += piece.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            // With pieces of 3 and 4 items, position 5 fails here for the first piece, becomes
            // 5-3=2, and maps to item 2 of the second.
            if (position < size) {
                return piece.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.getItemId(position);
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter piece : mPieces) {
            total += piece.getViewTypeCount();
        }
        // At least 1, as ListView needs a positive type count even when there are no pieces.
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            if (position < size) {
                int type = piece.getItemViewType(position);
                // With pieces of 2 and 3 view types, local type 1 in the second piece becomes
                // 2+1=3; negative types such as IGNORE_ITEM_VIEW_TYPE pass through unshifted.
                return (type < 0) ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False so the list asks isEnabled per position, since pieces may hold disabled items.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.isEnabled(position);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : mPieces) {
            int size = piece.getCount();
            if (position < size) {
                // The list recycles views by type, and each piece has its own type block, so
                // convertView comes from this piece's own views.
                return piece.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
