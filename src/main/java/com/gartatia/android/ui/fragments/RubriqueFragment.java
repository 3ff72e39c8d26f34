/*
 * Shows one section's articles from the content provider in a ViewPager. bindView swaps the
 * generic list for a pager backed by SectionCursorPagerAdapter, and a CursorLoader filtered on the
 * section id feeds that adapter. refreshData starts GartaTiaJournalService to fetch the section
 * when needed. Start and finish events from the bus track that fetch, so the refresh indicator
 * stops when it ends.
 */
package com.gartatia.android.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.adapters.SectionCursorPagerAdapter;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.models.operation.events.OperationStartedEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.utils.DataTimeUtils;
import com.squareup.otto.Subscribe;

/**
 * Page of one section: its articles, four to a page, as FeedCategoryView tiles. A tap on a tile
 * opens the article (the tile posts the FeedArticleClickEvent).
 */
public class RubriqueFragment extends GenericListsFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = RubriqueFragment.class.getSimpleName();

    private static final String ARG_ID = "com.gartatia.android.ui.fragments.RubriqueFragment.ARG_ID";
    private static final String ARG_TITRE_PARAM = "com.gartatia.android.ui.fragments.RubriqueFragment.ARG_TITRE_PARAM";
    private static final String ARG_TITLE = "com.gartatia.android.ui.fragments.RubriqueFragment.ARG_TITLE";
    private static final String ARG_XITI_ID = "com.gartatia.android.ui.fragments.RubriqueFragment.ARG_XITI_ID";

    /**
     * Fixed id under which the section loader is created, restarted and destroyed.
     */
    private static final int LOADER_ID_SECTION = 1399380157;

    /**
     * mId is both the loader's selection argument and, parsed as an int, the drawer item id, so it
     * must be numeric. mTitreParam names the section to the service, the adapter, the refresh
     * timeout and the tracking path.
     */
    private String mId;
    private String mTitreParam;
    private String mTitle;
    private String mXitiId;

    private ViewPager mPager;
    private SectionCursorPagerAdapter mAdapter;

    private boolean mIsSectionLoading;

    public static RubriqueFragment newInstance(String id, String titreParam, String title, String xitiId) {
        RubriqueFragment fragment = new RubriqueFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putString(ARG_TITRE_PARAM, titreParam);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_XITI_ID, xitiId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mId = args.getString(ARG_ID);
        mTitreParam = args.getString(ARG_TITRE_PARAM);
        mTitle = args.getString(ARG_TITLE);
        mXitiId = args.getString(ARG_XITI_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        bindView(v);
        return v;
    }

    @Override
    protected void bindView(View v) {
        super.bindView(v);

        ((HomeActivity) getActivity()).changeTitle(mTitle, 0);
        // Category rows of the drawer are found by their id as a number.
        ((HomeActivity) getActivity()).setDrawerItemSelected(Integer.parseInt(mId));

        // The pages take the place of the generic layout's list.
        View list = v.findViewById(R.id.list);
        // The pager goes in at the list's index with the list's layout params and takes the id
        // R.id.list. Layout rules and lookups that refer to the list therefore find the pager.
        ViewGroup parent = (ViewGroup) list.getParent();
        int index = parent.indexOfChild(list);
        mPager = new ViewPager(getActivity());
        mPager.setId(R.id.list);
        parent.removeViewAt(index);
        parent.addView(mPager, index, list.getLayoutParams());

        // The adapter starts without a cursor; onLoadFinished supplies one.
        mAdapter = new SectionCursorPagerAdapter(getActivity(), mTitreParam);
        mPager.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader belongs to the activity, so a page opened before for another section is
        // replaced rather than reused.
        restartLoader(LOADER_ID_SECTION, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking and the refresh check run on every start, so coming back to the page can start
        // a fetch once the timeout has passed.
        XitiConfig.xitiNavigation(XitiConfig.buildPagePath(mTitreParam, "index", null), mXitiId);
        refreshData(false);
    }

    @Override
    public void onDestroy() {
        // Ends the section loader together with the fragment, before the base class tears down.
        destroyLoader(LOADER_ID_SECTION);
        super.onDestroy();
    }

    @Override
    protected boolean refreshData(boolean force) {
        boolean refreshing = false;
        // When offline, nothing is started, false is returned and the refreshing state is left as
        // it was.
        if (getConnectivityState()) {
            // Without force, a fetch starts only when DataTimeUtils finds the timeout has passed
            // for this API id and section. The same id selects the operation in the intent and
            // filters the bus events below.
            if (force || DataTimeUtils.isTimeOutRefresh(getActivity().getApplicationContext(), "1399380156", mTitreParam)) {
                Intent intent = new Intent(getActivity(), GartaTiaJournalService.class);
                intent.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1399380156);
                intent.putExtra("com.gartatia.android.operations.CategoryContentOperation.EXTRA_TITRE_PARAM", mTitreParam);
                getActivity().startService(intent);
                setActivityRefreshingState(true);
                refreshing = true;
            } else {
                // No fetch is needed, so any refresh indicator left running is stopped.
                stopRefreshing();
            }
        }
        return refreshing;
    }

    @Subscribe
    public void onOperationStarted(OperationStartedEvent evt) {
        // Events are matched by API id only, so a fetch started for another section also sets the
        // flag.
        if (evt.getIdApi() == 1399380156) {
            mIsSectionLoading = true;
        }
    }

    @Subscribe
    public void onOperationFinish(OperationFinishedEvent evt) {
        // Refreshing stops only after this fragment has seen a matching start; a finish event with
        // no start seen first is ignored.
        if (evt.getIdApi() == 1399380156 && mIsSectionLoading) {
            mIsSectionLoading = false;
            stopRefreshing();
        }
    }

    @Override
    public void onConnectivityRestored() {
        super.onConnectivityRestored();
        // Refetches on reconnect only while the switcher shows the empty image. force skips the
        // timeout check.
        if (mSwitcher.getCurrentView().getId() == R.id.empty_image) {
            refreshData(true);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects feed rows whose section matches mId, in the contract's default sort order. Any
        // other loader id gets null.
        return (id == LOADER_ID_SECTION) ? new CursorLoader(
                getActivity(),
                GartaTiaJournalContract.FeedsTable.buildFeedsUriList(),
                GartaTiaJournalContract.FeedsTable.PROJ.PROJECTION,
                GartaTiaJournalContract.FeedsTable.SEL.SECTION,
                new String[]{mId},
                GartaTiaJournalContract.FeedsTable.DEFAULT_SORT) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_ID_SECTION) {
            // The adapter's getItemPosition reads rows from the cursor's current position on.
            if (cursor != null) {
                cursor.moveToFirst();
            }
            mAdapter.swapCursor(cursor);
            // A null or empty cursor shows the empty state instead of the pager.
            showList(cursor != null && cursor.getCount() > 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == LOADER_ID_SECTION) {
            // The cursor is dropped before the loader closes it, so the adapter never reads a
            // closed cursor.
            mAdapter.swapCursor(null);
        }
    }
}
