package com.cyvivik.feedget.networkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GenericHttpClientTest {

    private HttpServer mServer;
    private String mBase;

    @Before
    public void setUp() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers with what it was sent: method, query, credentials, content type and body
        mServer.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                final String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                        + " " + exchange.getRequestHeaders().getFirst("Authorization")
                        + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " " + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                final byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("X-Echo", "yes");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void getAndPostReachTheServerWithTheirParameters() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final GenericHttpClient client = new GenericHttpClient(mBase);
        client.addAuthenticator("lecteur", "motdepasse");

        final Response get = client.get(new URL(mBase + "echo?a=1"),
                new ParameterMap().add("liste", null).add("nom", "Dupré & fils"), context);
        assertFalse(get.isError());
        assertEquals(200, get.getStatus());
        assertEquals("GET a=1&liste&nom=Dupr%C3%A9+%26+fils Basic bGVjdGV1cjptb3RkZXBhc3Nl null ",
                get.getBodyAsString());
        // the JDK server sends header names as "X-echo"
        assertEquals("yes", get.getHeaders().get("X-echo").get(0));

        // a stale length set by another caller must not cut the body
        client.addHeader("Content-Length", "2");
        final Response post = client.post("echo", "application/json-rpc; charset=utf8",
                "{\"id\":1}".getBytes(StandardCharsets.UTF_8), null);
        assertEquals("POST null Basic bGVjdGV1cjptb3RkZXBhc3Nl application/json-rpc; charset=utf8 {\"id\":1}",
                post.getBodyAsString());
    }

    @Test
    public void failuresComeBackAsErrorResponses() throws Exception {
        final GenericHttpClient client = new GenericHttpClient(mBase);

        final Response notFound = client.get("missing", null, null);
        assertTrue(notFound.isError());
        assertEquals(404, notFound.getStatus());

        final ServerSocket socket = new ServerSocket(0);
        final int closedPort = socket.getLocalPort();
        socket.close();
        final Response refused = client.get(new URL("http://127.0.0.1:" + closedPort + "/"), null, null);
        assertEquals(Response.STATUS_NETWORK_EXCEPTION, refused.getStatus());
        assertTrue(refused.isError());

        assertEquals(Response.STATUS_CALLING_EXCEPTION, client.get((URL) null, null, null).getStatus());
        assertEquals(Response.STATUS_CALLING_EXCEPTION, new GenericHttpClient("").post("echo", null, new byte[0], null).getStatus());

        final Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Response.STATUS_NO_CONNECTIVITY, client.get("echo", null, context).getStatus());
    }

    private static byte[] readAll(InputStream is) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            bos.write(buffer, 0, read);
        }
        return bos.toByteArray();
    }
}
