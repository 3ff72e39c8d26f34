package com.gartatia.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.android.ui.views.MenuDrawerCategoryView;

/**
 * Adapter for the menu's categories view
 */
public class DrawerCategoryAdapter extends CursorAdapter {
    private final Context mContext;
    /** Switch visibility : 8 (Gone) / 0 (Visible) */
    private int mVisibility = 0;

    /**
     * Starts with no cursor, so rows appear only once one is swapped in. Flags 0 turn off
     * auto-requery and content-observer registration.
     */
    public DrawerCategoryAdapter(Context context) {
        super(context, null, 0);
        mContext = context;
    }

    /**
     * Visibility is reapplied on every bind, so recycled views always take the latest value.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((MenuDrawerCategoryView) view).setData(cursor);
        ((MenuDrawerCategoryView) view).setSwitchVisibility(mVisibility);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new MenuDrawerCategoryView(mContext);
    }

    /**
     * Use this method to federate the visibility of the switches. <br />
     * Only hide or show : {@link android.view.View#VISIBLE} or {@link android.view.View#GONE}
     * @param visibility The visibility for the switches
     */
    public void switchesVisibility(int visibility) {
        // Only stores the value. Rows already on screen change on their next bind, for example
        // after notifyDataSetChanged.
        mVisibility = visibility;
    }
}
