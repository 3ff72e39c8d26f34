/*
 * Home screen fragment that shows the front-page article list, a stock-market list with its own
 * header row, and the latest issue cover, all fed from a content provider through five cursor
 * loaders. refreshData starts the journal service for four API ids when connected and once their
 * refresh timeout has passed; the service writes data that the loaders then deliver to adapters
 * and header views. Bus events record each started request in a map, so the refresh spinner stops
 * once all of them have finished. Pull-to-refresh is allowed only while the scrolled list is at
 * its top and the device is online, and user or connectivity changes refresh the promo banner, the
 * issue view and the data.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.adapters.BourseAdapter;
import com.gartatia.android.adapters.JournalUneAdapter;
import com.gartatia.android.adapters.MultiItemRowListAdapter;
import com.gartatia.android.models.Bourse;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.models.operation.events.OperationStartedEvent;
import com.gartatia.android.models.operation.events.UserChangedEvent;
import com.gartatia.android.models.views.events.FeedArticleClickEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.activities.MediaActivity;
import com.gartatia.android.ui.views.BannerPromoView;
import com.gartatia.android.ui.views.BourseHeaderView;
import com.gartatia.android.ui.views.LastIssueView;
import com.gartatia.android.ui.views.JournalUneHeaderView;
import com.gartatia.android.ui.views.events.DrawerItemClickEvent;
import com.gartatia.android.ui.views.events.VideoClickEvent;
import com.gartatia.android.utils.DataTimeUtils;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

/**
 * Fragment principal de l'application
 */
public class JournalFragment extends GartaTiaPtrJournalFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final boolean DEBUG_MODE = false;

    public static final String TAG = JournalFragment.class.getSimpleName();


    // -----------------------------------------------------------------------------------------------------------------
    // Paramètres

    /**
     * Paramètre envoyé au serveur pour récupérer les articles
     * à la Une de la catégorie Les Echos
     */
    public static final String TITRE_PARAM_UNE = "une";

    // -----------------------------------------------------------------------------------------------------------------
    // Identifiants de loader

    private static final int LOADER_ID_UNE = 1402321633; // Une principale
    private static final int LOADER_ID_UNE_HEADER = 1504071456; // Header de la liste Une
    private static final int LOADER_ID_ISSUES_LIST_MAX = 1402303922; // Loader du dernier numéro (date max)
    private static final int LOADER_ID_BOURSE_DATA = 1402307038; // Loader pour la bourse
    private static final int LOADER_ID_FIRST_BOURSE_DATA = 1402307039; // Loader pour la première cotation de la bourse

    // -----------------------------------------------------------------------------------------------------------------
    // Adapter & CursorAdapter

    private JournalUneAdapter mUneAdapter;
    private JournalUneHeaderView mUneHeader;
    private LastIssueView mJournalIssueView;
    private BourseAdapter mBourseAdapter;
    private View mViewEmpty;


    /**
     * Maps each of the four tracked API ids to whether its request is still running; keys stay
     * after a request finishes, so the spinner stops only when every recorded id is false.
     */
    private HashMap<Integer, Boolean> mHashMapOperationLoading = new HashMap<Integer, Boolean>();
    // -----------------------------------------------------------------------------------------------------------------
    // ListView

    private ListView mUneList;
    private ListView mBourseList;

    // -----------------------------------------------------------------------------------------------------------------
    // Views

    private BourseHeaderView bourseHeader;
    // -----------------------------------------------------------------------------------------------------------------
    // Constructor

    /**
     * Retourne une nouvelle instance de la class
     *
     * @return instance
     */
    public static JournalFragment newInstance() {

        return new JournalFragment();
    }
    // -----------------------------------------------------------------------------------------------------------------
    // Methods

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaders start here, after onCreateView has built the views, because onLoadFinished
        // writes straight into the adapters and header views.
        initLoader(LOADER_ID_BOURSE_DATA, null, this);
        initLoader(LOADER_ID_FIRST_BOURSE_DATA, null, this);
        initLoader(LOADER_ID_UNE, null, this);
        initLoader(LOADER_ID_UNE_HEADER, null, this);
        initLoader(LOADER_ID_ISSUES_LIST_MAX, null, this);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Met à jour le titre
        ((HomeActivity) getActivity()).changeTitle(null, R.drawable.logo_les_echos);

        ((HomeActivity) getActivity()).setDrawerItemSelected(R.id.id_drawer_home);

        View fragmentView = inflater.inflate(R.layout.fragment_journal, container, false);

        // The header view is created before bindView, which adds it to the front-page list.
        mUneHeader = new JournalUneHeaderView(getActivity());
        mBourseAdapter = new BourseAdapter(getActivity());

        mViewEmpty = fragmentView.findViewById(R.id.view_empty);
        bindView(fragmentView);
        return fragmentView;
    }

    /**
     * Chooses banner visibility and type: an anonymous user or type 0 sees the sign-in banner for
     * the first three uses and the subscribe banner from the fourth (a use count of 3 gives
     * sign-in, 4 gives subscribe); types 1 and 2 hide it; type 3 always gets subscribe; any other
     * type leaves the banner as it was.
     */
    private void refreshPromoBanner() {

        if (getUser() == null) {
            //Anonyme
            if (getApplicationUseCount() < 4) {
                mUneHeader.setBannerData(View.VISIBLE, BannerPromoView.BannerType.SIGN_IN, "Je_minscris_Home_Abo");
            } else {
                mUneHeader.setBannerData(View.VISIBLE, BannerPromoView.BannerType.SUBSCRIBE, "Je_mabonne_Home_Abo");
            }

        } else {

            switch (getUser().getType()) {
                case 0:
                    if (getApplicationUseCount() < 4) {
                        mUneHeader.setBannerData(View.VISIBLE, BannerPromoView.BannerType.SIGN_IN, "Je_minscris_Home_Abo");
                    } else {
                        mUneHeader.setBannerData(View.VISIBLE, BannerPromoView.BannerType.SUBSCRIBE, "Je_mabonne_Home_Abo");
                    }
                    break;
                case 1:
                case 2:
                    // The banner is hidden here, so the type and tag passed have no visible
                    // effect.
                    mUneHeader.setBannerData(View.GONE, BannerPromoView.BannerType.SIGN_IN, "Je_mabonne_Home_Abo");
                    break;
                case 3:
                    mUneHeader.setBannerData(View.VISIBLE, BannerPromoView.BannerType.SUBSCRIBE, "Je_mabonne_Home_Abo");
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Affiche ou non la bannière d'abonnement / d'enregistrement,
        refreshPromoBanner();

        // Rafraichit les données
        refreshData(false);

    }

    @Override
    public void onDestroy() {
        // Destroys the same five loaders started in onActivityCreated, before the superclass
        // teardown.
        destroyLoader(LOADER_ID_BOURSE_DATA);
        destroyLoader(LOADER_ID_FIRST_BOURSE_DATA);
        destroyLoader(LOADER_ID_UNE);
        destroyLoader(LOADER_ID_UNE_HEADER);
        destroyLoader(LOADER_ID_ISSUES_LIST_MAX);
        super.onDestroy();
    }

    @Override
    protected void bindView(final View v) {
        super.bindView(v);

        // Couverture des derniers numéros
        mJournalIssueView = (LastIssueView) v.findViewById(R.id.home_journal_last_issue);
        // Seeds the issue view with the current connection state; later changes reach it through
        // broadcastConnectionState.
        mJournalIssueView.refreshConnectionState(getConnectivityState());

        // Catalogue de la gazette
        TextView mBtnCatalog = (TextView) v.findViewById(R.id.home_journal_catalog_button);
        mBtnCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ouvre le catalogue
                BusinessBus.getInstance().post(new DrawerItemClickEvent(1402394661, R.id.id_drawer_catalog, true));
            }
        });

        // La liste des articles Une

        // Liste des une
        mUneList = (ListView) v.findViewById(R.id.home_journal_une);

        // Adapter
        mUneAdapter = new JournalUneAdapter(getActivity());
        // Added as non-selectable, so a tap on the header does not fire the item listener; on
        // older platform versions a header must also be added before setAdapter.
        mUneList.addHeaderView(mUneHeader, null, false);
        mUneList.setAdapter(mUneAdapter);

        // Listener
        mUneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Maps a list position to an index across header and list articles. For example,
                // if the header reports 3 items and the list has one header view, tapping the
                // first list row (position 1) gives 1 - 1 + 3 = 3.
                int correctPosition = position - mUneList.getHeaderViewsCount() + mUneHeader.getCount();
                ArticleFragment.setFirstPositionSelected(correctPosition);
                BusinessBus.getInstance().post(new FeedArticleClickEvent(1400856213, null, correctPosition, null, TITRE_PARAM_UNE, 0));
            }
        });

        // Listener
        mUneList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the list being scrolled is checked here, whereas onResume requires both
                // lists to be at their top.
                setEnableSwipeToRefresh(mUneList);
            }
        });


        // La liste de la bourse

        // ListView
        mBourseList = (ListView) v.findViewById(R.id.bourse_list);
        mBourseList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                setEnableSwipeToRefresh(mBourseList);
            }
        });

        // Adapter
        mBourseAdapter = new BourseAdapter(getActivity());

        // Header de la liste
        bourseHeader = new BourseHeaderView(getActivity());
        // This header is selectable, so a tap on it reaches the bourse click listener like any
        // row; it stays hidden until the first-quote loader delivers a row.
        mBourseList.addHeaderView(bourseHeader);
        bourseHeader.setVisibility(View.GONE);

        // Adapeted pour les capsule
        MultiItemRowListAdapter multiAdapter = new MultiItemRowListAdapter(getActivity(), mBourseAdapter, getResources().getInteger(R.integer.bourse_column), 0);
        // The bourse adapter is wrapped so that each list row holds as many items as the
        // bourse_column integer resource sets.
        mBourseList.setAdapter(multiAdapter);

        // Listener
        mBourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Every tap, on the header or on a row, records the same analytics click and opens
                // the bourse drawer entry.
                XitiConfig.xitiClick("1", "bourse_investir", ATParams.clicType.action);
                BusinessBus.getInstance().post(new DrawerItemClickEvent(1402394661, R.id.id_drawer_bourse));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-to-refresh is enabled on resume only if both lists are scrolled to their top and
        // the device is online.
        mSwipeRefreshLayout.setEnabled(isTopList(mUneList) && isTopList(mBourseList) && getConnectivityState());
    }

    private void setEnableSwipeToRefresh(ListView list) {
        mSwipeRefreshLayout.setEnabled(isTopList(list) && getConnectivityState());
    }

    /**
     * Retourne si la liste est en haut ou non
     *
     * @param list liste
     * @return {@code true} ou {@code false}
     */
    private boolean isTopList(ListView list) {

        boolean enable = false;
        // A null list, or one with no laid-out children, counts as not at the top, so
        // swipe-to-refresh stays off until rows exist.
        if (list != null && list.getChildCount() > 0) {

            // check if the first item of the list is visible
            boolean firstItemVisible = (list).getFirstVisiblePosition() == 0;
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = list.getChildAt(0).getTop() == 0;
            // enabling or disabling the refresh layout
            enable = firstItemVisible && topOfFirstItemVisible;
        }

        return enable;
    }

    @Override
    protected boolean refreshData(boolean force) {
        // stopLoading turns true as soon as any of the four requests is skipped because its data
        // is still fresh; refreshing is the return value.
        boolean stopLoading = false;
        boolean refreshing = false;

        if (getConnectivityState()) {

            // Liste des URL à la Une de Les Echos
            if (force || DataTimeUtils.isTimeOutRefresh(getActivity().getApplicationContext(), "1399380156", TITRE_PARAM_UNE)) {
                // Lance le téléchargement des articles à la Une
                Intent intentUne = new Intent(getActivity(), GartaTiaJournalService.class);
                // This API id selects the service operation; the same id appears in the started
                // and finished events handled below.
                intentUne.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1399380156);
                intentUne.putExtra("com.gartatia.android.operations.CategoryContentOperation.EXTRA_TITRE_PARAM", TITRE_PARAM_UNE);
                getActivity().startService(intentUne);
            } else {
                stopLoading = true;
            }

            // Identifiant du membre connecté, vide sinon
            String mid = "";
            // The member id is filled only for a signed-in member and stays empty otherwise.
            if (getUser() != null && getUser().isMember()) {
                mid = getUser().getMId();
            }

            // Besides the API id, the member id is passed to the timeout check.
            if (force || DataTimeUtils.isTimeOutRefresh(getActivity().getApplicationContext(), "1303121055", mid)) {
                // Lance le service
                Intent intentPublication = new Intent(getActivity(), GartaTiaJournalService.class);
                intentPublication.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1303121055);
                intentPublication.putExtra("mid", mid);
                getActivity().startService(intentPublication);
            } else {
                stopLoading = true;
            }

            // This check and the next pass only the API id to the timeout check.
            if (force || DataTimeUtils.isTimeOutRefresh(getActivity().getApplicationContext(), "1404091905")) {
                Intent intentTopVideo = new Intent(getActivity(), GartaTiaJournalService.class);
                intentTopVideo.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1404091905);
                getActivity().startService(intentTopVideo);
            } else {
                stopLoading = true;
            }

            if (force || DataTimeUtils.isTimeOutRefresh(getActivity().getApplicationContext(), "606141143")) {
                //bourse
                Intent intent = new Intent(getActivity(), GartaTiaJournalService.class);
                intent.putExtra("com.gartatia.android.events.EXTRA_ID_API", 606141143);
                getActivity().startService(intent);
            } else {
                stopLoading = true;
            }

            // With force true, or with all four timeouts passed, all four services start and the
            // spinner is raised; if any one was skipped, the spinner is stopped at once even if
            // others were started. Offline, nothing is started.
            if (stopLoading) {
                stopRefreshing();
            } else {
                setActivityRefreshingState(true);
                refreshing = true;
            }
        }
        // True only when connected and all four requests were launched.
        return refreshing;
    }

    // Listener

    /**
     * Event de click sur la video en une
     *
     * @param evt event
     */
    @Subscribe
    public void onVideoClick(final VideoClickEvent evt) {
        // Offline, this shows the no-connection dialog with request code 2 and opens nothing.
        if (getConnectivityStateOrLaunchDialog(2)) {
            Intent i = new Intent(getActivity(), MediaActivity.class);
            i.putExtra("fr.gartatia.live.EXTRA_TOP_VIDEO_LINK", evt.getLink());
            i.putExtra("fr.gartatia.live.EXTRA_TOP_VIDEO_TITLE", evt.getTitle());
            i.putExtra("fr.gartatia.live.EXTRA_TOP_VIDEO_ID", evt.getId());
            getActivity().startActivity(i);
        }
    }

    @Subscribe
    public void onUserChanged(final UserChangedEvent evt) {
        refreshPromoBanner();
        // A user change updates the banner and the issue view, then forces a full data refresh,
        // since the member id sent to the service depends on the user.
        broadcastUserState();
    }

    @Subscribe
    public void onOperationStarted(final OperationStartedEvent evt) {
        switch (evt.getIdApi()) {
            case 606141143:
            case 1303121055:
            case 1399380156:
            case 1404091905:
                // Only these four API ids, the ones refreshData launches, are tracked for the
                // spinner; other operations do not affect it.
                mHashMapOperationLoading.put(evt.getIdApi(), true);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onOperationFinished(final OperationFinishedEvent evt) {

        // Marquer cette operation comme fini
        if (mHashMapOperationLoading.containsKey(evt.getIdApi())) {
            // Ids never seen in a started event are ignored here, so a finish event alone cannot
            // stop the spinner.
            mHashMapOperationLoading.put(evt.getIdApi(), false);

            // Si toutes les réponses sont arrivés
            if (!mHashMapOperationLoading.containsValue(true)) {
                // Stops the spinner only when no tracked request is still marked running; for
                // example, with 606141143 and 1404091905 started, finishing only the first leaves
                // the spinner on.
                stopRefreshing();
            }
        }

        switch (evt.getIdApi()) {
            // For these two ids this handler runs a non-forced refresh, and onDataRefresh, which
            // subscribes to the same event type, also runs a forced one.
            case 1406191456:
            case 1406191457:
                refreshData(false);
                break;
            default:
                break;
        }
    }

    // Loaders

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for an id not listed below.
        CursorLoader loader = null;

        // Récupére la une de la catégorie les echos
        switch (id) {
            // The bourse rows are split on the smallest _id: the first-quote loader takes only
            // that row for the header, and the bourse loader takes every other row.
            case LOADER_ID_FIRST_BOURSE_DATA:
                loader = new CursorLoader(
                        getActivity(),
                        GartaTiaJournalContract.BourseTable.CONTENT_URI,
                        GartaTiaJournalContract.BourseTable.PROJ.PROJECTION,
                        "_id = (SELECT MIN(_id) FROM bourse));",
                        null,
                        null
                );
                break;

            case LOADER_ID_BOURSE_DATA:
                loader = new CursorLoader(
                        getActivity(),
                        GartaTiaJournalContract.BourseTable.CONTENT_URI,
                        GartaTiaJournalContract.BourseTable.PROJ.PROJECTION,
                        "_id != (SELECT MIN(_id) FROM bourse));",
                        null,
                        null
                );
                break;

            case LOADER_ID_UNE:
                // Front-page rows with une_index 3 and above fill the list in index order; rows 0
                // to 2 go to the header loader below.
                loader = new CursorLoader(
                        getActivity(),
                        GartaTiaJournalContract.FeedsTable.buildFeedsUriList(),
                        GartaTiaJournalContract.FeedsTable.PROJ.PROJECTION,
                        "une_index>=3",
                        null,
                        "feeds.une_index ASC");
                break;

            case LOADER_ID_UNE_HEADER:
                // The header takes the rows with une_index from 0 to 2, in ascending order.
                loader = new CursorLoader(
                        getActivity(),
                        GartaTiaJournalContract.FeedsTable.buildFeedsUriList(),
                        GartaTiaJournalContract.FeedsTable.PROJ.PROJECTION,
                        "une_index>-1  AND une_index<3",
                        null,
                        "feeds.une_index ASC");
                break;

            // Selects the issue rows for the named title whose date equals the latest date for
            // that title, using the max-date projection.
            case LOADER_ID_ISSUES_LIST_MAX:
                // Dernier numéro des Echos
                loader = new CursorLoader(
                        getActivity(),
                        GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION_MAX_DATE,
                        "name = 'Les Echos' AND date = (SELECT MAX(date) date FROM issues WHERE name = 'Les Echos')",
                        null,
                        null
                );
                break;

            default:
                break;
        }
        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        switch (id) {
            case LOADER_ID_FIRST_BOURSE_DATA:
                // The header is filled only from a non-empty cursor while attached to an activity;
                // otherwise it keeps its previous state, which starts out hidden.
                if (cursor != null && cursor.getCount() > 0) {
                    if (getActivity() != null) {
                        // The cursor is moved onto its first row before the Bourse is built from
                        // it.
                        cursor.moveToFirst();
                        Bourse bourse = new Bourse(cursor);
                        bourseHeader.setData(bourse);
                        bourseHeader.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case LOADER_ID_BOURSE_DATA:
                mBourseAdapter.swapCursor(cursor);
                break;
            case LOADER_ID_UNE:
                // A null or empty front-page cursor hides the list and shows the empty view
                // without swapping the adapter's cursor, so the adapter keeps the one it had.
                if (cursor != null && cursor.getCount() > 0) {
                    mUneList.setVisibility(View.VISIBLE);
                    mViewEmpty.setVisibility(View.GONE);
                    mUneAdapter.swapCursor(cursor);
                } else {
                    mUneList.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.VISIBLE);
                }

                break;
            case LOADER_ID_UNE_HEADER:
                mUneHeader.setData(cursor);
                break;
            case LOADER_ID_ISSUES_LIST_MAX:
                mJournalIssueView.setData(cursor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursors held by the bourse adapter, the front-page adapter and the front-page
        // header.
        int id = loader.getId();
        switch (id) {
            case LOADER_ID_BOURSE_DATA:
                mBourseAdapter.swapCursor(null);
                break;
            case LOADER_ID_UNE:
                mUneAdapter.swapCursor(null);
                break;
            case LOADER_ID_UNE_HEADER:
                mUneHeader.setData(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConnectivityRestored() {
        super.onConnectivityRestored();
        // Updates the issue view before refreshing, so it reflects the restored connection.
        broadcastConnectionState();

        // Refresh les donnés
        refreshData(false);

    }

    @Override
    public void onConnectivityLost() {
        super.onConnectivityLost();
        broadcastConnectionState();
    }

    /**
     * Broadcast les états de connexion vers les vues internes (couverture à la UNE, image des numéros précedant ...)
     */
    private void broadcastConnectionState() {
        // Guarded so that a call made before bindView has run does nothing.
        if (mJournalIssueView != null) {
            mJournalIssueView.refreshConnectionState(getConnectivityState());
        }
    }

    private void broadcastUserState() {
        if (mJournalIssueView != null) {
            mJournalIssueView.notifyDataSetChanged();
        }
        // Forcing bypasses every timeout, so all four requests restart for the new user state.
        refreshData(true);

    }

    @Subscribe
    public void onDataRefresh(OperationFinishedEvent evt) {

        // This handler and onOperationFinished both receive every finished event; for the two ids
        // below, this one forces a refresh of all four requests.
        int idApi = evt.getIdApi();
        switch (idApi) {
            case 1406191456:
            case 1406191457:
                refreshData(true);
                break;
            default:
                break;
        }
    }
}
