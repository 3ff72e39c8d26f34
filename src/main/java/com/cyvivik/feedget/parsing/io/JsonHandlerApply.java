package com.cyvivik.feedget.parsing.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON answer into provider operations queued in mBatch and applied on mAuthority. The
 * subclass applies its batch itself. The boolean results are the subclass's own, not errors.
 */
public abstract class JsonHandlerApply {

    protected static final boolean DEBUG_MODE = false;

    protected final String mAuthority;

    protected final ArrayList<ContentProviderOperation> mBatch = new ArrayList<ContentProviderOperation>();

    public JsonHandlerApply(String authority) {
        mAuthority = authority;
    }

    public abstract boolean parseList(JSONArray array, ContentResolver resolver) throws JSONException;

    public abstract boolean parseItem(JSONObject object, ContentResolver resolver) throws JSONException;
}
