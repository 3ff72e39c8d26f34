package com.gartatia.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.gartatia.android.R;

public abstract class GenericListsFragment extends GartaTiaGenericFragment {

    /**
     * ViewSwitcher entre la liste et l'Empty Image
     */
    protected ViewSwitcher mSwitcher;

    /**
     * ImageView : Image d'hors ligne
     */
    protected ImageView mEmptyImage;

    /**
     * Désactivation de la vue
     */
    private View mViewDisable;

    /**
     * Rafraichissement de la liste
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;


    /*
     * Construction du fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generic_list, container, false);
    }

    @Override
    protected void bindView(View view) {
        super.bindView(view);

        // Empty View Switcher
        mSwitcher = (ViewSwitcher) view.findViewById(R.id.switcher);
        mEmptyImage = (ImageView) view.findViewById(R.id.empty_image);

        // Liste animée par le "Pull to refresh"
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.lesechosjournal_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData(true);
            }
        });

        // L'utilisateur est il connecté à Internet ? De base comportement identique...
        mSwipeRefreshLayout.setEnabled(getConnectivityState());

        // Affichage de la vue chargée lors du rafraichissement de la liste
        mViewDisable = view.findViewById(R.id.view_disable);
    }

    /**
     * Méthode appelé lors de la réception des données
     * afin de savoir uniquement quelle image doit être
     * affichée si les données trouvées ne match pas
     * dans la base de données
     */
    protected void showList(boolean show) {

        if (show) {
            if (mSwitcher.getCurrentView().getId() == R.id.empty_image)
            {
                mSwitcher.showNext();
            }
        }
        else {
            if (mSwitcher.getCurrentView().getId() != R.id.empty_image)
            {
                mSwitcher.showNext();
            }
        }
    }

    /**
     *
     * Gestion du rafraichissement des données et de l'UI
     *
     */

    @Override
    public void onConnectivityLost() {
        super.onConnectivityLost();

        if (mSwitcher.getCurrentView().getId() == R.id.empty_image)
        {
            refreshData(true);
        }

        // Désactivation du "pull to refresh" si l'utilisateur n'a plus d'accès à Internet
        mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onConnectivityRestored() {
        super.onConnectivityRestored();

        mSwipeRefreshLayout.setEnabled(true);
    }

    protected void stopRefreshing() {
        setActivityRefreshingState(false);
    }

    protected void setActivityRefreshingState(boolean activate) {
        mSwipeRefreshLayout.setRefreshing(activate);
        mViewDisable.setVisibility(activate ? View.VISIBLE : View.GONE);
    }
}
