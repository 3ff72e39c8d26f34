/*
 * Opens SimpleNewsDetailActivity with an article id and checks the URL its WebView loaded. It then
 * fetches that URL from StubServer to confirm the served page is that article's.
 */
package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.gartatia.android.R;
import com.gartatia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SimpleNewsDetailActivityTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void anArticleIdShowsThatArticlesPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleNewsDetailActivity.class);
        intent.putExtra("com.gartatia.android.EXTRA_NEWS_ID", "a103");
        SimpleNewsDetailActivity activity = Robolectric.buildActivity(SimpleNewsDetailActivity.class, intent).setup().get();
        // Runs posted main-thread work so the load call has happened before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The shadow records the last URL handed to loadUrl.
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18080/pages/article/a103.html", url);
        // The WebView stand-in fetches nothing; the page at that address is the article's.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .contains("<h1>Un constructeur ferroviaire remporte un contrat geant</h1>"));
        }
    }
}
