/*
 * Shows the tablet catalog screen: a header for the newest issue of one publication, three lists
 * of older issues grouped by publication name with a count label each, and a promotional banner.
 * Four cursor loaders query the local issues table, and onLoadFinished routes each cursor by
 * loader id into the matching adapter or into the last-issue view. refreshData starts the
 * web-service download of the issue list when its timeout has expired or when forced. The started
 * and finished bus events for that API id then drive the pull-to-refresh indicator. User, banner
 * and connectivity events re-run the banner choice and push the new state into the adapters and
 * header view.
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
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.adapters.IssuesAdapter;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.models.operation.events.OperationStartedEvent;
import com.gartatia.android.models.operation.events.UserChangedEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.views.BannerPromoView;
import com.gartatia.android.ui.views.LastIssueView;
import com.gartatia.android.ui.views.LinearListView;
import com.gartatia.android.ui.views.events.RefreshBannerEvent;
import com.gartatia.android.utils.DataTimeUtils;
import com.squareup.otto.Subscribe;

public class CatalogFragmentTablet extends GartaTiaPtrJournalFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Debug
     */
    private static final boolean DEBUG_MODE = false;

    /**
     * Logs
     */
    public static final String TAG = CatalogFragmentTablet.class.getSimpleName();

    /**
     * Loaders des fragments
     */
    private static final int LOADER_ID_ISSUES_LIST_MAX = 1397049413;
    private static final int LOADER_ID_ISSUES_ECHOS = 1397740275;
    private static final int LOADER_ID_ISSUES_ENJEUX = 1397740284;
    private static final int LOADER_ID_ISSUES_SERIE_LIMITEE = 1397740292;

    /**
     * Adapter de la liste des issues
     */
    private IssuesAdapter mIssueAdapterEchos;
    private IssuesAdapter mIssueAdapterEnjeux;
    private IssuesAdapter mIssueAdapterSerieLimitee;

    /**
     * Compteur de chaque liste d'issue
     */
    private TextView mIssueEchosCount;
    private TextView mIssueEnjeuxCount;
    private TextView mIssueSerieLimiteeCount;

    /**
     * Vue de la dernière issue
     */
    protected LastIssueView mLastIssueView;

    /**
     * Vue de la banniere
     */
    protected BannerPromoView mBannerPromo;

    /**
     * Attributs de contrôles
     */
    protected boolean mIsWebServicePublicationLoading = false;

    /**
     *
     * Construction du fragment
     */

    public static CatalogFragmentTablet newInstance() {
        return new CatalogFragmentTablet();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loaders are registered here because initLoader does nothing while getActivity() is
        // null. The ids go to the activity's LoaderManager, so they must not clash with loader ids
        // used by other fragments of the same host. onCreateLoader, onLoadFinished and
        // onLoaderReset all switch on these same four values.
        initLoader(LOADER_ID_ISSUES_LIST_MAX, null, this);
        initLoader(LOADER_ID_ISSUES_ECHOS, null, this);
        initLoader(LOADER_ID_ISSUES_ENJEUX, null, this);
        initLoader(LOADER_ID_ISSUES_SERIE_LIMITEE, null, this);
    }

    /**
     * Casts the host to HomeActivity to set the title and the selected drawer item, so any other
     * host type fails with ClassCastException before the layout is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((HomeActivity)getActivity()).changeTitle(getString(R.string.string_drawer_catalog),
                R.drawable.icon_drawer_catalog);
        ((HomeActivity)getActivity()).setDrawerItemSelected(R.id.id_drawer_catalog);

        View fragmentView = inflater.inflate(R.layout.fragment_catalog_tablet, container, false);

        // Dernière issue
        mLastIssueView = (LastIssueView) fragmentView.findViewById(R.id.liv_journal);
        // The header view gets the current connectivity straight away; later changes reach it
        // through broadcastConnectionState.
        mLastIssueView.refreshConnectionState(getConnectivityState());

        // Banière
        mBannerPromo = (BannerPromoView) fragmentView.findViewById(R.id.tv_promo);

        // Listes
        LinearListView issueEchos = (LinearListView) fragmentView.findViewById(R.id.llv_journal_echos);
        mIssueEchosCount = (TextView) fragmentView.findViewById(R.id.journal_count_echos);
        LinearListView issueEnjeux = (LinearListView) fragmentView.findViewById(R.id.llv_journal_enjeux);
        mIssueEnjeuxCount = (TextView) fragmentView.findViewById(R.id.journal_count_enjeux);
        LinearListView issueSerieLimitee = (LinearListView) fragmentView.findViewById(R.id.llv_journal_serie_limitee);
        mIssueSerieLimiteeCount = (TextView) fragmentView.findViewById(R.id.journal_count_serie_limitee);

        // Adapters start without a cursor; their cursors arrive later through onLoadFinished,
        // which is also where the count labels are rewritten.
        mIssueAdapterEchos = new IssuesAdapter(getActivity());
        mIssueAdapterEnjeux = new IssuesAdapter(getActivity());
        mIssueAdapterSerieLimitee = new IssuesAdapter(getActivity());

        issueEchos.setAdapter(mIssueAdapterEchos);
        issueEnjeux.setAdapter(mIssueAdapterEnjeux);
        issueSerieLimitee.setAdapter(mIssueAdapterSerieLimitee);

        // These counts reflect the adapters before any cursor has been swapped in, and
        // onLoadFinished overwrites them.
        mIssueEchosCount.setText(Integer.toString(mIssueAdapterEchos.getCount()));
        mIssueEnjeuxCount.setText(Integer.toString(mIssueAdapterEnjeux.getCount()));
        mIssueSerieLimiteeCount.setText(Integer.toString(mIssueAdapterSerieLimitee.getCount()));

        bindView(fragmentView);

        // Called only after the adapters and header view are assigned, because
        // broadcastConnectionState skips any target that is still null.
        broadcastConnectionState();

        return fragmentView;
    }

    /**
     * Refresh le status de la banniére promo
     */
    private void refreshPromoBanner() {

        // Chooses the banner from the user. No user, or type 0, shows SIGN_IN while
        // getApplicationUseCount() is below 4 and SUBSCRIBE from then on; for example, 3 gives
        // SIGN_IN and 4 gives SUBSCRIBE. Types 1 and 2 hide the banner, type 3 always shows
        // SUBSCRIBE, and any other type shows SIGN_IN.
        if (getUser() == null) {
            mBannerPromo.setVisibility(View.VISIBLE);
            if (getApplicationUseCount() < 4) {
                mBannerPromo.setData(BannerPromoView.BannerType.SIGN_IN, "Je_minscris_Mode_Grid",
                        BannerPromoView.BannerOrigin.FROM_CATALOG);
            }
            else {
                mBannerPromo.setData(BannerPromoView.BannerType.SUBSCRIBE, "Je_mabonne_Mode_Grid",
                        BannerPromoView.BannerOrigin.FROM_CATALOG);
            }
        }
        else {
            switch (getUser().getType()) {
                case 0:
                    mBannerPromo.setVisibility(View.VISIBLE);
                    if (getApplicationUseCount() < 4) {
                        mBannerPromo.setData(BannerPromoView.BannerType.SIGN_IN, "Je_minscris_Mode_Grid",
                                BannerPromoView.BannerOrigin.FROM_CATALOG);
                    }
                    else {
                        mBannerPromo.setData(BannerPromoView.BannerType.SUBSCRIBE, "Je_mabonne_Mode_Grid",
                                BannerPromoView.BannerOrigin.FROM_CATALOG);
                    }
                    break;
                case 1:
                case 2:
                    mBannerPromo.setVisibility(View.GONE);
                    break;
                case 3:
                    mBannerPromo.setVisibility(View.VISIBLE);
                    mBannerPromo.setData(BannerPromoView.BannerType.SUBSCRIBE, "Je_mabonne_Mode_Grid",
                            BannerPromoView.BannerOrigin.FROM_CATALOG);
                    break;
                default:
                    mBannerPromo.setVisibility(View.VISIBLE);
                    mBannerPromo.setData(BannerPromoView.BannerType.SIGN_IN, "Je_minscris_Mode_Grid",
                            BannerPromoView.BannerOrigin.FROM_CATALOG);
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateView, so mBannerPromo is already bound here. The bus
        // registration in GenericFragment.onStart is also why onUserChanged and
        // onBannerTypeRefreshed can only fire between onStart and onStop.
        refreshPromoBanner();
        // A non-forced refresh calls the web service only when DataTimeUtils reports that the
        // refresh timeout for this API id and MId has expired.
        refreshData(false);

        // Xiti
        XitiConfig.xitiNavigation(XitiConfig.buildPagePath("Catalogue", "Mode_Grid", null), "36");
    }

    /**
     * The loaders live in the activity's LoaderManager, so they are destroyed explicitly here;
     * otherwise they would stay registered with this fragment as their callbacks.
     */
    @Override
    public void onDestroy() {
        // Destroy Loaders
        destroyLoader(LOADER_ID_ISSUES_ECHOS);
        destroyLoader(LOADER_ID_ISSUES_ENJEUX);
        destroyLoader(LOADER_ID_ISSUES_SERIE_LIMITEE);
        destroyLoader(LOADER_ID_ISSUES_LIST_MAX);

        super.onDestroy();
    }

    @Override
    protected boolean refreshData(boolean flush) {
        // Returns true only when a download was started. Offline it does nothing and returns
        // false, leaving the refresh indicator as it was.
        boolean retValue = false;

        if (getConnectivityState()) {
            // MID
            String MId = "";
            // Guests and non-member users send an empty MId, both to the timeout check and to the
            // service.
            if (getUser() != null && getUser().isMember()) {
                MId = getUser().getMId();
            }

            // Est ce que le rafraichissement des données est nécésaire ou non ?
            if (!flush && !DataTimeUtils.isTimeOutRefresh(
                    getActivity().getApplicationContext(), "1303121055", MId)) {
                // The data is still within its timeout, so any refresh indicator that is showing
                // is cleared instead.
                setActivityRefreshingState(false);
            } else {
                // WebService : Liste des issues Echos
                Intent intent = new Intent(getActivity(), GartaTiaJournalService.class);
                // The service receives API id 1303121055 and the MId as extras. The same id comes
                // back in OperationStartedEvent and OperationFinishedEvent, where the handlers
                // below match it.
                intent.putExtra("com.gartatia.android.events.EXTRA_ID_API", 1303121055);
                intent.putExtra("mid", MId);
                getActivity().startService(intent);

                setActivityRefreshingState(true);

                retValue = true;
            }
        }

        return retValue;
    }

    @Subscribe
    public void onUserChanged(UserChangedEvent evt) {
        // The banner depends on the user type, and broadcastUserState then forces a fresh download
        // for the new user.
        refreshPromoBanner();
        broadcastUserState();
    }

    @Subscribe
    public void onOperationStarted(OperationStartedEvent evt) {
        // Opération en cours
        switch (evt.getIdApi()) {
            case 1303121055:
                // Records that the issue-list download is running, so the matching finished event
                // knows the indicator should be stopped.
                mIsWebServicePublicationLoading = true;
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onOperationFinished(OperationFinishedEvent evt) {

        // Opération Terminée
        switch (evt.getIdApi()) {
            case 1303121055:
                // The indicator is stopped only if a started event was seen first. A finished
                // event with no prior start leaves the refresh state unchanged.
                if (mIsWebServicePublicationLoading) {
                    mIsWebServicePublicationLoading = false;
                    stopRefreshing();
                }
                break;
            // Completion of either of these two other operations forces a reload of the issue
            // list.
            case 1406191456:
            case 1406191457:
                refreshData(true);
                break;
            default:
                break;
        }
    }

    /**
     * Description des loaders
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null for any id other than the four loader constants.
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_ID_ISSUES_LIST_MAX:
                // Header query: selects only the rows of that publication whose date equals its
                // newest date, so several issues sharing the latest date all come back.
                loader = new CursorLoader(getActivity(), GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION_MAX_DATE,
                        "name = 'Les Echos' AND date = (SELECT MAX(date) date FROM issues WHERE name = 'Les Echos')",
                        null, null);
                break;
            case LOADER_ID_ISSUES_ECHOS:
                // The complementary query: every other issue of the same publication, newest
                // first, so the header issue never appears in this list.
                loader = new CursorLoader(getActivity(), GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION,
                        "name = 'Les Echos' AND date != (SELECT MAX(date) date FROM issues WHERE name = 'Les Echos')",
                        null, "issues.date DESC");
                break;
            case LOADER_ID_ISSUES_ENJEUX:
                // The other two publications are listed in full, newest first, selected by exact
                // name match.
                loader = new CursorLoader(getActivity(), GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION,
                        "name = 'Enjeux'",
                        null, "issues.date DESC");
                break;
            case LOADER_ID_ISSUES_SERIE_LIMITEE:
                loader = new CursorLoader(getActivity(), GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION,
                        "name = 'S\u00e9rie Limit\u00e9e'",
                        null, "issues.date DESC");
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();

        // Each swapCursor is followed by a count update, so the label always matches the cursor
        // just delivered.
        switch (id) {
            case LOADER_ID_ISSUES_LIST_MAX:
                mLastIssueView.setData(data);
                break;
            case LOADER_ID_ISSUES_ECHOS:
                mIssueAdapterEchos.swapCursor(data);
                mIssueEchosCount.setText(Integer.toString(mIssueAdapterEchos.getCount()));
                break;
            case LOADER_ID_ISSUES_ENJEUX:
                mIssueAdapterEnjeux.swapCursor(data);
                mIssueEnjeuxCount.setText(Integer.toString(mIssueAdapterEnjeux.getCount()));
                break;
            case LOADER_ID_ISSUES_SERIE_LIMITEE:
                mIssueAdapterSerieLimitee.swapCursor(data);
                mIssueSerieLimiteeCount.setText(Integer.toString(mIssueAdapterSerieLimitee.getCount()));
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        // Drops the adapters' and header's references to cursors the loader is about to close; the
        // count labels keep their last values.
        switch (id) {
            case LOADER_ID_ISSUES_LIST_MAX:
                mLastIssueView.setData(null);
                break;
            case LOADER_ID_ISSUES_ECHOS:
                mIssueAdapterEchos.swapCursor(null);
                break;
            case LOADER_ID_ISSUES_ENJEUX:
                mIssueAdapterEnjeux.swapCursor(null);
                break;
            case LOADER_ID_ISSUES_SERIE_LIMITEE:
                mIssueAdapterSerieLimitee.swapCursor(null);
                break;
        }
    }

    /**
     * Gestion du la mise a jour de la bannière
     */

    @Subscribe
    public void onBannerTypeRefreshed(RefreshBannerEvent event) {
        refreshPromoBanner();
    }

    /**
     * Implementation des mise a jours sur la connctivité Internet de l'utilisateur.
     */

    @Override
    public void onConnectivityRestored() {
        super.onConnectivityRestored();
        // Re-enables the adapters and header, then runs a non-forced refresh, so a download
        // happens only if the timeout has passed.
        broadcastConnectionState();
        refreshData(false);
    }

    @Override
    public void onConnectivityLost() {
        super.onConnectivityLost();
        broadcastConnectionState();
    }

    private void broadcastConnectionState() {
        // The null checks let this run before onCreateView has created the adapters and the header
        // view.
        if (mIssueAdapterEchos != null) {
            mIssueAdapterEchos.setConnectivityState(getConnectivityState());
        }
        if (mIssueAdapterEnjeux != null) {
            mIssueAdapterEnjeux.setConnectivityState(getConnectivityState());
        }
        if (mIssueAdapterSerieLimitee != null) {
            mIssueAdapterSerieLimitee.setConnectivityState(getConnectivityState());
        }
        if (mLastIssueView != null) {
            mLastIssueView.refreshConnectionState(getConnectivityState());
        }
    }

    private void broadcastUserState() {
        if (mIssueAdapterEchos != null) {
            // Rebinds the existing rows so they reflect the new user, without waiting for new
            // cursors.
            mIssueAdapterEchos.notifyDataSetChanged();
        }
        if (mIssueAdapterEnjeux != null) {
            mIssueAdapterEnjeux.notifyDataSetChanged();
        }
        if (mIssueAdapterSerieLimitee != null) {
            mIssueAdapterSerieLimitee.notifyDataSetChanged();
        }
        if (mLastIssueView != null) {
            mLastIssueView.notifyDataSetChanged();
        }
        // Forced, so the issue list is downloaded again for the new user regardless of the refresh
        // timeout.
        refreshData(true);
    }
}
