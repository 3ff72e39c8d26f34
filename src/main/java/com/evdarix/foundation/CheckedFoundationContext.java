/*
 * Keeps the hex-decoded app and user identifiers with a weak reference to an Android context, and
 * has the native layer derive a token from the two identifiers.
 */
package com.evdarix.foundation;

import android.content.Context;

import java.lang.ref.WeakReference;

public class CheckedFoundationContext {
    private WeakReference<Context> mContextRef;

    private final byte[] mApp;
    private final byte[] mUsr;

    protected CheckedFoundationContext(Context context, String app, String usr) {
        assert(app.length() == 34);
        assert(usr.length() == 32);

        mContextRef = new WeakReference<>(context);

        mApp = HexBin.decode(app);
        mUsr = HexBin.decode(usr);
    }

    /**
     * The native call fills 16 bytes, which are returned as 32 uppercase hex characters.
     */
    public String getToken() {
        byte[] result = new byte[16];

        CLayer.mlu_get_token(result, mApp, mUsr);

        return HexBin.encode(result);
    }

    public Context getActivity() {
        return mContextRef.get();
    }

    public byte[] getApp() {
        return mApp;
    }

    public byte[] getUsr() {
        return mUsr;
    }
}
