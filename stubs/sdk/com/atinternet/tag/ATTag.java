// Stand-in for the AT Internet (Xiti) v1 tagging SDK's ATTag: records nothing, sends nothing.
package com.atinternet.tag;

import android.content.Context;

public class ATTag {

    public enum IdentifierType {
        ANDROID_ID
    }

    public static ATTag init(Context context, String log, String siteId, IdentifierType identifierType) {
        return new ATTag();
    }
}
