/*
 * Shows a list of feed articles ranked by their read_index, filling in the hooks of
 * SimpleNewsFragment. It gives the loader id, a CursorLoader over the feeds table limited to rows
 * with read_index above -1 in ascending order, and an ItemSimpleNewsAdapter built with 1. On bind
 * it sets the HomeActivity title and selected drawer item. A click posts a FeedArticleClickEvent
 * on BusinessBus with the list position, but only when the connectivity check passes. onStart
 * reports the page through XitiConfig.xitiNavigation.
 */
package com.gartatia.android.ui.fragments;

import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.models.operation.events.OperationStartedEvent;
import com.gartatia.android.models.views.events.FeedArticleClickEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.adapters.ItemSimpleNewsAdapter;
import com.squareup.otto.Subscribe;

public class MostReadFragment extends SimpleNewsFragment {

    private static final boolean DEBUG_MODE = false;
    /**
     * Differs from the most-shared list's loader id, so the loaders of the two lists are kept
     * apart.
     */
    protected static final int LOADER_ID_MOST_READ_NEWS_LIST = 1403281615;

    public static final String TAG = MostReadFragment.class.getSimpleName();

    public MostReadFragment() {
        super();
    }

    public static MostReadFragment newInstance() {
        return new MostReadFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        XitiConfig.xitiNavigation(XitiConfig
                .buildPagePath("les_plus_lus", "index", null), "18");

    }

    @Override
    protected void bindView(View v) {
        super.bindView(v);

        if (getActivity() == null && this.isDetached()){
            return;
        }

        ((HomeActivity) getActivity()).changeTitle(getString(R.string.string_drawer_most_read), R.drawable.icon_drawer_most_read);
        ((HomeActivity) getActivity()).setDrawerItemSelected(R.id.id_drawer_most_read);

        // The 1 matches the last argument of the click event posted in onItemClick; the
        // most-shared list uses 2 in both places.
        mAdapter = new ItemSimpleNewsAdapter(getActivity(), 1);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

    }

    @Override
    @Subscribe
    public void onOperationStarted(OperationStartedEvent evt) {
        super.onOperationStarted(evt);
    }

    @Override
    @Subscribe
    public void onOperationFinish(OperationFinishedEvent evt) {
        super.onOperationFinish(evt);
    }

    @Override
    public int getLoaderId() {
        return LOADER_ID_MOST_READ_NEWS_LIST;
    }

    @Override
    public Loader<Cursor> getCursorLoader() {
        // Rows with read_index of -1 or below are left out; the rest sort ascending, so indexes 2,
        // 0 and 5 come out as 0, 2, 5.
        return new CursorLoader(
                getActivity(),
                GartaTiaJournalContract.FeedsTable.buildFeedsUriList(),
                GartaTiaJournalContract.FeedsTable.PROJ.PROJECTION,
                "read_index>-1",null,
                "feeds.read_index ASC"
        );
    }

    @Override
    public int getDisplayNewsIdAPI() {
        // Fixed id handed to the parent class, returned as it is.
        return 1398244344;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The event is posted only when getConnectivityStateOrLaunchDialog(0) returns true; it
        // carries the list position, not the row id.
        if(getConnectivityStateOrLaunchDialog(0)) {
            BusinessBus.getInstance().post(new FeedArticleClickEvent(
                    1400856213,
                    null,
                    position,
                    null,
                    null,
                    1
            ));
        }


    }
}
