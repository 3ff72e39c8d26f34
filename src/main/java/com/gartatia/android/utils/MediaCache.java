/*
 * Resolves relative media paths against the app-specific external files directory.
 */
package com.gartatia.android.utils;

import android.content.Context;

import java.io.File;

public class MediaCache {
    protected static final boolean DEBUG_MODE = false;

    private final Context mContext;
    public MediaCache(Context context) {
        super();
        this.mContext = context;
    }

    public String getMediaLocalPath(String mediaRelativeUrl) {
        File mediaFile = getInternalFile(mediaRelativeUrl);
        // Returns an empty string instead of null when no directory is available.
        return mediaFile != null ? mediaFile.getAbsolutePath() : "";
    }

    public File getInternalFile(String relativeUrl) {
        File rootDirectory = getFilesDir();
        // getExternalFilesDir can return null when shared storage is unavailable, and that null is
        // passed on rather than building a path under it.
        return rootDirectory == null ? null : new File(rootDirectory, relativeUrl);
    }

    public File getFilesDir() {
        // A null type asks for the root of the app's external files directory.
        return mContext.getExternalFilesDir(null);
    }
}
