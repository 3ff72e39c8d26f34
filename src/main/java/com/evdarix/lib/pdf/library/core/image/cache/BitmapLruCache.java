/*
 * LruCache for BitmapCache that weighs each bitmap in kilobytes; when an entry leaves, it drops
 * the owner's key and, while the owner is active, pools the bitmap weakly for reuse, otherwise
 * recycles it.
 */
package com.evdarix.lib.pdf.library.core.image.cache;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.evdarix.lib.pdf.library.utils.PDFLog;

import java.lang.ref.WeakReference;

class BitmapLruCache extends LruCache<String, Bitmap> {

    final BitmapCache owner;

    BitmapLruCache(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        onRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The cache size will be measured in kilobytes rather than number of items.
        return bitmapSizeKb(key, value);
    }

    protected int bitmapSizeKb(String key, Bitmap b) {
        // Uses allocation size from API 19 on; integer division rounds down, so 1,048,576 bytes
        // weigh 1024 and anything under 1024 bytes weighs 0.
        return (Build.VERSION.SDK_INT >= 19 ? owner.getBitmapByteCount(b) : b.getByteCount()) / 1024;
    }

    protected void onRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        owner.keys.remove(key);

        if (owner.active) {
            PDFLog.i("CACHE_IMAGE_TAG", "add to oldBitmap list for key=" + key);
            owner.recycledBitmaps.add(new WeakReference<>(oldValue));
        } else { // We're inactive.
            oldValue.recycle();
        }
    }
}
