package com.gartatia.android.models.operation.events;

/**
 * The event indicating an operation finished
 */
public class OperationFinishedEvent extends OperationEvent {
    /**
     * Carries only the operation id; no result or status travels with it.
     */
    public OperationFinishedEvent(int idapi) {
        super(idapi);
    }
}
