/*
 * Backs a list with cursor rows, building an IssuesItemView per row and binding it with a
 * connectivity flag set from outside through setConnectivityState.
 */
package com.gartatia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.android.ui.views.IssuesItemView;

public class IssuesAdapter extends CursorAdapter {
    protected static final boolean DEBUG_MODE = false;
    private boolean mHasConnectivity;

    public IssuesAdapter(final Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return new IssuesItemView(context);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        IssuesItemView newView = (IssuesItemView) view;
        newView.setData(cursor, mHasConnectivity);
    }

    public void setConnectivityState(boolean hasConnectivity) {
        this.mHasConnectivity = hasConnectivity;
        // Rebinding the visible rows pushes the new flag into views that already exist, since rows
        // only read it in bindView.
        this.notifyDataSetChanged();
    }
}
