package com.gartatia.android.models.operation.events;

/**
 * Carries no data and does not extend OperationEvent, so it has no id.
 */
public class UserChangedEvent {
    /**
     * Information about current user changed
     */
    public UserChangedEvent(){
    }
}
