/*
 * Process-wide singleton that caches color and pixel-size resource values by resource id. It loads
 * them through a weakly held context set by setContext, and clear drops both the context and every
 * cached value.
 */
package com.evdarix.lib.pdf.library.core.cache;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ResourceCache {

    private static ResourceCache instance = new ResourceCache();

    public static ResourceCache getInstance() {
        return instance;
    }

    /**
     * Held weakly so the singleton does not keep an activity alive.
     */
    private WeakReference<Context> contextRef;

    public void setContext(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    private Map<Integer, Object> valueCache = new HashMap<>();

    public void clear() {
        contextRef = null;
        valueCache.clear();
    }

    private ResourceCache() {
    }

    private int getOrLoad(int constId, int type) {

        int value;
        // Values are keyed by id alone, so a cache hit returns whichever type was first loaded for
        // that id.
        if(!valueCache.containsKey(constId)) {

            Context ctx = contextRef.get();
            if(ctx != null) {
                value = loadResource(ctx, constId, type);
                valueCache.put(constId, value);
                return value;
            }
            // If the context has been collected, 0 is returned and nothing is cached, so a later
            // call made after a new context is set loads the value.
            return 0;
        }

        value = (Integer) valueCache.get(constId);
        return value;
    }

    // type 0: color, type 1: dimension in pixels
    private int loadResource(Context ctx, int constId, int type) {
        switch(type) {
            case 0:
                return ctx.getResources().getColor(constId);
            case 1:
                return ctx.getResources().getDimensionPixelSize(constId);
        }
        return 0;
    }

    public int getColor(int colorConst) {
        return getOrLoad(colorConst, 0);
    }

    public int getDimensionPixelSize(int constId) {
        return getOrLoad(constId, 1);
    }
}
