/*
 * Registers and unregisters a push token with a backend by sending GET requests whose query
 * strings carry the token and device details. The outcome is reported as a local broadcast, which
 * GCMRegistrationReceiver turns into listener calls. register retries failures with a growing,
 * randomized delay and blocks the calling thread while it sleeps; unregister makes one attempt.
 * Both build the URL from the system property gartatia.server, falling back to
 * GCM_BASE_SERVER_URL, plus a fixed path.
 */
package com.gartatia.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.gartatia.android.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class ServerUtils {

    public static final boolean DEBUG_MODE = false;

    public static final String TAG = ServerUtils.class.getSimpleName();

    public static final String GCM_BASE_SERVER_URL = "https://push.example";
    private static final String REGISTER_URL = "/register-android.php";
    private static final String UNREGISTER_URL = "/unregister-android.php";

    /**
     * Five attempts in all; the first wait is 2000 ms plus up to 999 ms of random jitter.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    private static final String PARAM_PUSH_TOKEN = "push_token";
    private static final String PARAM_APP_VERSION = "app_version";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_LANGUAGE = "language";
    private static final String PARAM_APP_NAME = "app_name";
    private static final String PARAM_PARAM = "param";
    private static final String PARAM_VALUE = "value";


    public static boolean register(final Context context,
                                   final String regId) {

        String serverUrl = System.getProperty("gartatia.server", GCM_BASE_SERVER_URL) + REGISTER_URL;
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_PUSH_TOKEN, regId);

        // If the package lookup fails, "1.0" is sent instead.
        String appVersion = "1.0";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        params.put(PARAM_APP_VERSION, appVersion);

        params.put(PARAM_VERSION, Build.VERSION.RELEASE);
        params.put(PARAM_LANGUAGE, "fr");
        params.put(PARAM_APP_NAME, context.getResources().getString(R.string.gcm_app_name));
        // If nextInt returns 500, backoff starts at 2500 ms. Failures one to four then sleep 2500,
        // 5000, 10000 and 20000 ms, and the fifth failure breaks without sleeping, so a full
        // failure waits 37.5 s before REGISTRATION_FAILED is broadcast.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                get(serverUrl, params);

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                Intent intent = new Intent(GCMRegistrationReceiver.ACTION_GCM_REGISTRATION_STATE);
                intent.putExtra(GCMRegistrationReceiver.EXTRA_GCM_STATE, GCMRegistrationReceiver.REGISTRATION_SUCCEED);
                localBroadcastManager.sendBroadcast(intent);
                return true;
            } catch (IOException e) {
                // Skips the sleep after the final attempt.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag and returns false without sending the failure
                    // broadcast, so listeners hear nothing in this case.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

        Intent intent = new Intent(GCMRegistrationReceiver.ACTION_GCM_REGISTRATION_STATE);
        intent.putExtra(GCMRegistrationReceiver.EXTRA_GCM_STATE, GCMRegistrationReceiver.REGISTRATION_FAILED);
        localBroadcastManager.sendBroadcast(intent);

        return false;
    }


    public static void unregister(final Context context,
                                  final String regId) {

        String serverUrl = System.getProperty("gartatia.server", GCM_BASE_SERVER_URL) + UNREGISTER_URL;
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_PUSH_TOKEN, regId);

        // A single attempt: any IOException becomes UNREGISTRATION_FAILED and is not retried.
        try {
            get(serverUrl, params);

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(GCMRegistrationReceiver.ACTION_GCM_REGISTRATION_STATE);
            intent.putExtra(GCMRegistrationReceiver.EXTRA_GCM_STATE, GCMRegistrationReceiver.UNREGISTRATION_SUCCEED);
            localBroadcastManager.sendBroadcast(intent);
        } catch (IOException e) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

            Intent intent = new Intent(GCMRegistrationReceiver.ACTION_GCM_REGISTRATION_STATE);
            intent.putExtra(GCMRegistrationReceiver.EXTRA_GCM_STATE, GCMRegistrationReceiver.UNREGISTRATION_FAILED);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Issue a GET request to the server.
     *
     * @param endpoint request address.
     * @param params   request parameters.
     * @throws IOException if the request fails.
     */
    private static void get(String endpoint, Map<String, String> params)
            throws IOException {
        // Keys and values are URL encoded as UTF-8 before they are appended. They follow HashMap
        // iteration order, which is unspecified.
        if (!params.isEmpty()) {
            StringBuilder bodyBuilder = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator =
                    params.entrySet().iterator();

            // Rebuilds the URL as endpoint?k=v&k=v; for example, a token "a b" becomes
            // push_token=a+b. With empty params the endpoint is used unchanged.
            bodyBuilder.append(endpoint);
            bodyBuilder.append('?');
            // constructs the query string using the parameters
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                if (iterator.hasNext()) {
                    bodyBuilder.append('&');
                }
            }

            endpoint = bodyBuilder.toString();
        }

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // This unchecked exception is not caught by the IOException handlers in register and
            // unregister, so it reaches their caller.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // No request body is sent; the parameters travel only in the query string.
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");

            // handle the response
            int status = conn.getResponseCode();
            // Any status other than exactly 200, including other 2xx codes, is thrown as an
            // IOException, so register retries it.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, releasing the connection.
                conn.disconnect();
            }
        }
    }
}
