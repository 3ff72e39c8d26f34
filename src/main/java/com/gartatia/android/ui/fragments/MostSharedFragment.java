/*
 * Shows a list of feed articles ranked by their share_index, filling in the hooks of
 * SimpleNewsFragment. It gives a loader id, a CursorLoader over the feeds table limited to rows
 * with share_index above -1 in ascending order, and an ItemSimpleNewsAdapter built with 2. On bind
 * it sets the HomeActivity title and selected drawer item. A click posts a FeedArticleClickEvent
 * on BusinessBus with the list position when the connectivity check passes and the fragment is
 * still attached. onStart reports the page through XitiConfig.xitiNavigation.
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

public class MostSharedFragment extends SimpleNewsFragment {

    /**
     * Differs from the most-read list's loader id, so the loaders of the two lists are kept apart.
     */
    protected static final int LOADER_ID_MOST_SHARED_NEWS_LIST = 1403281603;

    public static final String TAG = MostSharedFragment.class.getSimpleName();

    public MostSharedFragment() {
        super();
    }

    public static MostSharedFragment newInstance() {
        return new MostSharedFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        XitiConfig.xitiNavigation(XitiConfig
                .buildPagePath("les_plus_partages", "index", null), "17");
    }

    @Override
    protected void bindView(View v) {
        super.bindView(v);

        if (getActivity() == null && this.isDetached()){
            return;
        }


        ((HomeActivity) getActivity()).changeTitle(getString(R.string.string_drawer_most_shared), R.drawable.icon_drawer_most_shared);
        ((HomeActivity) getActivity()).setDrawerItemSelected(R.id.id_drawer_most_shared);

        // The 2 matches the last argument of the click event posted in onItemClick; the most-read
        // list uses 1 in both places.
        mAdapter = new ItemSimpleNewsAdapter(getActivity(), 2);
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
        return LOADER_ID_MOST_SHARED_NEWS_LIST;
    }

    @Override
    public Loader<Cursor> getCursorLoader() {
        // Rows with share_index of -1 or below are left out; the rest sort ascending, so indexes
        // 3, 1 and 4 come out as 1, 3, 4.
        return new CursorLoader(
                getActivity(),
                GartaTiaJournalContract.FeedsTable.buildFeedsUriList(),
                GartaTiaJournalContract.FeedsTable.PROJ.PROJECTION,
                "share_index>-1",null,
                "feeds.share_index ASC"
        );
    }

    @Override
    public int getDisplayNewsIdAPI() {
        // Fixed id handed to the parent class, returned as it is.
        return 1403181728;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The click is handled only when getConnectivityStateOrLaunchDialog(0) returns true.
        if(getConnectivityStateOrLaunchDialog(0)) {
            // Returns without posting when the fragment has no activity or is detached.
            if(getActivity() == null || this.isDetached()){
                return;
            }

            // The event carries the list position, not the row id, along with the same 2 that was
            // given to the adapter.
            BusinessBus.getInstance().post(new FeedArticleClickEvent(
                    1400856213,
                    null,
                    position,
                    null,
                    null,
                    2
            ));
        }
    }
}
