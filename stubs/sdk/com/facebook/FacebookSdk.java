// Stand-in for the Facebook SDK's FacebookSdk: no network, nothing set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
