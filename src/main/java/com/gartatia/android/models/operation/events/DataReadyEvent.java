/*
 * Pairs an operation id, kept by the base class, with a BusinessData reference that cannot be
 * reassigned once the event is built.
 */
package com.gartatia.android.models.operation.events;

import com.gartatia.android.models.BusinessData;

/**
 * The event indicating data ready
 */
public class DataReadyEvent extends OperationEvent {
    protected final BusinessData mData;

    public DataReadyEvent(int id, BusinessData data) {
        super(id);
        this.mData = data;
    }

    /**
     * Provide the data
     * 
     * @return data
     */
    public BusinessData getData() {
        return this.mData;
    }

    @Override
    public String toString() {
        // Only the data appears in this text; the id from the base class is left out.
        return "DataReadyEvent [mData=" + mData + "]";
    }
}
