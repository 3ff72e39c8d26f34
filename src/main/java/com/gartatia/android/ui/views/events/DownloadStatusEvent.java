/*
 * Holds a download's id, its status and a result flag in package-visible fields that have no
 * setters.
 */
package com.gartatia.android.ui.views.events;

/**
 * Uniquement stocké en mémoire
 * stocke l'information de la fin d'un téléchargement
 */
public class DownloadStatusEvent {
    public enum DownloadStatus {
        DOWNLOADING,
        COMPLETED
    }

    String mId;
    boolean mResult;
    DownloadStatus mStatus;

    /**
     * Arguments run id, status, result, so the boolean comes last even though it is declared
     * before the status.
     */
    public DownloadStatusEvent(String mid, DownloadStatus status, boolean result){
        mId = mid;
        mResult = result;
        mStatus = status;
    }

    public String getId(){ return mId; }

    public boolean getResult(){return mResult;}

    public DownloadStatus getStatus(){return mStatus;}
}
