/*
 * Base for fragments that need a GenericActivity host, the application's shared network receiver
 * and the business event bus. onAttach rejects any other host and onCreate fetches the receiver
 * from the application. onStart and onStop register and unregister the fragment with both the
 * receiver and the bus, so connectivity callbacks and subscriber methods in subclasses fire only
 * while it is started. The loader helpers go through the activity's support LoaderManager and do
 * nothing when there is no activity.
 */
package com.gartatia.android.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.receivers.NetworkChangeReceiver;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.activities.GenericActivity;

/**
 * onAttach() verifies that the calling Activity extends GenericActivity
 */
public abstract class GenericFragment extends Fragment implements NetworkChangeReceiver.OnNetworkChangeListener {

    /**
     * Debug
     */
    protected static final boolean DEBUG_MODE = false;

    /**
     * Logs
     */
    protected static final String TAG = GenericFragment.class.getSimpleName();

    /**
     * Connectivité de l'utilisateur
     */
    private NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * Rafraichissement des données, à redéfinir dans les sous-classes
     *
     * @param flush {@link Boolean} Forcer le rafraichissement ou ne rafraichir que si nécéssaire
     * @return {@link Boolean} Les données ont été rafraichi ou non
     */
    protected boolean refreshData(boolean flush) {
        // The default does nothing and reports success; subclasses override it with their own
        // refresh.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, before onCreate runs, so subclasses can rely on the host type from
        // then on.
        if (!(activity instanceof GenericActivity)) {
            throw new IllegalStateException("The Activity attaching this fragment should be a GenericActivity. Activity class : " + activity.getLocalClassName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialisation du report de l'état de connexion
        mNetworkChangeReceiver = ((GartaTiaJournalApplication)getActivity().getApplication()).getNetworkChangeReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // mNetworkChangeReceiver is set in onCreate, which always runs before onStart.
        mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
        BusinessBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
        BusinessBus.getInstance().unregister(this);
    }

    protected void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> callbacks) {

        // Loaders are kept by the activity's manager, not the fragment's, so ids are shared across
        // all fragments of the host; a detached fragment starts none.
        if (getActivity() != null && !isDetached()) {
            LoaderManager loaderManager = getActivity().getSupportLoaderManager();
            if (loaderManager != null) {
                loaderManager.initLoader(id, args, callbacks);
            }
        }
    }

    protected void restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> callbacks) {

        if (getActivity() != null && !isDetached()) {
            LoaderManager loaderManager = getActivity().getSupportLoaderManager();
            if (loaderManager != null) {
                loaderManager.restartLoader(id, args, callbacks);
            }
        }
    }

    protected void destroyLoader(int id) {
        // Unlike initLoader, this also destroys loaders while the fragment is detached.
        if (getActivity() != null) {
            LoaderManager loaderManager = getActivity().getSupportLoaderManager();
            if (loaderManager != null) {
                loaderManager.destroyLoader(id);
            }
        }
    }

    public boolean getConnectivityState() {
        // Relies on onCreate having set the receiver; calling this earlier throws
        // NullPointerException.
        return mNetworkChangeReceiver.getConnectivityState();
    }
}
