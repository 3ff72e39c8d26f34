/*
 * Builds the navigation drawer from an array of item keys, resolving each key's view type, label
 * and icon by resource name at runtime. For a key k it reads the integer resource int_k as the row
 * type, the string string_k as the label and the drawable icon_k as the icon. It then hands these
 * to a MenuDrawerItemView according to the type. The same type also decides which rows can be
 * clicked.
 */
package com.gartatia.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartatia.android.R;
import com.gartatia.android.ui.views.MenuDrawerItemView;

public class MenuDrawerAdapter extends BaseAdapter {

    public static final boolean DEBUG_MODE = false;

    private static final String TAG = MenuDrawerAdapter.class.getName();

    /**
     * Row types read from int_ resources must use these values and stay below VIEW_COUNT, because
     * ListView requires types from 0 to getViewTypeCount() minus one.
     */
    public static final int ROW             = 0;
    public static final int PROMO           = 1;
    public static final int CATTITLE        = 2;
    public static final int LAUNCHAPP       = 3;
    public static final int HOME            = 4;
    public static final int SELECTION       = 5;

    private static final String TYPE_PREFIX             = "int_";

    //for dynamic R string & drawable id acquiring
    private static final String DRAWABLE = "drawable";
    private static final String ICON_PREFIX = "icon_";
    private static final String STRING   = "string";
    private static final String INT      = "integer";
    private static final String STRING_PREFIX = "string_";

    private static final int VIEW_COUNT = 6;
    private final Resources mResources;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final String[] mMenuItems;

    public MenuDrawerAdapter(final Context context, final String[] menuItems) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMenuItems = menuItems;
        mResources = mContext.getResources();
    }

    @Override
    public int getCount() {
        return mMenuItems.length;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the array fall back to ROW instead of failing.
        int type = ROW;

        if (position < mMenuItems.length && position >= 0) {

            // For the key home this looks up int_home in the app package. Each key needs such a
            // resource, because getIdentifier returns 0 when none exists and getInteger then
            // throws.
            int typeId = mResources.getIdentifier(TYPE_PREFIX + mMenuItems[position], INT,  mContext.getPackageName());
            type = mResources.getInteger(typeId);

        }

        return type;
    }

    @Override
    public Object getItem(int position) {
        return position < mMenuItems.length && position >= 0 ? mMenuItems[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so items cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        View v = view;

        if ( v == null ) {
            v = newView( parent );
        }

        bindView( v, position );

        return v;
    }

    public View newView( final ViewGroup parent ) {
        // The parent is passed so the layout params are resolved, but the view is not attached,
        // because the ListView adds the returned view itself.
        View view = mInflater.inflate( R.layout.view_item_drawer, parent, false );
        return view;
    }

    public void bindView( final View view, final int position ) {

        MenuDrawerItemView menuDrawerItemView = (MenuDrawerItemView) view;

        int type = getItemViewType(position);

        // A string_ resource is looked up for every key, including PROMO rows that do not use it,
        // so each key needs one.
        String stringType = mResources.getString( mResources.getIdentifier(STRING_PREFIX + mMenuItems[position], STRING,  mContext.getPackageName()) );

        // This may be 0 when no icon_ drawable exists; the value is passed on as is.
        int ressource = mResources.getIdentifier(ICON_PREFIX + mMenuItems[position], DRAWABLE,  mContext.getPackageName());


        switch (type) {
            case ROW:
                menuDrawerItemView.setRowData( stringType, ressource);
                break;
            case PROMO:
                menuDrawerItemView.setPromoData();
                break;
            case CATTITLE:
                menuDrawerItemView.setCatData( stringType );
                break;
            case LAUNCHAPP:
                menuDrawerItemView.setRowData( stringType, ressource);
                break;
            case HOME:
                menuDrawerItemView.setHomeData( stringType, ressource );
                break;
            case SELECTION:
                menuDrawerItemView.setSelectionData( stringType, R.drawable.icon_drawer_selection_selector);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean result = true;

        int type = getItemViewType( position );

        // Only CATTITLE rows are disabled; every other type, including unknown values, stays
        // clickable.
        switch (type) {
            case CATTITLE:
                result = false;
                break;
            case LAUNCHAPP:
                result = true;
                break;
        }

        return result;
    }

}
