package com.cyvivik.feedget.cachemanager;

import android.content.Context;

/**
 * Settings of a KTCacheManager. The disk directory is relative to the application cache dir.
 */
public class KTCacheManagerConfig {

    final Context mContext;
    String mDiskCacheDir = "ktcache";
    long mDiskCacheSize = 1024 * 1024;
    float mMemCacheSizePercent = 0.1f;

    public KTCacheManagerConfig(Context context) {
        mContext = context;
    }

    public KTCacheManagerConfig setDiskCacheDir(String dirName) {
        mDiskCacheDir = dirName;
        return this;
    }

    public KTCacheManagerConfig setDiskCacheSize(long bytes) {
        mDiskCacheSize = bytes;
        return this;
    }

    /**
     * Fraction of the maximum heap the memory tier may hold.
     */
    public KTCacheManagerConfig setMemCacheSizePercent(float fraction) {
        mMemCacheSizePercent = fraction;
        return this;
    }
}
