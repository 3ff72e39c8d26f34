package com.gartatia.android.models.operation.events;

/**
 * The event indicating an operation started
 */
public class OperationStartedEvent extends OperationEvent {
    /**
     * Carries only the operation id; no result or status travels with it.
     */
    public OperationStartedEvent(int idapi) {
        super(idapi);
    }
}
