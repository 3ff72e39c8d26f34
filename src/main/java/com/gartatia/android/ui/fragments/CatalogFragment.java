/*
 * Shows the user's journal issues in a list, with a header holding the newest issue of one named
 * publication and a promo banner. Two cursor loaders query the issues table: one for that latest
 * issue, shown in the header, and one for all other named issues by date, shown in the list.
 * onLoadFinished picks between the list and the empty view from both results. refreshData starts
 * GartaTiaJournalService when connected and a timeout or force allows. Bus events stop the refresh
 * spinner, reload after other operations and update the banner and adapters on user change.
 */
package com.gartatia.android.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gartatia.android.R;
import com.gartatia.android.adapters.IssuesAdapter;
import com.gartatia.android.adapters.MultiItemRowListAdapter;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.models.operation.events.OperationStartedEvent;
import com.gartatia.android.models.operation.events.UserChangedEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.views.BannerEchosLiveView;
import com.gartatia.android.ui.views.BannerPromoView;
import com.gartatia.android.ui.views.LastIssueView;
import com.gartatia.android.utils.DataTimeUtils;
import com.squareup.otto.Subscribe;

/**
 * Fragment which represents the users current journals
 */
public class CatalogFragment extends GartaTiaPtrJournalFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final boolean DEBUG_MODE = false;

    public static final String TAG = CatalogFragment.class.getSimpleName();
    public static final int ID_API_OPEN_ISSUE = 1397218694;

    /** List of loaders */
    private static final int LOADER_ID_ISSUES_LIST = 1303271657;
    /**
     * These ids only need to be distinct within this fragment; onCreateLoader, onLoadFinished and
     * onLoaderReset all dispatch on them.
     */
    private static final int LOADER_ID_ISSUES_LIST_MAX = 1397049413;

    /** Adapters */
    private IssuesAdapter mAdapter;

    /** List of views */
    protected RelativeLayout mContainerView;
    protected BannerEchosLiveView mBannerEchosLive;
    protected ListView mListView;
    /**
     * Header view for the newest issue, fed by the LOADER_ID_ISSUES_LIST_MAX results.
     */
    protected LastIssueView mLastIssueView;
    protected BannerPromoView mBannerPromo;

    /**
     * Shown when the list query is empty and no latest issue was found.
     */
    private View mViewEmpty;
    /**
     * Set when the publication fetch starts, so only a finish that follows a seen start stops the
     * spinner.
     */
    protected boolean mIsWebServicePublicationLoading = false;
    /**
     * Whether the latest-issue query returned rows; it lets the list stay visible with only its
     * header when the other query is empty.
     */
    private boolean mHasLastIssue = false;

    /**
     * Create a new instance of CatalogFragment
     *
     * @return A new CatalogFragment created.
     */
    public static CatalogFragment newInstance() {
        CatalogFragment fragment = new CatalogFragment();
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registered here, after onCreateView has created mAdapter, mViewEmpty and the header that
        // onLoadFinished writes to.
        super.onActivityCreated(savedInstanceState);
        // Init loader
        initLoader(LOADER_ID_ISSUES_LIST, null, this);
        initLoader(LOADER_ID_ISSUES_LIST_MAX, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).changeTitle(null, R.drawable.logo_les_echos);
        ((HomeActivity) getActivity()).setDrawerItemSelected(R.id.id_drawer_journal);

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_catalog, container, false);
        bindView(fragmentView);

        mListView = (ListView) fragmentView.findViewById(R.id.grid_journal);
        // Inflated against the list for layout params but not attached, so it can be added as the
        // list's header.
        View fragmentViewHeader = inflater.inflate(R.layout.fragment_catalog_header, mListView, false);
        mContainerView = (RelativeLayout) fragmentView.findViewById(R.id.home_container);
        mLastIssueView = (LastIssueView) fragmentViewHeader.findViewById(R.id.liv_journal);
        mBannerEchosLive = (BannerEchosLiveView) fragmentView.findViewById(R.id.banner_echos_live);
        mBannerPromo = (BannerPromoView) fragmentViewHeader.findViewById(R.id.tv_promo);

        // create adapter
        mAdapter = new IssuesAdapter(getActivity());
        // The list shows the row adapter, not mAdapter directly; mAdapter still receives the
        // cursors and state changes.
        MultiItemRowListAdapter rowAdapter = new MultiItemRowListAdapter(getActivity(), mAdapter, 2, 0);

        // Added before setAdapter, which older ListView versions require for header views.
        mListView.addHeaderView(fragmentViewHeader);
        mListView.setAdapter(rowAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // nothing to do here ...
            }

            /**
             * Disable PTR if first item is not on top
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stays false while the list has no children, which keeps pull-to-refresh
                // disabled.
                boolean enable = false;
                if(mListView != null && mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible at its exact position
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                // Refresh is enabled only when the first row's top is exactly at the list top and
                // the device is connected; scrolled by one pixel, getTop() is -1 and it is
                // disabled.
                mSwipeRefreshLayout.setEnabled(!enable || !getConnectivityState() ? false : true);
            }
        });

        mViewEmpty = fragmentView.findViewById(R.id.view_empty);

        // broadcast connection state to adapters
        broadcastConnectionState();

        return fragmentView;
    }

    /**
     * Refresh Promo View (hidden for user types 1 and 2)
     */
    private void refreshPromoBanner() {
        // Guests and type 0 users see the sign-in banner below 4 uses and the subscribe banner
        // from 4 on. Types 1 and 2 hide the banner and type 3 always gets the subscribe banner.
        // For example, a use count of 3 gives sign-in and 4 gives subscribe.
        if (getUser() == null) {
            // Banner when user is not connected
            mBannerPromo.setVisibility(View.VISIBLE);
            if (getApplicationUseCount() < 4) {
                mBannerPromo.setData(BannerPromoView.BannerType.SIGN_IN, "Je_minscris_Mode_Grid", BannerPromoView.BannerOrigin.FROM_CATALOG);
            } else {
                mBannerPromo.setData(BannerPromoView.BannerType.SUBSCRIBE, "Je_mabonne_Mode_Grid", BannerPromoView.BannerOrigin.FROM_CATALOG);
            }
        } else {
            switch (getUser().getType()) {
                case 0:
                    mBannerPromo.setVisibility(View.VISIBLE);
                    if (getApplicationUseCount() < 4) {
                        mBannerPromo.setData(BannerPromoView.BannerType.SIGN_IN, "Je_minscris_Mode_Grid", BannerPromoView.BannerOrigin.FROM_CATALOG);
                    } else {
                        mBannerPromo.setData(BannerPromoView.BannerType.SUBSCRIBE, "Je_mabonne_Mode_Grid", BannerPromoView.BannerOrigin.FROM_CATALOG);
                    }
                    break;
                case 1:
                case 2:
                    mBannerPromo.setVisibility(View.GONE);
                    break;
                case 3:
                    mBannerPromo.setVisibility(View.VISIBLE);
                    mBannerPromo.setData(BannerPromoView.BannerType.SUBSCRIBE, "Je_mabonne_Mode_Grid", BannerPromoView.BannerOrigin.FROM_CATALOG);
                    break;
                // Other types leave the banner's visibility and content as they were.
                default:
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start so the banner matches the current user; refreshData(false) still
        // honours the timeout.
        refreshPromoBanner();
        refreshData(false);
    }

    @Override
    public void onDestroy() {
        // Both loaders are destroyed before the base class is torn down.
        destroyLoader(LOADER_ID_ISSUES_LIST);
        destroyLoader(LOADER_ID_ISSUES_LIST_MAX);
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean refreshData(boolean force) {
        boolean started = false;
        // Offline, nothing starts, false is returned and the refreshing state is left as it was.
        if (getConnectivityState()) {

            // Empty for guests and non-members; the same value feeds the timeout check and the
            // service request.
            String mId = "";
            if (getUser() != null && getUser().isMember()) {
                mId = getUser().getMId();
            }

            // force skips the timeout check; otherwise DataTimeUtils decides, keyed by this
            // operation id and the member id.
            if (force || DataTimeUtils.isTimeOutRefresh(getActivity().getApplicationContext(), "1303121055", mId)) {

                Intent intent = new Intent(getActivity(), GartaTiaJournalService.class);
                // The same operation id is matched in onOperationStarted and onOperationFinished.
                intent.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1303121055);
                intent.putExtra("mid", mId);
                getActivity().startService(intent);
                // The spinner turned on here is turned off by stopRefreshing when the operation
                // finishes.
                setActivityRefreshingState(true);
                started = true;

            } else {
                // stop refresh layout
                setActivityRefreshingState(false);
            }
        }
        // True only when a service request was actually sent.
        return started;
    }

    /* Subscribe */

    @Subscribe
    public void onUserChanged(UserChangedEvent evt) {
        // The banner depends on the user type; broadcastUserState then redraws the adapters and
        // forces a reload.
        refreshPromoBanner();
        broadcastUserState();
    }

    @Subscribe
    public void onOperationStarted(OperationStartedEvent evt) {
        switch (evt.getIdApi()) {
            case 1303121055:
                mIsWebServicePublicationLoading = true;
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onOperationFinished(OperationFinishedEvent evt) {
        switch (evt.getIdApi()) {
            case 1303121055:
                // A finish with no matching start seen here leaves the spinner untouched.
                if (mIsWebServicePublicationLoading) {
                    mIsWebServicePublicationLoading = false;
                    stopRefreshing();

                }
                break;
            // Either of these finished operations forces a reload that ignores the timeout.
            case 1406191456:
            case 1406191457:
                refreshData(true);
                break;
            default:
                break;
        }
    }

    /* Data loader */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            // The subquery finds the newest issue of the named publication, which this query
            // leaves out. Every other issue with a name is returned, newest first.
            case LOADER_ID_ISSUES_LIST:
                /**
                 * In this case, exclude the latest Les Echos issue
                 */
                loader = new CursorLoader(getActivity(),
                        GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION,
                        "evdarix_id != (SELECT evdarix_id FROM issues WHERE name = 'Les Echos' ORDER BY date DESC LIMIT 1 ) AND name NOT NULL",
                        null,
                        "issues.date DESC");
                break;
            // Returns the named publication's rows at its maximum date; several rows come back if
            // they share that date.
            case LOADER_ID_ISSUES_LIST_MAX:
                /**
                 * In this case, only the latest Les Echos issue
                 */
                loader = new CursorLoader(getActivity(),
                        GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION_MAX_DATE,
                        "name = 'Les Echos' AND date = (SELECT MAX(date) date FROM issues WHERE name = 'Les Echos')",
                        null,
                        null);
                break;
            default:
                break;
        }
        // Null for any id not handled above.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        switch (id) {
            case LOADER_ID_ISSUES_LIST:
                // A null or empty result shows the empty view unless the header has the newest
                // issue, and leaves the adapter's previous cursor in place.
                if (cursor != null && cursor.getCount() > 0) {
                    mAdapter.swapCursor(cursor);
                    mViewEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mViewEmpty.setVisibility(mHasLastIssue ? View.GONE : View.VISIBLE);
                    mListView.setVisibility(mHasLastIssue ? View.VISIBLE : View.GONE);
                }
                break;
            case LOADER_ID_ISSUES_LIST_MAX:
                // The header is given the cursor even when it is null or empty; mHasLastIssue then
                // records whether it had rows.
                mLastIssueView.setData(cursor);
                mHasLastIssue = cursor != null && cursor.getCount() > 0;
                // Only switches to the list; when no latest issue exists, the other loader's
                // result decides what is shown, whichever loader finishes first.
                if (mHasLastIssue) {
                    mViewEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        switch (id) {
            case LOADER_ID_ISSUES_LIST:
                // On reset the loader's cursor is going away, so each consumer drops its reference
                // to it.
                mAdapter.swapCursor(null);
                break;
            case LOADER_ID_ISSUES_LIST_MAX:
                mLastIssueView.setData(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectivityRestored() {
        super.onConnectivityRestored();
        // The new state is pushed to the views first; the refresh then still honours the timeout.
        broadcastConnectionState();
        refreshData(false);
    }

    @Override
    public void onConnectivityLost() {
        super.onConnectivityLost();
        // No refresh is attempted while offline.
        broadcastConnectionState();
    }

    /* Private methods */

    /**
     * Broadcast connection state to adapters
     */
    private void broadcastConnectionState() {
        // Both are null until onCreateView runs, so connectivity callbacks arriving earlier are
        // skipped.
        if (mAdapter != null) {
            mAdapter.setConnectivityState(getConnectivityState());
        }
        if (mLastIssueView != null) {
            mLastIssueView.refreshConnectionState(getConnectivityState());
        }
    }

    /**
     * Broadcast user state to adapters
     */
    private void broadcastUserState() {
        if (mAdapter != null) {
            // Redraws rows so user-dependent content is rebound without a new cursor.
            mAdapter.notifyDataSetChanged();
        }
        if (mLastIssueView != null) {
            mLastIssueView.notifyDataSetChanged();
        }

        // refresh journals
        refreshData(true);
    }
}
