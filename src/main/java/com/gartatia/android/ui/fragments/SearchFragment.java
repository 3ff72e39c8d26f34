/*
 * Shows news search results for one query in a paged list, and the past queries in a second list;
 * cursor loaders feed both lists. refreshData stores the query and page and passes the query to
 * the host activity. It also records the query in history through AddQueryHistoryTask and starts
 * GartaTiaJournalService with the search API id, query and page, and the loaders then pick up the
 * rows from the content provider. The search loader's URI is built from mQuery, so a new query
 * goes through setSearchKeys, which restarts that loader. Reaching the end of the list asks for
 * the next page, pull-to-refresh asks for page 1 again, and Otto events carrying the same API id
 * stop both progress indicators.
 */
package com.gartatia.android.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.dobmob.doblist.DobList;
import com.dobmob.doblist.events.OnLoadMoreListener;
import com.dobmob.doblist.exceptions.NoListViewException;
import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.models.SearchCountResult;
import com.gartatia.android.models.operation.events.DataReadyEvent;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.operations.SearchNewsOperation;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.tasks.AddQueryHistoryTask;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.activities.WebViewActivity;
import com.gartatia.android.ui.adapters.ItemSimpleNewsAdapter;
import com.gartatia.android.ui.adapters.QueryItemAdapter;
import com.squareup.otto.Subscribe;

/**
 * Fragment displaying the search results and the search history.
 */
public class SearchFragment extends GartaTiaGenericFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, OnLoadMoreListener
{

    private static final boolean DEBUG_MODE = false;

    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Id for Loader<Cursor>
     */
    protected static final int LOADER_ID_SEARCH_NEWS_LIST = 1404181529;

    /**
     * The two loader ids must differ, because onCreateLoader, onLoadFinished and onLoaderReset
     * pick their branch by id alone.
     */
    protected static final int LOADER_ID_QUERY_LIST = 107141556;

    /**
     * Simple Pull-To-Refresh layout
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Adapter used within the {@link ListView}
     */
    protected ItemSimpleNewsAdapter mAdapter;

    /**
     * View Switcher between {@link SearchFragment#mListView} and Empty Image
     */
    protected ViewSwitcher mSwitcher;

    /**
     * Result list; DobList registers on it, adds its loading footer and calls onLoadMore when the
     * end is reached.
     */
    protected ListView mListView;

    /**
     * {@link ListView} used to display all search history queries
     */
    protected ListView mQueryListView;

    /**
     * Adapter used within the {@link #mQueryListView}
     */
    protected QueryItemAdapter mQueryAdapter;

    /**
     * View header used within the {@link #mQueryListView}
     */
    protected RelativeLayout mQueryHeader;

    /**
     * {@link DobList} used to handle the loading more feature used within the
     * {@link ListView}
     */
    protected DobList mDobList;

    /**
     * A key used as a parameter to set the Query of the construction of the fragment
     */
    public static final String EXTRA_SEARCH_QUERY = "EXTRA_SEARCH_QUERY";

    /**
     * A key used as a parameter to set the page of the construction of the fragment
     */
    public static final String EXTRA_SEARCH_PAGE = "EXTRA_SEARCH_PAGE";

    /**
     * Current query; onCreateLoader reads it when it builds the search URI, so it must be set
     * before the search loader is created or restarted.
     */
    private String mQuery;

    /**
     * Last page requested from the service; onLoadMore asks for the page after it.
     */
    private int mPage;

    /**
     * The host activity, which receives the query on every refreshData call.
     */
    protected SearchQueryListener mListener;

    /**
     * Builds a new instance of this fragment
     */
    public static SearchFragment newInstance(String query, int page)
    {
        SearchFragment fragment = new SearchFragment();
        // The query and page travel as fragment arguments, which the platform keeps when it
        // recreates the fragment, unlike constructor parameters.
        Bundle args = new Bundle();
        args.putString(EXTRA_SEARCH_QUERY, query);
        args.putInt(EXTRA_SEARCH_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields keep their defaults, a null query and page 0; with
        // arguments but no page key the page is 1.
        if(args != null)
        {
            mQuery = args.getString(EXTRA_SEARCH_QUERY);
            mPage = args.getInt(EXTRA_SEARCH_PAGE, 1);
        }
        // The host activity must implement SearchQueryListener, otherwise this cast throws
        // ClassCastException.
        this.mListener = (SearchQueryListener)getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Both loaders start here, and the first search loader uses whatever mQuery holds from the
        // arguments.
        initLoader(LOADER_ID_SEARCH_NEWS_LIST, null, this);
        initLoader(LOADER_ID_QUERY_LIST, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((HomeActivity)getActivity()).changeTitle(getString(R.string.menu_search),
                R.drawable.ic_action_search);

        View v = inflater.inflate(R.layout.fragment_search, container, false);
        bindView(v);
        // Each time the view is created, a service request is sent and the query is written to
        // history again.
        refreshData(this.mQuery, this.mPage);
        return v;
    }

    /**
     * Finds all views needed for the scene of this fragment
     */
    @Override
    protected void bindView(View v)
    {
        super.bindView(v);

        mListView = (ListView)v.findViewById(R.id.search_list);
        mListView.setOnItemClickListener(this);
        // The adapters, switcher, DobList and history list are set up only while attached to an
        // activity; the swipe layout below is set up in every case.
        if(getActivity() != null && !isDetached()){
            mAdapter = new ItemSimpleNewsAdapter(getActivity(), 0);
            mSwitcher = (ViewSwitcher)v.findViewById(R.id.switcher);

            initDobList(mListView);

            mListView.setAdapter(mAdapter);

            mQueryHeader = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.view_query_header, null, false);
            mQueryListView = (ListView)v.findViewById(R.id.history_listview);
            mQueryAdapter = new QueryItemAdapter(getActivity(), null, false);

            // On older platform versions a header view must be added before setAdapter is called.
            mQueryListView.addHeaderView(mQueryHeader);
            mQueryListView.setAdapter(mQueryAdapter);

            // Runs the search again with the selected history query (position 0 is the header)
            mQueryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (position > 0) {
                        setSearchKeys(mQueryAdapter.getQueryValue(position - 1), 1);
                    }
                }
            });
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.lesechosjournal_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh()
            {
                // Pull-to-refresh always starts over at page 1 of the current query.
                refreshData(SearchFragment.this.mQuery, 1);
            }
        });
        // Pull-to-refresh starts enabled only when connected; onConnectivityLost and
        // onConnectivityRestored switch it afterwards.
        mSwipeRefreshLayout.setEnabled(getConnectivityState());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Xiti

        String titre = XitiConfig.buildPagePath("moteur_recherche",
                "index", null);
        XitiConfig.xitiNavigation(titre, "21");
    }

    @Override
    public void onDestroy()
    {
        destroyLoader(LOADER_ID_QUERY_LIST);
        destroyLoader(LOADER_ID_SEARCH_NEWS_LIST);
        super.onDestroy();
    }

    /* Loader */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        CursorLoader loader = null;
        switch(id)
        {
            case LOADER_ID_QUERY_LIST:
                loader = new CursorLoader(getActivity(),
                        GartaTiaJournalContract.QueryTable.CONTENT_URI,
                        GartaTiaJournalContract.QueryTable.PROJ.PROJECTION,
                        null, null,
                        "query._id DESC");
                break;

            case LOADER_ID_SEARCH_NEWS_LIST:
                loader = new CursorLoader(getActivity(),
                        GartaTiaJournalContract.SearchNewsTable.buildSearchNewsUriListQuery(mQuery),
                        GartaTiaJournalContract.SearchNewsTable.PROJ.PROJECTION,
                        null, null,
                        "search_news.position ASC");
                break;
        }
        // An unknown id returns null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        int id = loader.getId();
        switch(id)
        {
            case LOADER_ID_QUERY_LIST:
                if(cursor != null){
                    cursor.moveToFirst();
                }
                mQueryAdapter.swapCursor(cursor);
                break;

            case LOADER_ID_SEARCH_NEWS_LIST:
                // A non-empty result shows the list and a null or empty one shows the empty image;
                // checking the current view first keeps each toggle from flipping a view that is
                // already right.
                if(cursor != null && cursor.moveToFirst()){
                    if(mSwitcher.getCurrentView().getId() == R.id.empty_image)
                    {
                        mSwitcher.showNext();
                    }
                }else{
                    if(mSwitcher.getCurrentView().getId() != R.id.empty_image){
                        mSwitcher.showPrevious();
                    }
                }
                // The cursor is swapped in both cases, so a null or empty cursor clears the list.
                mAdapter.swapCursor(cursor);
                break;
        }
    }

    public void onLoaderReset(Loader<Cursor> loader)
    {
        int id = loader.getId();
        switch(id)
        {
            case LOADER_ID_QUERY_LIST:
                mQueryAdapter.swapCursor(null);
                break;

            case LOADER_ID_SEARCH_NEWS_LIST:
                mAdapter.swapCursor(null);
                if(mSwitcher.getCurrentView().getId() != R.id.empty_image){
                    mSwitcher.showPrevious();
                }
                break;
        }
    }

    public void setSearchKeys(String query, int page){
        this.mQuery = query;
        this.mPage = page;

        // A loader keeps the URI it was created with, so after mQuery changes it must be
        // restarted; restartLoader calls onCreateLoader again, which builds the URI from the new
        // query.
        restartLoader(LOADER_ID_SEARCH_NEWS_LIST, null, this);
        refreshData(query, page);
    }

    /**
     * Calls the Webservice to refresh the data
     */
    protected boolean refreshData(String query, int page)
    {
        this.mQuery = query;
        if(this.mListener != null){
            // The host activity gets the query before the request starts, including on load-more
            // and pull-to-refresh.
            this.mListener.updateQueryValue(mQuery);
        }
        this.mPage = page;
        //Reset the dob list feature
        if(page == 1 && mDobList != null){
            mDobList.resetLastItemCount();
        }

        // Add Query history to query list
        AddQueryHistoryTask insertQuery = new AddQueryHistoryTask(
                getActivity(), query);
        // Every call, load-more pages included, inserts the query into history.
        insertQuery.execute();

        if(mSwipeRefreshLayout != null){
            // The spinner stays on until onOperationFinished receives the finished event for the
            // search API id.
            mSwipeRefreshLayout.setRefreshing(true);
        }
        Intent i = new Intent(getActivity(), GartaTiaJournalService.class);
        // This API id selects the service operation; onOperationFinished and onSearchFinish match
        // the same number, so all three must stay equal.
        i.putExtra("com.gartatia.android.events.EXTRA_ID_API", 107141140);
        i.putExtra(SearchNewsOperation.EXTRA_SEARCH_QUERY, query);
        i.putExtra(SearchNewsOperation.EXTRA_SEARCH_PAGE, page);
        getActivity().startService(i);
        // The return value comes from the parent's refreshData(false), not from the service start
        // above.
        return super.refreshData(false);
    }

    private void initDobList(ListView listView)
    {
        mDobList = new DobList();
        try
        {
            mDobList.register(listView);
            mDobList.addDefaultLoadingFooterView();
            mDobList.setOnLoadMoreListener(this);
        } catch(NoListViewException e)
        {
            // If registration throws, the exception is only printed and no load-more listener is
            // set.
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore(int totalItemCount) {
        Log.i(TAG, "onStart totalItemCount " + totalItemCount);
        // Pages advance one at a time: with mPage at 2 this requests page 3, and refreshData
        // stores 3 for the next call.
        refreshData(mQuery, this.mPage + 1);
    }

    // Notification API

    @Subscribe
    public void onOperationFinished(OperationFinishedEvent evt)
    {
        // Only the search API id is handled; finished events from other operations leave both
        // progress indicators alone.
        switch(evt.getIdApi())
        {
            case 107141140:
                mDobList.finishLoading();
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    // Xiti Update
    @Subscribe
    public void onSearchFinish(DataReadyEvent evt)
    {
        if(evt != null){
            if(evt.getIdApi() == 107141140){
                // Data for this API id must be a SearchCountResult, otherwise the cast throws
                // ClassCastException.
                SearchCountResult result = (SearchCountResult) evt.getData();
                XitiConfig.xitiSearchEngine(result.getQuery(), result.getResultsCount());
            }
        }
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // The article opens only when the connectivity check passes and the fragment is still
        // attached to its activity.
        if(getConnectivityStateOrLaunchDialog(0) && getActivity() != null && !isDetached()){
            String newsId = mAdapter.getItemNewsId(position);
            String newsTitle = mAdapter.getItemNewsTitle(position);

            // The adapter's news id is a path; only the file name without its extension is used in
            // the article URL.
            String idNews = getId(newsId);

            String titre = XitiConfig.buildPagePath("moteur_recherche",
                    "articles", newsTitle);
            XitiConfig.xitiNavigation(titre, "21");

            Intent goToWebViewActivity = new Intent(getActivity(), WebViewActivity.class);
            goToWebViewActivity.putExtra(
                    "webview-url", getResources().getString(
                            R.string.les_echos_webservice_simple_news, idNews));
            startActivity(goToWebViewActivity);
        }
    }

    private String getId(String str)
    {
        // Takes the text between the last '/' and the last '.', e.g. "news/abc123.html" gives
        // "abc123"; the string needs a '.' after its last '/', or substring throws
        // StringIndexOutOfBoundsException.
        return str != null
                ? str.substring(str.lastIndexOf("/") + 1, str.lastIndexOf("."))
                : null;
    }

    @Override
    public void onConnectivityLost() {
        super.onConnectivityLost();
        // Pull-to-refresh is disabled while offline.
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onConnectivityRestored() {
        super.onConnectivityRestored();

        mSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * Implemented by the host activity, which receives each query that refreshData sends.
     */
    public interface SearchQueryListener{
        void updateQueryValue(String query);
    }

}
