/*
 * LRU cache of up to five CachedImageSource objects by key, with a key set that
 * ImageSourceLruCache trims whenever an entry leaves, including during clear.
 */
package com.evdarix.lib.pdf.library.core.image.source;

import android.support.v4.util.LruCache;

import com.evdarix.lib.pdf.library.core.image.CachedImageSource;

import java.util.HashSet;
import java.util.Set;

public class ImageSourceCache {

    final Set<String> keys;
    private final LruCache<String, CachedImageSource> lruCache;

    public ImageSourceCache() {
        keys = new HashSet<String>();

        lruCache = new ImageSourceLruCache(this, 5);
    }

    public void put(String key, CachedImageSource bitmap) {
        // A key already present is ignored, so the first source stays cached.
        if (!keys.contains(key)) {
            keys.add(key);
            lruCache.put(key, bitmap);
        }
    }

    public CachedImageSource get(String key) {
        return lruCache.get(key);
    }

    public void clear() {
        lruCache.evictAll();
    }

    public void release() {
        clear();
    }
}
