/*
 * LruCache for ImageSourceCache that weighs every entry as one, so the limit is an item count, and
 * drops the owner's key whenever an entry is evicted, replaced or removed.
 */
package com.evdarix.lib.pdf.library.core.image.source;

import android.support.v4.util.LruCache;

import com.evdarix.lib.pdf.library.core.image.CachedImageSource;

class ImageSourceLruCache extends LruCache<String, CachedImageSource> {

    final ImageSourceCache owner;

    ImageSourceLruCache(ImageSourceCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, CachedImageSource oldValue, CachedImageSource newValue) {
        onRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, CachedImageSource value) {
        // The cache size is measured in number of items.
        return weigh(key, value);
    }

    protected int weigh(String key, CachedImageSource b) {
        return 1;
    }

    protected void onRemoved(boolean evicted, String key, CachedImageSource oldValue, CachedImageSource newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Without this removal the owner's put would keep ignoring an evicted key and never cache
        // it again.
        owner.keys.remove(key);
    }
}
