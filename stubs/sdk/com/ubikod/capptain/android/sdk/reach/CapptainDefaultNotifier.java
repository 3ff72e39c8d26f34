// Stand-in for the Capptain engagement SDK's CapptainDefaultNotifier (base of push notifiers).
package com.ubikod.capptain.android.sdk.reach;

import android.content.Context;

public class CapptainDefaultNotifier {

    protected Context mContext;

    public CapptainDefaultNotifier(Context context) {
        mContext = context.getApplicationContext();
    }

    public Boolean handleNotification(CapptainReachInteractiveContent content) throws RuntimeException {
        return false;
    }
}
