/*
 * Base for operation events: it holds one int id that cannot change, read back through getIdApi.
 */
package com.gartatia.android.models.operation.events;

/**
 * Base event of an operation
 */
public class OperationEvent {
    private final int mIdApi;

    public OperationEvent(int idapi) {
        this.mIdApi = idapi;
    }

    public int getIdApi() {
        return mIdApi;
    }
}
