/*
 * Pairs a BusinessResponse status with a BusinessData payload that is set once and only read
 * afterwards.
 */
package com.gartatia.android.models;

public class BusinessResponseWithData extends BusinessResponse {

    protected final BusinessData mData;

    public BusinessData getData() {
        return mData;
    }

    /**
     * @see BusinessResponse#BusinessResponse(Status)
     */
    public BusinessResponseWithData(final Status iStatus, final BusinessData iData) {

        super(iStatus);

        // Unlike the inherited status, the payload is final and cannot be replaced later.
        this.mData = iData;

    }
}
