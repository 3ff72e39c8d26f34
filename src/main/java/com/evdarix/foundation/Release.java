package com.evdarix.foundation;

import android.net.Uri;

import java.io.File;

public class Release {
    private static final String TAG = "MLFoundation";

    public Release(FoundationContext context, Uri path) {
        mPath = path;
        mManifest = new Manifest(context, mPath);
    }

    public Release(FoundationContext context, File file) {
        mPath = Uri.parse("file://" + file.getAbsolutePath());
        mManifest = new Manifest(context, mPath);
    }

    public Release(FoundationContext context, String file) {
        mPath = Uri.parse("file://" + file);
        mManifest = new Manifest(context, mPath);
    }

    /**
     * Content type of the first manifest product; an empty manifest makes the array index throw.
     */
    public String getContentType() {
        return getManifest().getProducts()[0].getContentType();
    }

    public Manifest getManifest() {
        return mManifest;
    }

    public Uri getPath() {
        return mPath;
    }

    private Uri mPath;


    private Manifest mManifest;
}
