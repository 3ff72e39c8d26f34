package com.cyvivik.feedget.cachemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KTCacheManagerTest {

    private static KTCacheManager<List<String>> newCache(Context context) {
        return new KTCacheManager<List<String>>(new KTCacheManagerConfig(context)
                .setDiskCacheDir("LEAdsManagerT_test").setDiskCacheSize(1024 * 1024).setMemCacheSizePercent(0.1f));
    }

    @Test
    public void flushedValuesOutliveTheInstance() {
        final Context context = RuntimeEnvironment.getApplication();
        final KTCacheManager<List<String>> first = newCache(context);
        assertNull(first.get("operations"));
        first.put("operations", new ArrayList<String>(Arrays.asList("http://127.0.0.1/a", "http://127.0.0.1/a")));
        first.flush();

        // the tracker makes a new cache for every use
        final KTCacheManager<List<String>> second = newCache(context);
        final List<String> operations = second.get("operations");
        assertEquals(Arrays.asList("http://127.0.0.1/a", "http://127.0.0.1/a"), operations);
        operations.remove(0);
        second.put("operations", operations);
        second.flush();
        assertEquals(1, newCache(context).get("operations").size());
    }

    @Test
    public void valueNotYetFlushedIsReadWhenTheMemoryTierCannotHoldIt() {
        final KTCacheManager<List<String>> cache = new KTCacheManager<List<String>>(new KTCacheManagerConfig(
                RuntimeEnvironment.getApplication()).setDiskCacheDir("LEAdsManagerT_small").setMemCacheSizePercent(0f));
        cache.put("operations", new ArrayList<String>(Arrays.asList("http://127.0.0.1/a")));
        assertEquals(Arrays.asList("http://127.0.0.1/a"), cache.get("operations"));
    }
}
