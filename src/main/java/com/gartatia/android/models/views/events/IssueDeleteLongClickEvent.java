/*
 * Records a long press asking to delete an issue, carrying the issue id along with its title and
 * date as plain strings set once by the constructor.
 */
package com.gartatia.android.models.views.events;

/**
 * The event indicating a user long click to delete an issue
 */
public class IssueDeleteLongClickEvent {

    private final int mIdApi;
    private final String mIdIssue;
    private final String mTitle;
    private final String mDate;

    /**
     * Arguments are stored without any checks.
     */
    public IssueDeleteLongClickEvent(int idapi, String idIssue, String title, String date) {
        mIdApi = idapi;
        mIdIssue = idIssue;
        mTitle = title;
        mDate = date;
    }

    public int getIdApi() {
        return mIdApi;
    }

    public String getIdIssue() {
        return mIdIssue;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDate() {
        return mDate;
    }
}
