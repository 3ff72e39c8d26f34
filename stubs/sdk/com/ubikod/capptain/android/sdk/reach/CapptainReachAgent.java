// Stand-in for the Capptain engagement SDK's CapptainReachAgent (push campaigns): no push service,
// so no notifier is ever called.
package com.ubikod.capptain.android.sdk.reach;

import android.content.Context;

public class CapptainReachAgent {

    private static final CapptainReachAgent INSTANCE = new CapptainReachAgent();

    public static CapptainReachAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void registerNotifier(CapptainDefaultNotifier notifier, String... categories) {
    }
}
