// Stand-in for the MobileAppTracker analytics SDK: records nothing, sends nothing.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

/**
 * One shared instance; init and every measuring call do nothing.
 */
public class MobileAppTracker {

    private static final MobileAppTracker INSTANCE = new MobileAppTracker();

    public static void init(Context context, String advertiserId, String conversionKey) {
    }

    public static MobileAppTracker getInstance() {
        return INSTANCE;
    }

    public void measureAction(String eventName) {
    }

    public void measureSession() {
    }

    public void setReferralSources(Activity activity) {
    }

    public void setGoogleAdvertisingId(String advertisingId, boolean isLimitAdTrackingEnabled) {
    }
}
