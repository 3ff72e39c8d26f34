package com.gartatia.android.ui.views.events;

/**
 * permet de broadcaster l'information de mise à jour de la recherche
 */
public class SearchEvent {
    /**
     * The query is passed through unchanged, even when empty or null.
     */
    private final String mQuery;

    public SearchEvent(String query){
        mQuery = query;
    }

    public String getQuery(){
        return mQuery;
    }
}
