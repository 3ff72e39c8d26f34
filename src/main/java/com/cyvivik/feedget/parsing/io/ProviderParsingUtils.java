package com.cyvivik.feedget.parsing.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public final class ProviderParsingUtils {

    private static final String TAG = ProviderParsingUtils.class.getSimpleName();

    private ProviderParsingUtils() {
    }

    public static boolean isRowExisting(Uri uri, String[] projection, ContentResolver resolver) {
        final Cursor cursor = resolver.query(uri, projection, null, null, null);
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if ( cursor != null ) {
                cursor.close();
            }
        }
    }

    /**
     * With force, applies the pending operations and empties the batch, even when the apply
     * fails (false is returned then). Without force, nothing is applied.
     */
    public static boolean applyBatch(String authority, ContentResolver resolver,
            ArrayList<ContentProviderOperation> batch, boolean force) {
        if ( !force || batch.isEmpty() ) {
            return true;
        }
        try {
            resolver.applyBatch(authority, batch);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Batch not applied on " + authority, e);
            return false;
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Batch not applied on " + authority, e);
            return false;
        } finally {
            batch.clear();
        }
    }

    /**
     * Queues op after the pending ones, then applies them all when force is set.
     */
    public static boolean addOpeAndApplyBatch(String authority, ContentResolver resolver,
            ArrayList<ContentProviderOperation> batch, boolean force, ContentProviderOperation op) {
        batch.add(op);
        return applyBatch(authority, resolver, batch, force);
    }
}
