package com.gartatia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's servers (issue API, issue content and covers, news feed API, web pages,
 * sign-up form, audience hits, push registration), which can't be reached here. Listens on
 * http://127.0.0.1:18080 and works on the plain files of stubs/server/data. Tests call start() and
 * stop(); main() runs it on its own. The app reaches it through the system property
 * gartatia.server and the URLs of strings.xml.
 */
public class StubServer {

    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        IssueApi.reset();
        NewsApi.reset();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/4.0/", guarded(IssueApi::rpc));
        server.createContext("/access/", guarded(IssueApi::access));
        server.createContext("/thumbnail/issue/", guarded(IssueApi::thumbnail));
        server.createContext("/news/", guarded(NewsApi::news));
        server.createContext("/videos", guarded(NewsApi::videos));
        server.createContext("/bourse", guarded(NewsApi::bourse));
        server.createContext("/search", guarded(NewsApi::search));
        server.createContext("/pages/", guarded(NewsApi::pages));
        server.createContext("/images/", guarded(NewsApi::images));
        server.createContext("/signin", guarded(NewsApi::signin));
        server.createContext("/mobiles/", guarded(NewsApi::audience));
        server.createContext("/register-android.php", guarded(NewsApi::register));
        server.createContext("/unregister-android.php", guarded(NewsApi::register));
        sExecutor = Executors.newFixedThreadPool(4);
        server.setExecutor(sExecutor);
        server.start();
        sServer = server;
    }

    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** A failure of the server's own work answers 500 with its message. */
    private static HttpHandler guarded(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                try {
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
                } catch (IOException | RuntimeException ignored) {
                    // the headers were already sent
                }
            } finally {
                exchange.close();
            }
        };
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
        }
    }

    /** The query with which the push token was registered, null when it is not registered. */
    public static Map<String, String> pushRegistration(String token) {
        return NewsApi.sPushTokens.get(token);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Replacement server on " + BASE + ", data in " + dataDir());
    }

    static File dataDir() {
        return new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    static JSONArray readArray(String name) throws IOException {
        try {
            return new JSONArray(readData(name));
        } catch (JSONException e) {
            throw new IOException(name + ": " + e.getMessage());
        }
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Query pairs in order; a key without "=" has the value "". */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IllegalArgumentException | IOException e) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A picture drawn from its key: a coloured band and grey lines standing for text. */
    static byte[] png(String key, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, width, height / 5);
        g.setColor(Color.LIGHT_GRAY);
        for (int y = height / 5 + height / 20; y < height - height / 20; y += Math.max(2, height / 20)) {
            g.fillRect(width / 12, y, width - width / 6, Math.max(1, height / 60));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
