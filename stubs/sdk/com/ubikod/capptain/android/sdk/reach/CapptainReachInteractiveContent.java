// Stand-in for the Capptain engagement SDK's CapptainReachInteractiveContent (a push campaign's text).
package com.ubikod.capptain.android.sdk.reach;

/**
 * Immutable holder of the three texts given to the constructor.
 */
public class CapptainReachInteractiveContent {

    private final String mTitle;
    private final String mBody;
    private final String mActionLabel;

    public CapptainReachInteractiveContent(String title, String body, String actionLabel) {
        mTitle = title;
        mBody = body;
        mActionLabel = actionLabel;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public String getActionLabel() {
        return mActionLabel;
    }
}
