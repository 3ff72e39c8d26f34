/*
 * Serves fixed bodies from a loopback HTTP server on port 18080: tests put a body per request path
 * into answers and read in posted what each path last received. Any request, whatever its method,
 * overwrites posted for its path, even with an empty body.
 */
package com.gartatia.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test-only loopback server on the contract's address: answers each path with the body a test
 * sets and keeps the last body posted to it.
 */
public class CannedServer {

    public static final String ADDRESS = "http://127.0.0.1:18080";

    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final Map<String, String> posted = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    public CannedServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        mServer.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            posted.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            final byte[] body = answers.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, while 0 would start a chunked
            // body. So a path with no answer set gets 200 with nothing.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }
}
