package com.gartatia.android.models.views.events;

/**
 * The event indicating a pub add-in download completion
 */
public class PubAddInDownloadedEvent {

    /**
     * Public and non-final, so a receiver can read or overwrite the id directly.
     */
    public String mId;

    public PubAddInDownloadedEvent(String id) {
        mId = id;
    }
}
