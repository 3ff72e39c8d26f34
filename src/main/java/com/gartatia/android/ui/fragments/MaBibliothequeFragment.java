/*
 * Shows the issues marked as downloaded in a library screen, with one of two layouts chosen by
 * whether the application reports a tablet. On a phone a single grid is fed by one CursorLoader
 * whose query is filtered by the spinner's selected title, and a new selection restarts that
 * loader. On a tablet three lists each get their own loader with a fixed title filter, and their
 * count labels are updated whenever a cursor arrives. A long-click bus event asks for
 * confirmation, then deletes the issue's ".release" file and its publicity add-in files and marks
 * the issue as not downloaded. Loaders are started in onActivityCreated and destroyed in
 * onDestroy, both branching on mIsTablet, which onCreateView sets.
 */
package com.gartatia.android.ui.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.adapters.IssuesAdapter;
import com.gartatia.android.models.AddIn;
import com.gartatia.android.models.views.events.IssueDeleteLongClickEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.views.BannerEchosLiveView;
import com.gartatia.android.ui.views.LinearListView;
import com.gartatia.android.utils.MediaCache;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

/**
 * MaBibliothequeFragment.class
 * <p>
 * Fragment that display the content of the library
 */
public class MaBibliothequeFragment extends GenericFragment
        implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {

    /* Class related constants */
    private static final boolean DEBUG_MODE = false;
    /**
     * onIssueDelete acts only on events carrying this id; any other id falls through its switch
     * untouched.
     */
    public static final int ID_API_DELETE_ISSUE = 1397562692;
    public static final String TAG = MaBibliothequeFragment.class.getSimpleName();

    /* Loader ID */
    private static final int LOADER_ID_ISSUES_AVAILABLE_LIST         = 1397553000;
    /**
     * One loader per title for the tablet sections; the phone grid uses only
     * LOADER_ID_ISSUES_AVAILABLE_LIST declared above.
     */
    private static final int LOADER_ID_ISSUES_AVAILABLE_ECHOS = 1398760599;
    private static final int LOADER_ID_ISSUES_AVAILABLE_ENJEUX = 1398760608;
    private static final int LOADER_ID_ISSUES_AVAILABLE_SERIE_LIMITEE = 1398760616;

    /* Views */
    protected RelativeLayout  mContainerView;
    protected Spinner         mSpinner;
    protected GridView        mGridView;
    protected BannerEchosLiveView mBannerEchosLive;

    /**
     * Backs the phone grid; it is created on both layouts, but only the LIST loader ever fills it.
     */
    private IssuesAdapter mAdapter;
    private TextView mIssueEchosCount;
    private TextView mIssueEnjeuxCount;
    private TextView mIssueSerieLimiteeCount;

    /**
     * Current spinner text; the library_sort_default label means no title filter in the LIST
     * query.
     */
    private String   mSelectionCriteria;
    private IssuesAdapter mIssueAdapterEchos;
    private IssuesAdapter mIssueAdapterEnjeux;
    private IssuesAdapter mIssueAdapterSerieLimitee;
    /**
     * Stays false until onCreateView sets it; onActivityCreated and onDestroy both depend on that
     * value.
     */
    private boolean mIsTablet = false;

    public static MaBibliothequeFragment newInstance() {
        return new MaBibliothequeFragment();
    }

    /*-------------------------------*
     *         Life Circle           *
     *-------------------------------*/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so mIsTablet is already set here; the loaders
        // chosen must match those destroyed in onDestroy.
        if (mIsTablet) {
            initLoader(LOADER_ID_ISSUES_AVAILABLE_ECHOS,  null, this);
            initLoader(LOADER_ID_ISSUES_AVAILABLE_ENJEUX,  null, this);
            initLoader(LOADER_ID_ISSUES_AVAILABLE_SERIE_LIMITEE,  null, this);
        } else {
            initLoader(LOADER_ID_ISSUES_AVAILABLE_LIST,  null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((HomeActivity) getActivity()).changeTitle(getString(R.string.string_drawer_library), R.drawable.icon_drawer_library);
        ((HomeActivity) getActivity()).setDrawerItemSelected(R.id.id_drawer_library);
        View fragmentView = inflater.inflate(R.layout.fragment_ma_bibliotheque, container, false);
        // Reset on each view creation, so a rebuilt view starts from the default and the LIST
        // query has no title filter.
        mSelectionCriteria =  getString(R.string.library_sort_default);
        mIsTablet = ((GartaTiaJournalApplication)(getActivity().getApplicationContext())).isTablet();
        /*-------------------*
         *       Views       *
         *-------------------*/
        mContainerView                 = (RelativeLayout) fragmentView.findViewById(R.id.library_container);
        mSpinner                       = (Spinner)        fragmentView.findViewById(R.id.library_search_criteria);
        mGridView                      = (GridView)       fragmentView.findViewById(R.id.library_grid);
        mBannerEchosLive               = (BannerEchosLiveView)       fragmentView.findViewById(R.id.banner_echos_live);
        // Create custom adapter for our share grid view
        mAdapter = new IssuesAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(this);
        // Only logs an analytics click on ACTION_DOWN; returning false lets the spinner handle the
        // touch and open as usual.
        mSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    XitiConfig.xitiClick("1", "trier_par_titre", ATParams.clicType.action);
                }
                return false;
            }
        });
        if (mIsTablet) {
            LinearListView issueEchos = (LinearListView) fragmentView.findViewById(R.id.llv_library_echos);
            mIssueEchosCount = (TextView) fragmentView.findViewById(R.id.library_count_echos);
            LinearListView issueEnjeux = (LinearListView) fragmentView.findViewById(R.id.llv_library_enjeux);
            mIssueEnjeuxCount = (TextView) fragmentView.findViewById(R.id.library_count_enjeux);
            LinearListView issueSerieLimitee = (LinearListView) fragmentView.findViewById(R.id.llv_library_serie_limitee);
            mIssueSerieLimiteeCount = (TextView) fragmentView.findViewById(R.id.library_count_serie_limitee);

            mIssueAdapterEchos = new IssuesAdapter(getActivity());
            mIssueAdapterEnjeux = new IssuesAdapter(getActivity());
            mIssueAdapterSerieLimitee = new IssuesAdapter(getActivity());
            issueEchos.setAdapter(mIssueAdapterEchos);
            issueEnjeux.setAdapter(mIssueAdapterEnjeux);
            issueSerieLimitee.setAdapter(mIssueAdapterSerieLimitee);

            // These labels are written again in onLoadFinished each time the matching cursor is
            // delivered.
            mIssueEchosCount.setText(Integer.toString(mIssueAdapterEchos.getCount()));
            mIssueEnjeuxCount.setText(Integer.toString(mIssueAdapterEnjeux.getCount()));
            mIssueSerieLimiteeCount.setText(Integer.toString(mIssueAdapterSerieLimitee.getCount()));
        }
        /*-------------------*
         *      Return       *
         *-------------------*/
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        XitiConfig.xitiNavigation(XitiConfig.buildPagePath("bibliotheque", "index", null), "19");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same branch as onActivityCreated, so every loader that was started is the one destroyed.
        if (mIsTablet) {
            destroyLoader(LOADER_ID_ISSUES_AVAILABLE_ECHOS);
            destroyLoader(LOADER_ID_ISSUES_AVAILABLE_ENJEUX);
            destroyLoader(LOADER_ID_ISSUES_AVAILABLE_SERIE_LIMITEE);
        } else {
            destroyLoader(LOADER_ID_ISSUES_AVAILABLE_LIST);
        }
    }

    /*-------------------------------*
     *         OttoBus               *
     *-------------------------------*/
    @Subscribe
    public void onIssueDelete(IssueDeleteLongClickEvent evt) {

        switch (evt.getIdApi()) {
            case ID_API_DELETE_ISSUE:
                // The issue's content lives in the internal media cache under its issue id plus
                // ".release".
                File file = new MediaCache(getActivity()).getInternalFile(evt.getIdIssue() + ".release");
                ArrayList<AddIn> alAddins = new ArrayList<AddIn>();
                ArrayList<AddIn> alAddinsToRemove = new ArrayList<AddIn>();

                ContentResolver resolver1 = getActivity().getContentResolver();
                if (resolver1 != null) {
                    // Fetches every add-in row of this issue; rows are turned into AddIn objects
                    // one by one, and the cursor is closed even when it has no rows.
                    Cursor addins = resolver1.query(GartaTiaJournalContract.AddInTable.CONTENT_URI, GartaTiaJournalContract.AddInTable.PROJ.PROJECTION, "mIdIssue=?", new String[]{evt.getIdIssue()}, null);
                    if (addins != null) {
                        if (addins.getCount() > 0) {
                            addins.moveToFirst();
                            do {
                                alAddins.add(new AddIn(addins));
                            } while (addins.moveToNext());
                        }
                    }
                    if (addins != null) {
                        addins.close();
                    }
                }

                // Only add-ins with getIsPublicity() == 1 are queued for removal; all other
                // add-ins are left on disk.
                for (int i = 0; i < alAddins.size(); i++) {
                    if (alAddins.get(i).getIsPublicity() == 1)
                        alAddinsToRemove.add(alAddins.get(i));
                }

                // If the issue file is absent no dialog is shown, so neither the issue nor its
                // add-ins are deleted.
                if (file != null && file.exists()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setCancelable(true)
                            .setMessage(getString(R.string.library_alert_dialog_message, evt.getTitle(), evt.getDate()))
                            .setTitle(getString(R.string.library_alert_dialog_title))
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                // Cancelling only dismisses the dialog; nothing is deleted.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // True only if the top-level path itself was removed; the
                                    // issue row is updated just in that case.
                                    boolean issueDeleted = deleteRecursive(file.getAbsolutePath());
                                    if (issueDeleted) {
                                        updateIssuesTable(evt.getIdIssue());
                                    }

                                    // Each publicity add-in is deleted only if its file exists.
                                    // Each successful delete updates the issue row again, but only
                                    // when the issue file itself was deleted.
                                    for (int i = 0; i < alAddinsToRemove.size(); i++) {
                                        File addin = new MediaCache(getActivity()).getInternalFile(alAddinsToRemove.get(i).getMIDAddIn() + ".release");
                                        if (addin != null && addin.exists()) {
                                            if (deleteRecursive(addin.getAbsolutePath()) && issueDeleted) {
                                                updateIssuesTable(evt.getIdIssue());
                                            }
                                        }
                                    }
                                }
                            })
                            .create();
                    alertDialog.show();
                }
                break;
        }
    }

    /**
     * This function update the 'is_downloaded' value in the issues table.
     */
    private void updateIssuesTable(String idIssue) {
        /*-------------------------------*
         *     Update database row       *
         *-------------------------------*/
        ContentValues updateValues = new ContentValues();
        // -1 takes the row out of every library query, since each one requires is_downloaded = 1.
        updateValues.put("is_downloaded", -1);
        String[] args = new String[] {idIssue};
        // The row is matched on evdarix_id against the id passed in, which here is the event's
        // issue id.
        getActivity().getContentResolver().update(GartaTiaJournalContract.IssuesTable.CONTENT_URI, updateValues, "evdarix_id= ?", args);
        // Notify change
        getActivity().getContentResolver().notifyChange(GartaTiaJournalContract.IssuesTable.CONTENT_URI, null);
    }

    /**
     * Deletes depth-first because File.delete cannot remove a non-empty directory: for a directory
     * holding a.jpg and b.jpg, both files go first, then the directory. Results for children are
     * ignored; only the top-level delete is returned, and a path that does not exist gives false.
     */
    private boolean deleteRecursive(String file) {
        File fileOrDirectory = new File(file);
        boolean state = false;
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                for (String aChildren : children) {
                    deleteRecursive(new File(file, aChildren).getAbsolutePath());
                }
            }
            state = fileOrDirectory.delete();
        }
        return state;
    }

    /*-------------------------------*
     *     LoaderCallback<Cursor>    *
     *-------------------------------*/

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for any id not handled below.
        android.support.v4.content.Loader<Cursor> cursorLoader = null;

        switch (id) {
            case LOADER_ID_ISSUES_AVAILABLE_LIST:
                // Example: with "Enjeux" selected the selection is "... AND name = ?" with
                // arguments {"Enjeux"}; with the default label there is no name clause and no
                // arguments. Every query orders newest issues first.
                boolean isAllSelected = mSelectionCriteria.equalsIgnoreCase(getString(R.string.library_sort_default));
                cursorLoader = new CursorLoader(getActivity(),
                        GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION,
                        isAllSelected ? "is_downloaded = 1 AND name NOT NULL" : "is_downloaded = 1 AND name NOT NULL AND name = ?",
                        isAllSelected ? null : new String[]{mSelectionCriteria},
                        "issues.date DESC");
                break;
            case LOADER_ID_ISSUES_AVAILABLE_ECHOS:
                // The tablet queries put their title directly in the selection string, so they
                // take no arguments and ignore the spinner.
                cursorLoader = new CursorLoader(getActivity(),
                        GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION,
                        "is_downloaded = 1 AND name NOT NULL AND name = 'Les Echos'",
                        null,
                        "issues.date DESC");
                break;
            case LOADER_ID_ISSUES_AVAILABLE_ENJEUX:
                cursorLoader = new CursorLoader(getActivity(),
                        GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION,
                        "is_downloaded = 1 AND name NOT NULL AND name = 'Enjeux'",
                        null,
                        "issues.date DESC");
                break;
            case LOADER_ID_ISSUES_AVAILABLE_SERIE_LIMITEE:
                cursorLoader = new CursorLoader(getActivity(),
                        GartaTiaJournalContract.IssuesTable.buildIssuesUriList(),
                        GartaTiaJournalContract.IssuesTable.PROJ.PROJECTION,
                        "is_downloaded = 1 AND name NOT NULL AND name = 'Série Limitée'",
                        null,
                        "issues.date DESC");
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        // Check loader id
        switch (loader.getId()) {
            case LOADER_ID_ISSUES_AVAILABLE_LIST:
                // Pass cursor to adapter
                mAdapter.swapCursor(cursor);
                break;
            case LOADER_ID_ISSUES_AVAILABLE_ECHOS:
                // Pass cursor to adapter
                mIssueAdapterEchos.swapCursor(cursor);
                // The count label shows how many rows the new cursor holds for this title.
                mIssueEchosCount.setText(Integer.toString(mIssueAdapterEchos.getCount()));
                break;
            case LOADER_ID_ISSUES_AVAILABLE_ENJEUX:
                // Pass cursor to adapter
                mIssueAdapterEnjeux.swapCursor(cursor);
                mIssueEnjeuxCount.setText(Integer.toString(mIssueAdapterEnjeux.getCount()));
                break;
            case LOADER_ID_ISSUES_AVAILABLE_SERIE_LIMITEE:
                // Pass cursor to adapter
                mIssueAdapterSerieLimitee.swapCursor(cursor);
                mIssueSerieLimiteeCount.setText(Integer.toString(mIssueAdapterSerieLimitee.getCount()));
                break;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Check loader id
        switch (loader.getId()) {
            case LOADER_ID_ISSUES_AVAILABLE_LIST:
                // Releasing the cursor here lets the loader close it without the adapter still
                // reading it; the count labels keep their last value.
                mAdapter.swapCursor(null);
                break;
            case LOADER_ID_ISSUES_AVAILABLE_ECHOS:
                mIssueAdapterEchos.swapCursor(null);
                break;
            case LOADER_ID_ISSUES_AVAILABLE_ENJEUX:
                mIssueAdapterEnjeux.swapCursor(null);
                break;
            case LOADER_ID_ISSUES_AVAILABLE_SERIE_LIMITEE:
                mIssueAdapterSerieLimitee.swapCursor(null);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Compared case-insensitively; when the spinner reports the value already in use, for
        // example on its first callback with the default label, the loader is not restarted.
        String selection = parent.getItemAtPosition(position).toString();
        if (!mSelectionCriteria.equalsIgnoreCase(selection)) {
            mSelectionCriteria = selection;
            // A restart discards the current cursor and calls onCreateLoader again, which builds
            // the query from the new mSelectionCriteria.
            restartLoader(LOADER_ID_ISSUES_AVAILABLE_LIST, null, this);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Connectivity changes have no effect on the library screen.
     */
    @Override
    public void onConnectivityRestored() {

    }

    @Override
    public void onConnectivityLost() {

    }
}
