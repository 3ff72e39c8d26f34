/*
 * Shows the featured videos as a grid fed by a CursorLoader on the top-video content URI, sorted
 * by position ascending. onCreateView inflates the grid, binds the adapter and asks for a
 * non-forced refresh; the loader is started in onActivityCreated and destroyed in onDestroy. A
 * refresh starts GartaTiaJournalService with an API id extra, and bus events carrying that same id
 * first set and then clear a loading flag, so the refresh indicator is stopped only after a
 * started operation finishes. Clicking a cell opens MediaActivity with that video's link, id and
 * title, but only when the network is available.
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
import android.widget.AdapterView;
import android.widget.GridView;

import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.models.operation.events.OperationStartedEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.activities.MediaActivity;
import com.gartatia.android.ui.adapters.TopVideoAdapter;
import com.gartatia.android.utils.DataTimeUtils;
import com.squareup.otto.Subscribe;

/**
 * Grid of featured videos read from the top_video table through a loader. A refresh is started
 * through GartaTiaJournalService, and its end is tracked through bus events.
 */
public class TopVideoFragment extends GenericListFragment implements AdapterView.OnItemClickListener,
    LoaderManager.LoaderCallbacks<Cursor> {

  public static final String TAG = TopVideoFragment.class.getSimpleName();
  private static final boolean DEBUG_MODE = false;
  
  /**
   * The same id must be used in initLoader, destroyLoader and each callback check, because the
   * callbacks ignore any other loader id.
   */
  protected static final int LOADER_ID_TOP_VIDEO_LIST = 1404100949;

  private TopVideoAdapter mAdapter;
  private GridView mGrid;
  
  /**
   * Set by the started event for the top-video API id and cleared by the matching finished event;
   * a finished event that arrives without a prior started event leaves the refresh indicator
   * untouched.
   */
  private boolean mIsWebServiceTopVideoLoading = false;
  
  public static TopVideoFragment newInstance() {
    return new TopVideoFragment();
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The fragment itself receives the loader callbacks, so the cursor query is the one built in
    // onCreateLoader.
    initLoader(LOADER_ID_TOP_VIDEO_LIST, null, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.fragment_generic_grid, container, false);
    mGrid = (GridView) fragmentView.findViewById(R.id.grid);
    setHasOptionsMenu(true);
    bindView(fragmentView);
    // Not forced, so a download only starts when connected and the refresh delay tracked under the
    // API id key has run out.
    refreshData(false);
    return fragmentView;
  }
  
  @Override
  protected void bindView(View v){
    super.bindView(v);

    if (getActivity() == null && isDetached()) return;
    
    ((HomeActivity) getActivity()).changeTitle(getString(R.string.string_drawer_videos),R.drawable.icon_drawer_videos);
    ((HomeActivity) getActivity()).setDrawerItemSelected(R.id.id_drawer_videos);
    
    // The adapter starts without data and receives its cursor in onLoadFinished.
    this.mAdapter = new TopVideoAdapter(getActivity());
    this.mGrid.setAdapter(this.mAdapter);
    this.mGrid.setOnItemClickListener(this);
  }
  
  @Override
  protected boolean refreshData(boolean forcedRefresh) {
    
    boolean isTimeOut = false;
    
    if (getConnectivityState()) {
      
      if (forcedRefresh 
          || DataTimeUtils.isTimeOutRefresh(getActivity().getApplicationContext(), "1404091905")) {
        
        Intent intent = new Intent(getActivity(), GartaTiaJournalService.class);
        // The service reads the API id from this extra, and the same number identifies the
        // operation in the bus events handled below, so the string key above, this extra and both
        // switch cases must stay in step.
        intent.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1404091905);
        getActivity().startService(intent);
        setActivityRefreshingState(true);
        isTimeOut = true;
      } else {
        
        setActivityRefreshingState(false);
      }
    }
    
    return isTimeOut;
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so each return to the fragment records one navigation to this page
    // path.
    XitiConfig.xitiNavigation(XitiConfig.buildPagePath("videos_a_la_une", "index", null), "20");
  }
  
  @Override
  public void onDestroy() {
    // Destroyed before super.onDestroy so the loader stops delivering to an adapter that is going
    // away.
    destroyLoader(LOADER_ID_TOP_VIDEO_LIST);
    super.onDestroy();
  }
  
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    if (id == LOADER_ID_TOP_VIDEO_LIST) {
      // Ordering by position makes the grid order follow that column; any other id gets null.
      return new CursorLoader(getActivity(), GartaTiaJournalContract.TopVideoTable.buildTopVideoUriList(),
          GartaTiaJournalContract.TopVideoTable.PROJ.PROJECTION, null, null, "top_video.position ASC");
    }

    return null;
  }
  
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    if (loader.getId() == LOADER_ID_TOP_VIDEO_LIST) {
      // An empty or null cursor is never swapped in, so the grid keeps its previous rows and the
      // list stays hidden if it was never shown.
      if (cursor != null && cursor.moveToFirst()) {
        mAdapter.swapCursor(cursor);
        showList(true);
      }
    }
  }
 
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    if (loader.getId() == LOADER_ID_TOP_VIDEO_LIST) {
      // Drops the adapter's cursor as the loader resets it and hides the list until new data
      // arrives.
      mAdapter.swapCursor(null);
      showList(false);
    }
  }
  
  @Subscribe
  public void onOperationStarted(OperationStartedEvent evt) {
    switch(evt.getIdApi()){
      case 1404091905:
        mIsWebServiceTopVideoLoading = true;
        break;
    }
  }

  @Subscribe
  public void onOperationFinish(OperationFinishedEvent evt) {
    switch(evt.getIdApi()){
      case 1404091905:
        if(mIsWebServiceTopVideoLoading){
          mIsWebServiceTopVideoLoading = false;
          stopRefreshing();
        }
    }
  }
  /**
   * Ouvre une {@link MediaActivity} pour la vidéo située à la position cliquée.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // When there is no connection, the click opens nothing.
    if(getConnectivityStateOrLaunchDialog(2)){
      
      if(getActivity() == null && isDetached()) return;
  
      Intent i = new Intent(getActivity(), MediaActivity.class);
      // The three extras are read by position from the adapter's current cursor, so the position
      // must match a row of that cursor.
      i.putExtra("fr.gartatia.live.EXTRA_TOP_VIDEO_LINK", mAdapter.getItemMediaLink(position));
      i.putExtra("fr.gartatia.live.EXTRA_TOP_VIDEO_ID", mAdapter.getItemMediaId(position));
      i.putExtra("fr.gartatia.live.EXTRA_TOP_VIDEO_TITLE", mAdapter.getItemMediaTitle(position));
      startActivity(i);
    }
  }
}
