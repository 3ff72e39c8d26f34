/*
 * Abstract base for news lists; each subclass supplies its loader id, its cursor loader and the
 * service API id. onStart asks for a refresh that starts GartaTiaJournalService only when
 * connected and when DataTimeUtils says the refresh timeout for that API id has passed, unless
 * forced. Otto started and finished events with the same API id drive the refresh indicator, and
 * the loader swaps non-empty cursors into the adapter and the switcher.
 */
package com.gartatia.android.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gartatia.android.R;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.models.operation.events.OperationStartedEvent;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.ui.adapters.ItemSimpleNewsAdapter;
import com.gartatia.android.utils.DataTimeUtils;
import com.squareup.otto.Subscribe;

public abstract class SimpleNewsFragment extends GenericListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener
{
    private static final boolean DEBUG_MODE = false;

    public static final String TAG = SimpleNewsFragment.class.getSimpleName();

    /**
     * Type codes for news lists; SimpleNewsDetailFragment compares its type argument with
     * MOST_READ and MOST_SHARE.
     */
    public static final int SEARCH = 0;

    public static final int MOST_READ = 1;

    public static final int MOST_SHARE = 2;

    /**
     * Set by a started event for this API id, so a finished event stops the refresh indicator only
     * after a matching start.
     */
    protected boolean mIsWebServiceSimpleNewsLoading;

    /**
     * Adapter used within the {@link ListView}
     */
    protected ItemSimpleNewsAdapter mAdapter;

    /**
     * Last non-empty cursor delivered by the loader.
     */
    protected Cursor mCursor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initLoader(getLoaderId(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        bindView(v);
        return v;
    }

    @Override
    protected boolean refreshData(boolean force)
    {
        boolean isLoading = false;
        // Only refreshes when the connection is available
        if (getConnectivityState()){
            // The timeout is tracked per API id in text form: an API id of 5 is checked under the
            // key "5".
            if(!force && !DataTimeUtils.isTimeOutRefresh(
                    getActivity().getApplicationContext(),
                    getDisplayNewsIdAPI() + "")){
                // When no refresh is due, the indicator is turned off and false is returned.
                setActivityRefreshingState(false);
            }else{
                //Launches the IntentService
                Intent i = new Intent(getActivity(), GartaTiaJournalService.class);
                i.putExtra("com.gartatia.android.events.EXTRA_ID_API", getDisplayNewsIdAPI());
                getActivity().startService(i);
                isLoading = true;
                //Notifies the activity that data are being refreshed
                setActivityRefreshingState(true);
            }
        }
        // Also false when offline; in that case the refreshing state is left untouched.
        return isLoading;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each start asks for an unforced refresh, so the service is called only once the timeout
        // check allows it.
        refreshData(false);
    }

    @Override
    public void onDestroy()
    {
        destroyLoader(getLoaderId());
        super.onDestroy();
    }

    /* Loader */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Subclasses build the loader; any other id gets null.
        return (id == getLoaderId())? getCursorLoader() : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        int id = loader.getId();
        // Null or empty cursors are ignored: the adapter keeps its previous cursor and the
        // switcher stays put, so an empty result never brings up the empty image here.
        if(id == getLoaderId() && cursor != null && cursor.moveToFirst()){
            mCursor = cursor;
            mAdapter.swapCursor(cursor);
            if(mSwitcher.getCurrentView().getId() == R.id.empty_image)
            {
                mSwitcher.showNext();
            }
        }
    }

    public void onLoaderReset(Loader<Cursor> loader)
    {
        int id = loader.getId();
        if(id == getLoaderId()){
            // A reset clears the adapter and shows the empty image again.
            mAdapter.swapCursor(null);
            if(mSwitcher.getCurrentView().getId() != R.id.empty_image){
                mSwitcher.showPrevious();
            }
        }
    }

    /* Notification API */
    @Subscribe
    public void onOperationStarted(OperationStartedEvent evt)
    {
        if (evt.getIdApi() == getDisplayNewsIdAPI()){
            mIsWebServiceSimpleNewsLoading = true;
        }
    }

    @Subscribe
    public void onOperationFinish(OperationFinishedEvent evt)
    {
        if (evt.getIdApi() == getDisplayNewsIdAPI() && mIsWebServiceSimpleNewsLoading){
            mIsWebServiceSimpleNewsLoading = false;
            stopRefreshing();
        }
    }

    @Override
    public void onConnectivityRestored()
    {
        super.onConnectivityRestored();
        // On reconnect, only a fragment still showing the empty image refreshes, and it forces
        // past the timeout check.
        if(mSwitcher.getCurrentView().getId() == R.id.empty_image){
            refreshData(true);
        }
    }

    public abstract Loader<Cursor> getCursorLoader();

    public abstract int getDisplayNewsIdAPI();

    /**
     * Must return the same id on every call, since every loader callback here compares against it.
     */
    public abstract int getLoaderId();
}
