/*
 * Pages a cursor of videos into a PagerAdapter, building one TopVideoView per cursor row. Tapping
 * a page posts a VideoClickEvent with that row's id, title and link on the shared BusinessBus.
 * swapCursor replaces the data and notifies the pager, so getCount and later instantiateItem calls
 * read the new cursor. Each page view is also the key object handed back to the pager.
 */
package com.gartatia.android.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.views.TopVideoView;
import com.gartatia.android.ui.views.events.VideoClickEvent;
import com.gartatia.android.utils.MathUtilsGartaTia;

public class HomeVideoAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * Null until swapCursor is called; getCount then reports zero pages.
     */
    private Cursor mCursor;

    public HomeVideoAdapter(Context context) {
        mContext = context;
    }

    @Override public int getCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
        // Stays null when there is no cursor or the position is past its end; no view is added
        // then.
        TopVideoView view = null;
        if (mCursor != null && position < mCursor.getCount()) {
            // Must come before setData and the getString calls, which all read the cursor's
            // current row.
            mCursor.moveToPosition(position);
            view = new TopVideoView(mContext);
            view.setAllBackground(0);
            int padding = MathUtilsGartaTia.dpToPx(mContext, 4);
            view.setPadding(0, padding, 0, 0);
            view.setData(mCursor);
            // cursor columns: 8 = link, 4 = title, 1 = id
            final String link = mCursor.getString(8);
            // Read into finals now because the shared cursor will have moved to other rows by the
            // time a click runs.
            final String title = mCursor.getString(4);
            final String id = mCursor.getString(1);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    BusinessBus.getInstance().post(new VideoClickEvent(id, title, link));
                }
            });
            // Matched by removeView in destroyItem, which gets this same view back as its object.
            container.addView(view);
        }
        return view;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
    }

    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        // Makes the pager call getCount again against the new cursor.
        notifyDataSetChanged();
    }
}
