/*
 * Keeps bitmaps in a memory-bounded LRU keyed by string, plus a pool of weakly held bitmaps that
 * left it, so obtainBitmap can reuse one of the same size instead of allocating. BitmapLruCache
 * feeds that pool and removes keys from the keys set as entries leave; after release, leaving
 * bitmaps are recycled instead. setPixelCount also sizes a shared int buffer.
 */
package com.evdarix.lib.pdf.library.core.image.cache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.evdarix.lib.pdf.core.image.config.ImageConfig;
import com.evdarix.lib.pdf.library.utils.PDFLog;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class BitmapCache {

    private int[] pixelBuffer = null;
    private int pixelCount;

    private int maxSize;

    final Set<String> keys;
    private final LruCache<String, Bitmap> lruCache;

    LinkedList<WeakReference<Bitmap>> recycledBitmaps = new LinkedList<WeakReference<Bitmap>>();

    boolean active = true;

    /**
     * getMemoryClass is in megabytes, so a memory class of 192 gives 192 * 1024 / 3 = 65536,
     * matching the kilobyte weights BitmapLruCache assigns.
     */
    public BitmapCache(Context context) {
        /* maxSize in kilobytes: a third of the memory class */
        maxSize = (((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()) * 1024 / 3;
        keys = new HashSet<String>();

        lruCache = new BitmapLruCache(this, maxSize);
    }

    public void setPixelCount(int pixelCount) {
        this.pixelCount = pixelCount;
        allocatePixelBuffer();
    }

    private void allocatePixelBuffer() {
        // The buffer is allocated only on the first call; later calls update pixelCount but keep
        // the existing buffer.
        if (pixelBuffer == null) {
            pixelBuffer = IntBuffer.allocate(pixelCount).array();
        }
    }

    @TargetApi(19)
    int getBitmapByteCount(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    private Bitmap pollRecycledBitmap() {
        Bitmap b = null;
        WeakReference<Bitmap> r;
        // Returns null when the pool is empty or the referent was already collected; either way
        // that entry leaves the pool.
        if ((r = recycledBitmaps.poll()) != null) {
            b = r.get();
        }
        return b;
    }

    /**
     * Reuses the oldest pooled bitmap when one is still alive and is width by height, otherwise
     * allocates width by height.
     */
    public Bitmap obtainBitmap(int[] pixels, String key, int width, int height) {

        Bitmap bitmap = pollRecycledBitmap();
        // A pooled bitmap of another size is dropped here, not put back in the pool.
        if (bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = null;
        }

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, ImageConfig.getBitmapConfig());
            PDFLog.i("CACHE_IMAGE_TAG", "Creating new Bitmap=" + key);
        } else {
            PDFLog.i("CACHE_IMAGE_TAG", "Reuse old Bitmap=" + key);
        }

        if (pixels != null) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        return bitmap;
    }

    public void put(String key, Bitmap bitmap) {
        // Duplicate keys are ignored, so the first bitmap stored under a key stays until it is
        // evicted.
        if (!keys.contains(key)) {
            keys.add(key);
            lruCache.put(key, bitmap);
        }
    }

    public boolean contains(String key) {
        return keys.contains(key);
    }

    public Bitmap get(String key) {
        return lruCache.get(key);
    }

    public void clear() {
        keys.clear();
        lruCache.evictAll();
    }

    public void release() {
        active = false;
        clear();
    }
}
