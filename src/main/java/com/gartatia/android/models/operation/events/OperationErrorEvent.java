/*
 * Pairs an operation id, passed up to the base class, with the BusinessResponse.Status that
 * describes the failure; neither can change after construction.
 */
package com.gartatia.android.models.operation.events;

import com.gartatia.android.models.BusinessResponse;

/**
 * The event indicating an error on an operation
 */
public class OperationErrorEvent extends OperationEvent {
    private final BusinessResponse.Status mIdError;

    public OperationErrorEvent(int idapi, BusinessResponse.Status error) {
        super(idapi);
        mIdError = error;
    }

    public BusinessResponse.Status getIdError() {
        return mIdError;
    }
}
