/*
 * Records a tap on a shop issue, holding the issue id, issue date, product id and price as strings
 * passed on unchanged.
 */
package com.gartatia.android.models.views.events;

/**
 * The event indicating a user click on a shop issue item
 */
public class IssueBuyClickEvent {

    private final int mIdApi;
    private final String mIdIssue;
    private final String mDateIssue;
    private final String mProductId;
    private final String mPrice;

    /**
     * Assignment order has no effect here, since each final field is set exactly once; null
     * arguments are stored as they are.
     */
    public IssueBuyClickEvent(int idapi, String idIssue, String dateIssue, String productId, String price) {
        mDateIssue = dateIssue;
        mIdApi = idapi;
        mIdIssue = idIssue;
        mProductId = productId;
        mPrice = price;
    }

    public int getIdApi() {
        return mIdApi;
    }

    public String getIdIssue() {
        return mIdIssue;
    }

    public String getDateIssue() {
        return mDateIssue;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getPrice() {
        return mPrice;
    }
}
