/*
 * Sends tracking hits for an encoded app name: the first addActivityTrack call while the counter
 * is zero triggers a hit, and later calls only raise the counter until deleteActivityTrack lowers
 * it back. A hit is a URL that SaveOperationsRunnable appends to a list stored under the key
 * "operations" in a disk cache named after the app. It then queues a SendHitRunnable for every URL
 * in that list, so hits not yet confirmed are sent again. On status 200, SendHitRunnable removes
 * its URL from the cached list. Both runnables share one single-thread executor, so they run one
 * at a time in the order they were submitted.
 */
package com.gartatia.android.mediametrie;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.KTIComponentInfos;
import com.cyvivik.feedget.cachemanager.KTCacheManager;
import com.cyvivik.feedget.cachemanager.KTCacheManagerConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LEMediaMetrie implements KTIComponentInfos {

	/**
	 * Socket timeout in milliseconds, set on every GET.
	 */
	private static final int TIME_OUT = 15000;

	private static final String TAG = LEMediaMetrie.class.getSimpleName();
	private static LEMediaMetrie sInstance;
	/**
	 * A single worker keeps cache reads and writes from different runnables from overlapping.
	 */
	private static final ExecutorService sExecService = Executors.newFixedThreadPool(1);

	/**
	 * Static, so one setDebugMode call affects every runnable and instance.
	 */
	private static boolean DEBUG_MODE = false;

	private static final String KTMEDIAMETRIE_TRACKER_COOKIE_NAME = "LEAdsManagerT_";
	private static final String KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS = "operations";

	private int mActivityTrackCount = 0;

	private static final String MM_URL = "http://www.journal.example/mobiles/";
	private static final String MM_URL_END = ".htm";

	private static final String COMPONENT_VERSION = "1.1.1";

	private String mAppNameMediaMetrie;

	/**
	 * Held weakly so the singleton does not keep the context alive; once it has been cleared, hits
	 * are skipped.
	 */
	private final WeakReference<Context> mRefContext;

	private LEMediaMetrie(Context ctx, String appNameMediaMetrie) {
		try {
			// Encoded because the name goes into a URL path and a cache directory name.
			this.mAppNameMediaMetrie = URLEncoder.encode(appNameMediaMetrie, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (DEBUG_MODE)
				Log.e(TAG, appNameMediaMetrie + "can't be encored to UTF8", e);
		}
		this.mRefContext = new WeakReference<Context>(ctx);
	}

	/**
	 * Both arguments are checked on every call but used only on the first one, so a later call
	 * with another name still gets the first instance.
	 */
	public static LEMediaMetrie getInstance(Context contextAppli, String appNameMediaMetrie) {
		if (contextAppli == null) {
			throw new IllegalArgumentException("You must supply a valid Context object");
		}
		if (TextUtils.isEmpty(appNameMediaMetrie)) {
			throw new IllegalArgumentException("You must supply a valid appNameMediaMetrie");
		}
		if (sInstance == null) {
			sInstance = new LEMediaMetrie(contextAppli, appNameMediaMetrie);
		}
		return sInstance;
	}

	/**
	 * Creates a new cache manager on each call, with a 1 MiB disk cache and a memory share of 0.1;
	 * the directory is the tracker prefix plus the app name.
	 */
	private static KTCacheManager<List<String>> getCache(Context ctx, String appNameMediaMetrie) {
		final KTCacheManagerConfig ktCacheManagerConfig = new KTCacheManagerConfig(ctx).setDiskCacheDir(
				KTMEDIAMETRIE_TRACKER_COOKIE_NAME + appNameMediaMetrie).setDiskCacheSize(1024 * 1024).setMemCacheSizePercent(0.1f);
		final KTCacheManager<List<String>> ktCache = new KTCacheManager<List<String>>(ktCacheManagerConfig);
		return ktCache;
	}

	private static String createMediaMetrieHitUrl(String appName) {
		// With the gartatia.server property unset and the name "abc", the result is MM_URL
		// followed by "abc.htm"; when the property is S, it is S + "/mobiles/abc.htm".
		return (System.getProperty("gartatia.server") == null ? MM_URL : System.getProperty("gartatia.server") + "/mobiles/") + appName + MM_URL_END;
	}

	public void addActivityTrack() {
		// Only the step from zero sends a hit: add, add, delete, then add sends one hit, because
		// the counter goes 1, 2, 1 and then 2.
		if (mActivityTrackCount == 0) {
			addMediaMetrieHit();
		}
		mActivityTrackCount++;
	}

	public void deleteActivityTrack() {
		mActivityTrackCount--;
	}

	private void addMediaMetrieHit() {
		final Context ctx = this.mRefContext.get();
		if (ctx == null) {
			if (DEBUG_MODE)
				Log.e(TAG, "error while sending a new MediaMetrie hit : context weak reference is null, make sure you pass the application contex tin getInstance() method");
		}

		else {
			// The cache work runs on the executor rather than on the caller's thread.
			final SaveOperationsRunnable ope = new SaveOperationsRunnable(mAppNameMediaMetrie, ctx);
			sExecService.execute(ope);
		}

	}

	@Override
	public String componentVersion() {
		return "LEMediaMetrie version " + COMPONENT_VERSION + " from 24/04/2013";
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		DEBUG_MODE = debugMode;
	}

	private static class SendHitRunnable implements Runnable {

		final String mUrl;
		final Context mContext;
		final String mAppNameMediaMetrie;

		SendHitRunnable(String url, Context context, String appNameMediaMetrie) {
			this.mUrl = url;
			this.mContext = context;
			this.mAppNameMediaMetrie = appNameMediaMetrie;
		}

		@Override
		public void run() {
			HttpClient httpClient = null;
			try {
				if (DEBUG_MODE) {
					Log.d(TAG, "SendHitRunnable - start");
				}
				final HttpGet request = new HttpGet(this.mUrl);
				request.getParams().setParameter("http.socket.timeout", TIME_OUT);
				httpClient = new DefaultHttpClient();

				if (DEBUG_MODE)
					Log.d(TAG, this.mUrl);

				final HttpResponse response = httpClient.execute(request);

				if (DEBUG_MODE)
					Log.d(TAG, response.getStatusLine().toString());

				// Only status 200 removes the URL; any other status leaves it in the list for the
				// next save.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// remove current url operation from cache
					final KTCacheManager<List<String>> ktCache = getCache(this.mContext, this.mAppNameMediaMetrie);
					if (ktCache == null) {
						return;
					}

					List<String> operations = ktCache.get(KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS);
					if (operations != null) {
						// For one app name and server setting, every stored URL is identical, so
						// indexOf plus remove(int) drops only one copy for each successful send.
						final int index = operations.indexOf(this.mUrl);
						if (index >= 0) {
							if (DEBUG_MODE)
								Log.d(TAG, "SendHitRunnable - found operation for url=" + this.mUrl + " so remove it");
							operations.remove(index);
							ktCache.put(KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS, operations);
							ktCache.flush();
						}
					}
				}

				// The body is consumed so the connection can be released.
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					entity.consumeContent();
				}

			} catch (IOException e) {
				if (DEBUG_MODE)
					Log.e(TAG, "Error during sending stat", e);
			} finally {
				if (httpClient != null) {
					// Each run creates its own client and shuts its connection manager down here,
					// whether the request succeeded or failed.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
	}

	private static class SaveOperationsRunnable implements Runnable {

		final String mAppNameMediaMetrie;
		final Context mContext;

		public SaveOperationsRunnable(String appNameMediaMetrie, Context ctx) {
			this.mAppNameMediaMetrie = appNameMediaMetrie;
			this.mContext = ctx;
		}

		@Override
		public void run() {
			if (DEBUG_MODE) {
				Log.d(TAG, "SaveOperationsRunnable - start");
			}

			final KTCacheManager<List<String>> ktCache = getCache(this.mContext, this.mAppNameMediaMetrie);
			if (ktCache != null) {
				List<String> operations = ktCache.get(KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS);
				// With no stored list, as on the very first hit, a new list is started.
				if (operations == null) {
					operations = new ArrayList<String>();
				}
				final String ope = createMediaMetrieHitUrl(this.mAppNameMediaMetrie);
				operations.add(ope);

				// The list is written and flushed before any request, so the new hit is stored
				// even if sending fails.
				ktCache.put(KTMEDIAMETRIE_TRACKER_COOKIE_KEY_OPERATIONS, operations);
				ktCache.flush();

				// Every pending URL is queued, including those left from earlier failed sends;
				// with one worker thread, these run only after this runnable returns.
				for (String url : operations) {
					sExecService.execute(new SendHitRunnable(url, this.mContext, this.mAppNameMediaMetrie));
				}
			}
		}
	}
}
