/*
 * Records a tap to open an issue, holding its id, a date string and an AddIn reference.
 */
package com.gartatia.android.models.views.events;

import com.gartatia.android.models.AddIn;

/**
 * The event indicating a user click to open an issue
 */
public class IssueOpenClickEvent {

    private final int mIdApi;
    private final String mIdIssue;
    private final AddIn mPubAddIn;
    private final String mIssueDate;

    public IssueOpenClickEvent(int idApi, String idIssue, String mIssueDate, AddIn pubAddIn) {
        mIdApi = idApi;
        mIdIssue = idIssue;
        mPubAddIn = pubAddIn;
        // The parameter has the same name as the field, so this is required here; without it the
        // parameter would be assigned to itself and the final field left unset.
        this.mIssueDate = mIssueDate;
    }

    public int getIdApi() {
        return mIdApi;
    }

    public String getIdIssue() {
        return mIdIssue;
    }

    public AddIn getAddIn() {
        return mPubAddIn;
    }

    public String getIssueDate() {
        return mIssueDate;
    }
}
