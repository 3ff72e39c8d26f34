package com.gartatia.android.ui.views.events;

/**
 * permet de broadcaster l'information de mise à jour de l'id numéro
 */
public class BroadcastIssueDownloadEvent {
    /**
     * The issue id is kept exactly as given; null is not rejected.
     */
    private final String mIdIssue;

    public BroadcastIssueDownloadEvent(String idIssue){
        mIdIssue = idIssue;
    }

    public String getIdIssue(){
        return mIdIssue;
    }
}
