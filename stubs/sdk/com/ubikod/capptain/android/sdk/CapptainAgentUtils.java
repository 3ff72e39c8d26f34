// Stand-in for the Capptain engagement SDK's CapptainAgentUtils. There is no Capptain process here.
package com.ubikod.capptain.android.sdk;

import android.content.Context;

public class CapptainAgentUtils {

    public static boolean isInDedicatedCapptainProcess(Context context) {
        return false;
    }

    /** The class's simple name without an "Activity" suffix. */
    public static String buildCapptainActivityName(Class<?> activityClass) {
        String name = activityClass.getSimpleName();
        if (name.endsWith("Activity") && name.length() > "Activity".length()) {
            name = name.substring(0, name.length() - "Activity".length());
        }
        return name;
    }
}
